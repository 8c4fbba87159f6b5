package edu.kit.valaris.system.ai;

import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;

import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.ItemType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.TransformProperty;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * The collection of useful functions needed by the AI.
 */
public final class AIUtils
{
	// This class cannot be instantiated.
	private AIUtils()
	{

	}

	// -------------------------------------------------------------------------

	/**
	 * Gets the ranking of a vehicle.
	 * <br> CAUTION: The result of this method is a deep-copied representation of
	 * the original ranking object! Changes are not propagated to the original.
	 * @param vehicle The vehicle to get the ranking from. Must have a ranking
	 * 		property.
	 * @return The current ranking of the specified vehicle, or -1 if it has no
	 * 		ranking property.
	 */
	static int getRanking(DynamicGameObject vehicle)
	{
		int index = PropertyIndex.RANKING_PROPERTY.getIndex();

		if (!vehicle.hasProperty(index))
		{
			return -1;
		}

		// The property is deep-copied before it is read, so nothing done with the result can reach
		// the vehicle's own ranking.
		RankingProperty rankingProperty = (RankingProperty)vehicle.getProperty(index).deepCopy();
		return rankingProperty.getRanking();
	}

	/**
	 * Returns a deep-copied position of a gameobject.
	 * @param gameObject The gameobject that needs to have
	 *      {@link edu.kit.valaris.tick.properties.TransformProperty}.
	 * @return A deep-copied position, or <tt>null</tt> if the gameobject has no
	 *      transform property.
	 */
	static Position getPosition(DynamicGameObject gameObject)
	{
		int index = PropertyIndex.TRANSFORM_PROPERTY.getIndex();

		if (!gameObject.hasProperty(index))
		{
			return null;
		}

		TransformProperty p = (TransformProperty) gameObject.getProperty(index).deepCopy();
		return p.getPosition();
	}

	/**
	 * Returns the rotation (model angle) of the specified vehicle.
	 * @param gameObject The vehicle that needs to have a
	 *     {@link edu.kit.valaris.tick.properties.TransformProperty}
	 * @return The vehicle's rotation.
	 */
	static float getRotation(DynamicGameObject gameObject)
	{
		int index = PropertyIndex.TRANSFORM_PROPERTY.getIndex();

		if (!gameObject.hasProperty(index))
		{
			return 0f;
		}

		TransformProperty p = (TransformProperty) gameObject.getProperty(index).deepCopy();
		return p.getAngle();
	}

	/**
	 * Returns a truth value on whether the specified item is offensive.
	 * @param type The item type to check.
	 * @return True only for the homing missile.
	 */
	static boolean isOffensive(ItemType type)
	{
		// Only HOMING_MISSILE counts as offensive. Every other type, including any added later,
		// falls through to false. Switching on a null type throws a NullPointerException.
		switch(type)
		{
			case HOMING_MISSILE:
				return true;
			case SHIELD:
				return false;
			case GRAVITATION_TRAP:
				return false;
			default:
				return false;
		}
	}

	// -------------------------------------------------------------------------
	// TRACK METHODS HERE
	// -------------------------------------------------------------------------

	/**
	 * Measures the distance between two positions.
	 * @param p1 The first position.
	 * @param p2 The second position.
	 * @param road The road to measure on.
	 * @return The distance of the two positions along the specified road.
	 */
	static float getDistance(Position p1, Position p2, SimpleRoadModel road)
	{
		// IN = p1 (before) p2 | OUT = p2 (first) p1.
		if (p1.getSegmentIndex() > p2.getSegmentIndex())
		{
			// recursive call
			return getDistance(p2, p1, road);
		}

		// Both positions are on the same road segment.
		if (p1.getSegmentIndex() == p2.getSegmentIndex())
		{
			// On the same segment the distance is the straight line between the two offsets.
			return p1.getOffset().distance(p2.getOffset());
		}

		// p1 is before p2
		// we know: p1's offset must not be higher than p2's offset or bad stuff
		// happens.

		float distance = 0.0f;

		// Remaining distance from p1 to the end of its segment.
		RoadModelSegment firstSegment = road.getWithIndex(p1.getSegmentIndex());
		// The segment's end point in its own frame is its direction scaled to its length; for
		// example, direction (3,4) with length 10 gives (6,8).
		Vector2f segmentEndPoint = firstSegment.getDirection();
		segmentEndPoint = segmentEndPoint.normalize().mult(firstSegment.getLength());
		distance += p1.getOffset().distance(segmentEndPoint);

		// Add the distances of all segments in between.
		if (p2.getSegmentIndex() - p1.getSegmentIndex() > 1)
		{
			// Only segments strictly between the two positions are added, so adjacent segments
			// skip this loop.
			for (int i = p1.getSegmentIndex() + 1; i < p2.getSegmentIndex(); i++)
			{
				distance += road.getWithIndex(i).getLength();
			}
		}

		// Add p2 to it.
		distance += Vector2f.ZERO.distance(p2.getOffset());
		return distance;
	}

	/**
	 * Returns 0 when either object has no transform, which looks the same as two objects at one
	 * spot.
	 */
	static float getDistance(DynamicGameObject o1, DynamicGameObject o2, SimpleRoadModel road)
	{
		Position p1 = getPosition(o1);
		Position p2 = getPosition(o2);

		if ((p1 == null) || (p2 == null))
		{
			return 0f;
		}

		return getDistance(p1, p2, road);
	}

	/**
	 * Computes if one vehicle is behind another.
	 * An angle of 0° to 45° is considered „behind“.
	 * @param vehicle The vehicle whose position must be behind.
	 * @param otherVehicle The vehicle to compare with.
	 * @param road The road to operate on.
	 * @return True, if vehicle is behind otherVehicle, false if not.
	 */
	static boolean isBehind(DynamicGameObject vehicle, DynamicGameObject otherVehicle,
			SimpleRoadModel road)
	{
		// QUARTER_PI is 45 degrees to either side.
		return isBehind(vehicle, otherVehicle, road, FastMath.QUARTER_PI);
	}

	/**
	 * Computes if one vehicle is behind another, accepting an absolute angular
	 * deviation of at most <code>maxAngle</code> from „perfect form“ to either side.
	 * @param maxAngle The maximum absolute angle to accept for considering a vehicle
	 * 		„behind“.
	 * @return True, if vehicle is behind otherVehicle within the accepted angle.
	 *      False if not.
	 */
	static boolean isBehind(	DynamicGameObject vehicle, DynamicGameObject otherVehicle,
								SimpleRoadModel road, float maxAngle)
	{
		Position position = getPosition(vehicle);
		Position otherPosition = getPosition(otherVehicle);

		// A missing position on either side is reported as "not behind".
		if ((position == null)|| (otherPosition == null))
		{
			return false;
		}

		// Maybe the other vehicle is on a segment before us.
		if (otherPosition.getSegmentIndex() < position.getSegmentIndex())
		{
			// This RACE_TRACK has no U-Turns.
			return false;
		}

		// Ok, we have to translate this thing.
		Position translatedPosition = translatePosition(otherPosition,
				position.getSegmentIndex(), road);

		// Now we observe the direction from our position to the other one,
		// measured against the road's forward axis.
		float angle = translatedPosition.getOffset().subtract(position.getOffset()).normalize()
				.angleBetween(Vector2f.UNIT_X);

		// We need the absolute of the angle!
		return Math.abs(angle) <= maxAngle;
	}

	/**
	 * Translates a vehicle's position to match another vehicle's position and
	 * computes the difference between the two.
	 * @param targetPosition The position whose offset needs to be translated.
	 * @param originSegmentIndex The segment index of the vehicle whose position to
	 * 		set as a reference.
	 * @return A relative position of the specified vehicle's position in relation
	 *      to the current vehicle's position.
	 */
	static Position translatePosition(Position targetPosition, int originSegmentIndex,
			SimpleRoadModel road)
	{
		// Origin road segment.
		RoadModelSegment originSegment = road.getWithIndex(originSegmentIndex);

		// The target's road segment.
		RoadModelSegment targetSegment = road.getWithIndex(targetPosition.getSegmentIndex());

		// On the same segment the caller gets the very same Position object, not a copy.
		if (targetPosition.getSegmentIndex() == originSegmentIndex)
		{
			return targetPosition;
		}

		if (targetPosition.getSegmentIndex() < originSegmentIndex)
		{
			// Both callers here check the segment order first, so this throw is only reached by
			// other callers.
			throw new IllegalArgumentException("The target position must have a greater index than the origin.");
		}

		// First: calculate the vector from () to other location.
		Vector2f vectorToTarget = Vector2f.ZERO;

		// Add the vector between two segment-spanning offsets.
		Vector2f vectorToSegmentEnd = originSegment.getDirection().normalize();
		// jME's mult and add return new vectors, so Vector2f.ZERO and the segment directions are
		// never changed.
		vectorToSegmentEnd = vectorToSegmentEnd.mult(originSegment.getLength());
		vectorToTarget = vectorToTarget.add(vectorToSegmentEnd);

		// Sum up vectors through possible middle segments.
		if (targetPosition.getSegmentIndex() - originSegmentIndex > 1)
		{
			for (int i = originSegmentIndex + 1; i < targetPosition.getSegmentIndex(); i++)
			{
				RoadModelSegment segment = road.getWithIndex(i);
				Vector2f segmentVector = segment.getDirection().normalize();
				segmentVector = segmentVector.mult(segment.getLength());
				vectorToTarget = vectorToTarget.add(segmentVector);
			}
		}

		// Add the given offset.
		Vector2f offset = targetPosition.getOffset();
		// The rotation angle is the target segment's angle minus the origin segment's angle. x and
		// y are swapped before and after rotating, so the turn is applied in the swapped frame.
		float diff = targetSegment.getAngle() - originSegment.getAngle();
		// swapVector builds a new vector, so the in-place rotateAroundOrigin never touches the
		// target's own offset.
		offset = swapVector(offset);
		offset.rotateAroundOrigin(diff, true);
		offset = swapVector(offset);
		vectorToTarget = vectorToTarget.add(offset);

		// The result is expressed in the origin segment's frame, with the summed vector as its
		// offset.
		return new Position(originSegmentIndex, vectorToTarget);
	}

	/**
	 * Returns all objects that are visible by the specified vehicle.
	 * @param myVehicle The vehicle to search.
	 * @param viewDistance The number of segments ahead that are visible.
	 * @return The visible vehicles and item boxes, grouped by type.
	 */
	static EnumMap<DynamicGameObjectType, List<DynamicGameObject>> getEntities(	DynamicGameObject myVehicle,
																				int viewDistance)
	{
		Ticker t = Ticker.getInstance();
		List<DynamicGameObject> entities = t.getSimulationBuffer().getDynamicGameObjects(true);

		// Filter objects only visible from this vehicle.
		EnumMap<DynamicGameObjectType, List<DynamicGameObject>> map =
			new EnumMap<DynamicGameObjectType, List<DynamicGameObject>>(DynamicGameObjectType.class);

		// Both lists are created up front, so map.get never returns null for these two types when
		// the map is returned at the end.
		map.put(DynamicGameObjectType.VEHICLE, new ArrayList<DynamicGameObject>());
		map.put(DynamicGameObjectType.ITEM_BOX, new ArrayList<DynamicGameObject>());

		for(DynamicGameObject gameObject : entities)
		{
			//Skip objects that don't have a position
			if(!gameObject.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()))
			{
				continue;
			}

			// TODO: Filter objects that are "in front of" this vehicle (regarding their position).

			Position p = getPosition(gameObject);

			if(p == null)
			{
				return new EnumMap<DynamicGameObjectType, List<DynamicGameObject>>(DynamicGameObjectType.class);
			}

			Position myPosition = getPosition(myVehicle);

			if(myPosition == null)
			{
				return new EnumMap<DynamicGameObjectType, List<DynamicGameObject>>(DynamicGameObjectType.class);
			}

			// Only objects from the vehicle's own segment up to viewDistance segments ahead are
			// kept, both ends included. With viewDistance 0, only the own segment is kept.
			if(p.getSegmentIndex() < myPosition.getSegmentIndex() ||
				p.getSegmentIndex() > myPosition.getSegmentIndex()+viewDistance)
			{
				continue;
			}

			// Objects of any other type are dropped.
			if(gameObject.getType() == DynamicGameObjectType.VEHICLE)
			{
				map.get(DynamicGameObjectType.VEHICLE).add(gameObject);
				continue;
			}

			if(gameObject.getType() == DynamicGameObjectType.ITEM_BOX)
			{
				map.get(DynamicGameObjectType.ITEM_BOX).add(gameObject);
			}
		}

		// The own vehicle is not one of the visible vehicles.
		map.get(DynamicGameObjectType.VEHICLE).remove(myVehicle);

		return map;
	}

	/**
	 * Swaps x and y of a vector.
	 * @param v The vector to swap.
	 * @return A vector where v.x is vector.y and v.y is vector.x.
	 */
	private static Vector2f swapVector(Vector2f v)
	{
		// Returns a new vector and leaves the input unchanged.
		return new Vector2f(v.y, v.x);
	}


	/**
	 * Calculates the required steering angle needed to get to the specified position.
	 * @param myVehicle The vehicle to steer.
	 * @param targetPoint The position to steer to.
	 * @param road The road to operate on.
	 * @return The steering angle, or 0 if the target lies on a segment before the vehicle.
	 */
	public static float getAngleToTarget(	DynamicGameObject myVehicle,
											Position targetPoint,
											SimpleRoadModel road)
	{
		Position myPosition = getPosition(myVehicle);
		if(myPosition == null)
		{
			return 0f;
		}

		//Only the positive X-Achsis can be turned to! Thus we can only get the angle from a target position that is AFTER (or on the same segment) our position.
		if(myPosition.getSegmentIndex() > targetPoint.getSegmentIndex())
		{
			// This check must come before translatePosition, which would throw for a target on an
			// earlier segment. The 0 returned here cannot be told apart from "already on course".
			return 0f;
		}

		//We cannot get the angle from one plain. So we adapt the target position into our plain.
		Position targetPosition = AIUtils.translatePosition(	targetPoint,
																	myPosition.getSegmentIndex(),
																	road);

		RoadModelSegment mySegment = road.getWithIndex(myPosition.getSegmentIndex());
		Vector2f vectorFromMeToTarget = targetPosition.getOffset().subtract(myPosition.getOffset());

		// This is the signed angle from the segment's positive x-axis to the direction of the
		// target.
		float angle = Vector2f.UNIT_X.angleBetween(vectorFromMeToTarget.normalize());
		// The vehicle's heading is its own rotation plus its segment's angle; the steering angle
		// is that heading minus the target angle.
		float myRotation = getRotation(myVehicle) + mySegment.getAngle();

		return myRotation - angle;
	}
}
