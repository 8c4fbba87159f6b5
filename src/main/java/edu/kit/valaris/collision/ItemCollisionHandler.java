/*
 * Resolves a game object hitting a gravitation trap or a homing missile. handleCollision casts the
 * collision and picks a branch by the type of the other object. Each branch does nothing when the
 * hit object owns the item. Otherwise it deep-copies a property of the hit object, changes the
 * copy, swaps it in through TickerController, removes the item from the simulation buffer and
 * records the collision as used. The single instance is created lazily, and the missile energy
 * loss is read from Config once, in the constructor.
 */
package edu.kit.valaris.collision;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.ProjectileProperty;
import edu.kit.valaris.tick.properties.TrapProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.tick.properties.VelocityProperty;

import java.util.Objects;

/**
 * The collision handler for collisions that are {@link ItemCollision ItemCollisions}.
 * 
 *
 */
public final class ItemCollisionHandler extends AbstractCollisionHandler<ItemCollision> {

  private static ItemCollisionHandler handler;

  private int rocketStealEnergy;

  private ItemCollisionHandler() {
    // The value is stored here once, so config changes made after the instance exists do not reach
    // the missile branch.
    rocketStealEnergy = Config.getInt(ConfigKey.GAMELOGIC_ENERGY_LOSS_MISSILE);
  }

  /**
   * Gets the only ItemCollisionHandler-object.
   * 
   * @return the only ItemCollisionHandler-object
   */
  public static ItemCollisionHandler getInstance() {
    // Created on the first call and reused after that.
    if (Objects.isNull(handler)) {
      handler = new ItemCollisionHandler();
    }
    return handler;
  }

  @Override
  public void handleCollision(ICollision collision) {
    ItemCollision col;
    try {
      // A failed cast is turned into an IllegalArgumentException, so callers only see unchecked
      // argument errors.
      col = (ItemCollision) collision;
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException("could only handle ItemCollsions.");
    }

    // Only the two item types are handled; any other type of the other object is rejected.
    switch (collision.getWith().getType()) {
      case GRAVITATION_TRAP:
        handleGravitationTrap(col);
        break;
      case HOMING_MISSILE:
        handleHomingMissile(col);
        break;
      default:
        throw new IllegalArgumentException("DynamicGameObject with is no collideable item.");
    }
  }

  private void handleGravitationTrap(ItemCollision collision) {
    DynamicGameObject dgo = collision.getDgo();
    TrapProperty trapProperty =
        (TrapProperty) collision.getWith().getProperty(PropertyIndex.TRAP_PROPERTY.getIndex());

    // This is a reference comparison. When the owner hits its own trap, nothing changes, the
    // collision is not marked used and the trap stays in the buffer.
    if (trapProperty.getOwner() != dgo) {
      // The live property is not edited in place; the changed copy only takes effect through
      // swapProperty.
      VelocityProperty velCopy =
          (VelocityProperty) dgo.getProperty(PropertyIndex.VELOCITY_PROPERTY.getIndex()).deepCopy();
      // Halves the momentum, for example 30 becomes 15.
      velCopy.setMomentum(velCopy.getMomentum() / 2.0f);
      try {
        TickerController.getInstance().swapProperty(dgo, PropertyIndex.VELOCITY_PROPERTY, velCopy);
      } catch (PropertyException pe) {
        throw new RuntimeException("Set properties should all be unique.");
      }
      // Removing the trap means it acts only once.
      Ticker.getInstance().getSimulationBuffer().removeDynamicGameObject(collision.getWith());
      addUsedCollision(collision);
    }

  }

  private void handleHomingMissile(ItemCollision collision) {
    DynamicGameObject dgo = collision.getDgo();
    ProjectileProperty pp =
        (ProjectileProperty) collision.getWith()
            .getProperty(PropertyIndex.PROJECTILE_PROPERTY.getIndex());

    if (pp.getOwner() != collision.getDgo()) {
      VehicleProperty vehProp =
          (VehicleProperty) dgo.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();

      // The result is clamped at zero: energy 20 with a loss of 50 gives max(0, -30) = 0.
      vehProp.setEnergyLevel(Math.max(0, vehProp.getEnergyLevel() - rocketStealEnergy));

      try {
        TickerController.getInstance().swapProperty(dgo, PropertyIndex.VEHICLE_PROPERTY, vehProp);
      } catch (PropertyException e) {
        throw new RuntimeException("Set properties should all be unique.");
      }

      // The missile object is still referenced after this removal, and its transform is read again
      // below.
      Ticker.getInstance().getSimulationBuffer().removeDynamicGameObject(collision.getWith());

      // Crete Explosion
      DynamicGameObject animation =
          TickerController.getInstance().createEmptyGameObject(DynamicGameObjectType.ANIMATION);
      // The explosion is placed at a copy of the missile's transform, so it appears where the
      // missile was hit.
      animation.setProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex(), collision.getWith()
          .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy());

      Ticker.getInstance().getSimulationBuffer()
          .addDynamicGameObject(animation, "Dynamics/Explosion");
      // The collision is only marked used when it came from a missile the hit object does not own.
      addUsedCollision(collision);
    }

  }
}
