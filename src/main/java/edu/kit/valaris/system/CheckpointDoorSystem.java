package edu.kit.valaris.system;

import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.properties.RankingProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for the opening and closing of the checkPointDoor.
 * A door is closed once every vehicle has passed it.
 */
public class CheckpointDoorSystem implements GameSystem {

	/**
	 * represents the last closed door
	 */
	private int lastClosedDoor;

	/**
	 * list of all {@link DynamicGameObject} of every player and the ai, which
	 * race is real
	 */
	private ArrayList<DynamicGameObject> vehicles;

	public CheckpointDoorSystem(List<DynamicGameObject> vehicles) {
		// The list is copied, so later changes to the caller's list do not affect this system.
		this.vehicles = new ArrayList<>(vehicles);
		this.lastClosedDoor = 0;
	}

	/**
	 * closes the next door if every vehicle has reached a checkpoint behind
	 * the last closed door
	 */
	@Override
	public void update() {
		// can close door?
		boolean closeDoor = true;
		// the vehicle can be a player or a ai
		DynamicGameObject nextCar;
		int reachedCheckpoint;
		// A door closes only when every vehicle's last checkpoint is beyond lastClosedDoor, so one
		// vehicle still behind blocks it.
		for (int i = 0; i < vehicles.size(); i++) {
			nextCar = vehicles.get(i);
			reachedCheckpoint = ((RankingProperty) nextCar
					.getProperty(PropertyIndex.RANKING_PROPERTY.getIndex()))
					.getLastCheckpoint();
			if (reachedCheckpoint <= lastClosedDoor) {
				closeDoor = false;
				break;
			}
		}
		if (closeDoor) {
			// At most one door closes per update, even when all vehicles are several checkpoints
			// ahead. With no vehicles, a door closes on every update.
			lastClosedDoor++;
		}

	}
}
