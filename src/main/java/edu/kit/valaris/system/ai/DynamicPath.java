package edu.kit.valaris.system.ai;

import com.jme3.math.Vector2f;

import edu.kit.valaris.datastructure.Position;

import java.util.ArrayList;

/**
 * Keeps an unchanged base path and an altered copy bent by non-overlapping waypoints. Removed
 * waypoints leave null slots, so the ids already handed out stay valid.
 */
class DynamicPath
{
	private ArrayList<Position> basePath;
	private ArrayList<Position> alteredPath;

	private ArrayList<Waypoint> waypoints;
	/**
	 * -1 means there is no null slot; otherwise this is the index of a null slot to reuse.
	 */
	private int nextFreeIndex;

	DynamicPath(ArrayList<Position> basePath)
	{
		// Both lists are copies, so later changes to the caller's list do not reach this path.
		this.basePath = new ArrayList<Position>(basePath);
		alteredPath = new ArrayList<Position>(basePath);
		waypoints = new ArrayList<Waypoint>();
		nextFreeIndex = -1;
	}

	/**
	 * Adds a new Waypoint, and alters the path by this Waypoints impact.
	 * @param waypoint The waypoint to add.
	 * @return The index of the added Waypoint, such that it can be removed later. -1 if the waypoint couldn't be inserted.
	 */
	int addWaypoint(Waypoint waypoint)
	{
		//Check if any previous Waypoint already intersects
		for(Waypoint w : waypoints)
		{
			// Null slots are skipped. Any overlap with a live waypoint rejects the new one and
			// leaves the path unchanged.
			if(w != null && w.intersectsWith(waypoint))
			{
				return -1;
			}
		}
		//Put Waypoint into collection
		int returnIndex = nextFreeIndex;
		if(nextFreeIndex == -1)
		{
			waypoints.add(waypoint);
			returnIndex = waypoints.size()-1;
		}
		else
		{
			waypoints.set(nextFreeIndex, waypoint);
			//TODO Find possible null entries at beginning?
			//Search for another possible index
			int i = nextFreeIndex;
			nextFreeIndex = -1;
			// After scanning, this holds the last null slot found at or after the reused index.
			for(;i<waypoints.size();i++)
			{
				if(waypoints.get(i) == null)
				{
					nextFreeIndex = i;
				}
			}
		}

		//calculate this waypoints influence on path
		float offset = waypoint.getOffset().y-basePath.get(waypoint.getSegmentIndex()).getOffset().y;
		// Worked example: an offset of 3 with radius 2 gives 1 per segment. Segments index-2 to
		// index+2 are shifted by +1, +2, +3, +2, +1.
		float offsetPerSegment = offset/(waypoint.getImpactRadius()+1);
		float currentOffset = offsetPerSegment;
		int last = waypoint.getLastImpactedSegmentIndex();
		// The impact range is cut off at the end of the path.
		if(last >= alteredPath.size())
		{
			last = alteredPath.size()-1;
		}
		for(int i = waypoint.getFirstImpactedSegmentIndex(); i <= last; i++)
		{
			float oldX = alteredPath.get(i).getOffset().x;
			float newY = alteredPath.get(i).getOffset().y;
			if(i < waypoint.getSegmentIndex())
			{
				newY += currentOffset;
				currentOffset += offsetPerSegment;
			}
			else if(i == waypoint.getSegmentIndex())
			{
				newY += currentOffset;
				currentOffset -= offsetPerSegment;
			}
			else//after waypoint
			{
				newY += currentOffset;
				currentOffset -= offsetPerSegment;
			}
			alteredPath.set(i, new Position(i,new Vector2f(oldX,newY)));
		}
		return returnIndex;
	}

	/**
	 * Removes a waypoint given by an index and values alteredPath accordingly.
	 * @param id The index returned when the waypoint was added.
	 */
	void removeWaypoint(int id)
	{
		Waypoint w = waypoints.get(id);
		int last = w.getLastImpactedSegmentIndex();
		if(last >= alteredPath.size())
		{
			last = alteredPath.size()-1;
		}
		for(int i = w.getFirstImpactedSegmentIndex(); i <= last; i++)
		{
			// Waypoints never overlap, so restoring base positions over this range cannot undo
			// another waypoint's shift.
			alteredPath.set(i, basePath.get(i));
		}
		waypoints.set(id, null);
		// The lowest free slot is remembered, so it is reused first.
		if(nextFreeIndex == -1 || id < nextFreeIndex)
		{
			nextFreeIndex = id;
		}
	}

	ArrayList<Position> getPath()
	{
		// The internal list itself is returned, not a copy.
		return alteredPath;
	}

	Vector2f getCoordsForSegmentIndex(int index)
	{
		return alteredPath.get(index).getOffset();
	}
}
