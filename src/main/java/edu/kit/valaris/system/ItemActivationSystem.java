/*
 * Runs once per update for every vehicle. It first checks whether the vehicle fires a held item,
 * then lifts any shield immunity that has run out. Firing a shield marks the vehicle immune and
 * records in a map the game time when that immunity ends. Any other item type goes to the item
 * factory, aimed at the vehicle the progress system returns as next. Either way the item property
 * is removed after use.
 */
package edu.kit.valaris.system;

import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.ItemType;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.tick.properties.ItemProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.util.VehicleSniffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class processes player item usage.
 */

public class ItemActivationSystem implements GameSystem {
	/**
	 * Tolerance for treating an action mapping as pressed: 0.95 gives |0.95 - 1| = 0.05 < 0.1 and
	 * counts, while 0.85 gives 0.15 and does not.
	 */
	private final float delta = 0.1f;
	private GameProperty gameProperty;
	private ItemFactory itemFactory;
	/**
	 * Immunity length, added to the game property's time to give each shield's end time.
	 */
	private final float immunityCD = 3.0f;
	// maps shielded vehicles to the game time their immunity ends
	private Map<DynamicGameObject, Float> cooldowns;
	private final ProgressSystem progressSystem;
	private List<DynamicGameObject> vehicles;

	public ItemActivationSystem(List<DynamicGameObject> vehicles, ProgressSystem progressSystem, IMapBody mapbody) {
		// Copies the caller's list, so later changes to that list do not change which vehicles are
		// polled.
		this.vehicles = new ArrayList<>(vehicles);
		this.progressSystem = progressSystem;
		cooldowns = new HashMap<>();
		itemFactory = new ItemFactory(mapbody);
		gameProperty = (GameProperty) VehicleSniffer.getGameDummy().getProperty(PropertyIndex.GAME_PROPERTY.getIndex());
	}

	/**
	 * @see GameSystem#update
	 */
	@Override
	public void update() {
		for (DynamicGameObject vehicle : vehicles) {
			pollForItemUse(vehicle);
		}
		updateCooldowns();
	}

	private void pollForItemUse(DynamicGameObject vehicle) {
		// Works on a deep copy, so the change only reaches the vehicle through swapProperty.
		VehicleProperty prop = (VehicleProperty) vehicle.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex())
				.deepCopy();
		if (vehicle.getProperty(PropertyIndex.ITEM_PROPERTY.getIndex()) != null
				&& Math.abs(prop.getActionMapping(Action.ACTIVATE_ITEM) - 1) < delta) {
			ItemProperty itemProp = (ItemProperty) vehicle.getProperty(PropertyIndex.ITEM_PROPERTY.getIndex())
					.deepCopy();
			// Looked up before the type check, so it is also computed for shields, which ignore
			// it.
			DynamicGameObject target = progressSystem.getNext(vehicle);
			if (itemProp.getItemType() == ItemType.SHIELD) {
				prop.setIsImmune(true);
				try {
					TickerController.getInstance().swapProperty(vehicle, PropertyIndex.VEHICLE_PROPERTY, prop);
				} catch (PropertyException e) {
					System.out.println(
							"Property exception occured when swapping the vehicle property to set shield immunity");
				}
				// 3 seconds of immunity
				cooldowns.put(vehicle, gameProperty.getTime() + immunityCD);
			} else {
				itemFactory.createItem(itemProp.getItemType(), vehicle, target);
			}
			// Removing the item makes the null check on the next update skip this vehicle, so one
			// held item fires only once.
			vehicle.removeProperty(PropertyIndex.ITEM_PROPERTY.getIndex());
		}
	}

	private void updateCooldowns() {
		// An explicit iterator lets expired entries be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<DynamicGameObject, Float>> it = cooldowns.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<DynamicGameObject, Float> entry = it.next();
			// Strict comparison: with an end time of 5.0, immunity holds at time 5.0 and is lifted
			// once the time passes 5.0.
			if (entry.getValue() < gameProperty.getTime()) {
				it.remove();
				VehicleProperty vehProp = (VehicleProperty) entry.getKey()
						.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();
				vehProp.setIsImmune(false);
				try {
					TickerController.getInstance().swapProperty(entry.getKey(),
							PropertyIndex.VEHICLE_PROPERTY, vehProp);
				} catch (PropertyException e) {
					System.out.println(
							"Property exception occured when swapping the vehicle property to set shield immunity");
				}
			}
		}
	}
}
