/*
 * A Waypoint is a road Position carrying an impact radius, the number of segments on each side it
 * influences. Its impacted range is clamped at zero at the low end but has no upper bound, and two
 * waypoints intersect when they share a segment or their ranges overlap.
 */
package edu.kit.valaris.system.ai;

import com.jme3.math.Vector2f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.Position;

public class Waypoint extends Position
{
	private int impactRadius;

	public Waypoint(int segmentIndex, Vector2f offset, int impactRadius)
	{
		super(segmentIndex, offset);
		this.impactRadius = impactRadius;
	}

	public Waypoint(int segmentIndex, Vector2f offset)
	{
		// The radius defaults to the configured AI_IMPACT_RADIUS value.
		this(segmentIndex, offset, Config.getInt(ConfigKey.AI_IMPACT_RADIUS));
	}

	public Waypoint(Position p)
	{
		this(p.getSegmentIndex(), p.getOffset());
	}

	public int getImpactRadius() {
		return impactRadius;
	}

	public void setImpactRadius(int impactRadius) {
		this.impactRadius = impactRadius;
	}

	public int getFirstImpactedSegmentIndex()
	{
		int index = getSegmentIndex()-impactRadius;

		// Example: segment 2 with radius 5 gives -3, which is clamped to 0.
		return (index >= 0	? index
							: 0);
	}

	public int getLastImpactedSegmentIndex()
	{
		return getSegmentIndex()+impactRadius;
	}

	public boolean intersectsWith(Waypoint other)
	{
		//The operation is symmetric!
		if(this.getSegmentIndex() > other.getSegmentIndex())
		{
			// Swapping the arguments ensures that "this" holds the lower segment index for the
			// overlap check below.
			return other.intersectsWith(this);
		}
		if(this.getSegmentIndex() == other.getSegmentIndex())
		{
			return true;
		}

		//Check if the impacted segment ranges overlap
		return this.getLastImpactedSegmentIndex() >= other.getFirstImpactedSegmentIndex();
	}
}
