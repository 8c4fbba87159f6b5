package edu.kit.valaris.util;

import com.jme3.math.Transform;

import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.TransformProperty;

import java.util.LinkedList;
import java.util.List;

/**
 * Utility class to handle basic ssEntity-actions.
 */
public final class VehicleSniffer {

	/**
	 * Constructor, not to be called, since Utility class.
	 */
	protected VehicleSniffer() {
		// Blocks instantiation, including by reflection.
		throw new AssertionError("Utility-class");
	}

	/**
	 * Checks which other vehicle of the vehicle list is in front of the
	 * object within the range. If there are several, the nearest one is
	 * returned as target.
	 * 
	 * @param vehiclelist to scan for vehicles
	 * @param object to scan for
	 * @param range the maximal distance of the target
	 * @return the vehicle in front of the object in the range
	 */
	public static DynamicGameObject checkForTarget(List<DynamicGameObject> vehiclelist, DynamicGameObject object, double range) {

		DynamicGameObject target = null;

		// Works on a copy so the caller's list keeps the object.
		List<DynamicGameObject> list = new LinkedList<>(vehiclelist);
		list.remove(object);

		Position objectPosition = ((TransformProperty) object.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())).getPosition();

		for (DynamicGameObject element : list) {
			Position targetPosition = ((TransformProperty) element.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())).getPosition();

			// is in +- one segment. Remove not useful comparison, which
			// equal manhatten-distance
			if (Math.abs(objectPosition.getSegmentIndex() - targetPosition.getSegmentIndex()) <= 1) {

				Transform trp = ((TransformProperty) object.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())).getTransform();
				Transform tra = ((TransformProperty) element.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())).getTransform();

				double distance = Math.sqrt(Math.pow(trp.getTranslation().x - tra.getTranslation().x, 2)
											+ Math.pow(trp.getTranslation().y - tra.getTranslation().y, 2)
											+ Math.pow(trp.getTranslation().z - tra.getTranslation().z, 2));

				// Lowering range to each hit keeps only nearer candidates, so the nearest wins;
				// ties keep the earlier one. A distance equal to range is excluded, and null means
				// none was found.
				if (distance < range && isInFront(objectPosition, targetPosition)) {
					target = element;
					range = distance;
				}
			}
		}

		return target;
	}

	/**
	 * Method to approximatively check the distance between two given vehicles base on their position.
	 * 
	 * @param firstVehicle is the first vehicle to check the distance from.
	 * @param secondVehicle is the second vehicle to check the distance from.
	 * @return the distance between the vehicles.
	 */
	public static int checkApproximativeDistance(DynamicGameObject firstVehicle, DynamicGameObject secondVehicle) {
		TransformProperty firstVehicleTransform = (TransformProperty) (firstVehicle.getProperty(PropertyIndex.TRANSFORM_PROPERTY
				.getIndex()));
		TransformProperty secondVehicleTransform = (TransformProperty) (secondVehicle.getProperty(PropertyIndex.TRANSFORM_PROPERTY
				.getIndex()));
		// Counts only segments and ignores the offset, e.g. segments 5 and 2 give 3.
		return Math.abs(firstVehicleTransform.getPosition().getSegmentIndex()
								- secondVehicleTransform.getPosition().getSegmentIndex());
	}

	/**
	 * Ahead means a higher segment, or the same segment with an offset.x that is not smaller;
	 * equal positions count as ahead.
	 */
	private static boolean isInFront(Position source, Position target) {
		if (source.getSegmentIndex() > target.getSegmentIndex()) {
			return false;
		}

		if (source.getSegmentIndex() == target.getSegmentIndex()
			&& source.getOffset().x > target.getOffset().x) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the common ssEntity gameDummy of the simulation.
	 * 
	 * @return the dummy holding the game property, or null if there is none
	 */
	public static DynamicGameObject getGameDummy() {
		// Returns the first DUMMY that holds a game property.
		for (DynamicGameObject dgo : Ticker.getInstance().getSimulationBuffer().getDynamicGameObjects(true)) {
			if (dgo.getType() == DynamicGameObjectType.DUMMY
				&& dgo.getProperty(PropertyIndex.GAME_PROPERTY.getIndex()) != null) {

				return dgo;
			}
		}
		return null;
	}
}
