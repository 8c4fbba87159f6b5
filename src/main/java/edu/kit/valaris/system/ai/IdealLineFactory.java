package edu.kit.valaris.system.ai;

import com.jme3.math.Vector2f;

import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.datastructure.SimpleRoadModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This factory creates the racetrack's ideal line that will be driven by the AI.
 */
public final class IdealLineFactory
{
	/**
	 * Tolerance for comparing segment angles.
	 */
	private static final float EPSILON = .0001f;

	private IdealLineFactory()
	{

	}

	// -------------------------------------------------------------------------

	/**
	 * Creates the ideal line for one round of racing.
	 * @param road The road to create the ideal line for.
	 * @return One position per road segment.
	 */
	public static List<Position> createIdealLine(SimpleRoadModel road)
	{
		// An offset of 0 puts every point on the segment's reference line.
		return createIdealLine(road, 0);
	}

	public static List<Position> createIdealLine(SimpleRoadModel road, float offset)
	{
		// Arbitrary base angle for first segment in race track.
		float lastRotation = 0f;

		Iterator<RoadModelSegment> it = road.iterator();
		List<Position> list = new ArrayList<Position>();

		while (it.hasNext())
		{
			RoadModelSegment segment = it.next();
			Position p = new Position();

			p.setSegmentIndex(segment.getSegmentIndex());

			// Add a point to this segment.
			// Bends currently get the same point as straight segments.
			if (Math.abs(lastRotation - segment.getAngle()) > EPSILON)
			{
				// Both branches set (0, offset), so every segment gets the same lateral shift
				// whether or not it bends.
				p.setOffset(new Vector2f(0f,0f+offset));
			}
			else
			{
				// This is a straight segment. Nothing special there.
				p.setOffset(new Vector2f(0f,0f+offset));
			}

			list.add(p);

			// Each segment is compared with the previous segment's angle; the first one is
			// compared with 0.
			lastRotation = segment.getAngle();
		}

		return list;
	}

}
