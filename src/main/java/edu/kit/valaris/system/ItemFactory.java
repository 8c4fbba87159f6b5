package edu.kit.valaris.system;

import com.jme3.math.Vector2f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.system.ai.IdealLineFactory;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.ItemType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.ProjectileProperty;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.TrapProperty;

import java.util.List;

/**
 * This class will create instances of items depending on what type is needed at what target position. The items must be filled with their property and then added to the current map/simulation
 *
 */

public class ItemFactory {
	private IMapBody mapbody;

	/**
	 * Creates a new item factory. Passes the mapbody which is needed to create correctly adjusted idealLines.
	 * @param mapbody the mapbody needed for creating IdealLines
	 */
	public ItemFactory(IMapBody mapbody) {
		this.mapbody = mapbody;
	}

	/**
	 * Creates a new item according to the current item type. Puts the item into the game automatically.
	 * 
	 * @param type The type of the item to create.
	 * @param itemHolder The player object the item is created at (or has reference to)
	 * @param target the player to hit with a missile, if needed. Otherwise you can pass null
	 */
	public void createItem(ItemType type, DynamicGameObject itemHolder, DynamicGameObject target) {
		// Deep copy, so resizing it for the item leaves the holder's transform untouched. The item
		// spawns where the holder stands.
		TransformProperty holderTransform = (TransformProperty) itemHolder
				.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy();
		// Types other than trap and missile, such as SHIELD, create nothing here.
		DynamicGameObject item = null;
		if (type == ItemType.GRAVITATION_TRAP) {
			item = TickerController.getInstance().createEmptyGameObject(DynamicGameObjectType.GRAVITATION_TRAP);
			holderTransform.setSize(new Vector2f(Config.getFloat(ConfigKey.PHYSICS_TRAP_LENGTH), Config.getFloat(ConfigKey.PHYSICS_TRAP_WIDTH)));
			item.setProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex(), holderTransform);
			// The trap keeps a reference to the vehicle that placed it.
			TrapProperty trapProperty = new TrapProperty(itemHolder);
			item.addProperty(trapProperty, PropertyIndex.TRAP_PROPERTY.getIndex());
			Ticker.getInstance().getSimulationBuffer().addDynamicGameObject(item, "Dynamics/Trap");
		} else if (type == ItemType.HOMING_MISSILE) {
			item = TickerController.getInstance().createEmptyGameObject(DynamicGameObjectType.HOMING_MISSILE);
			// A new ideal line is built for every missile. The cast throws ClassCastException
			// unless the road is a SimpleRoadModel.
			List<Position> idealLine = IdealLineFactory.createIdealLine((SimpleRoadModel) mapbody.getRoad());
			holderTransform.setSize(new Vector2f(Config.getFloat(ConfigKey.PHYSICS_MISSILE_LENGTH), Config.getFloat(ConfigKey.PHYSICS_MISSILE_WIDTH)));
			item.setProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex(), holderTransform);
			// The missile stores its target, the ideal line to follow and the vehicle that fired
			// it.
			ProjectileProperty projectileProperty = new ProjectileProperty(target, idealLine, itemHolder);
			item.addProperty(projectileProperty, PropertyIndex.PROJECTILE_PROPERTY.getIndex());
			Ticker.getInstance().getSimulationBuffer().addDynamicGameObject(item, "Dynamics/Missile");
		}
	}
}
