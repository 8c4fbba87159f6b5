/*
 * Resolves a collision between two vehicles. New scalar momenta come from their masses and current
 * momenta, each capped by a maximum built from the vehicle's energy level. The two vehicles are
 * then pushed apart along the normalized distance vector by the diagonal of the intersection's
 * bounding box, split by mass share. All properties are deep copies. Only the transform and
 * velocity copies are swapped in; the vehicle property copies are only read for the energy caps.
 * The handler is a lazily created single instance.
 */
package edu.kit.valaris.collision;

import com.jme3.math.Vector2f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.tick.properties.VelocityProperty;
import edu.kit.valaris.util.GeometryHelper;

import java.util.Objects;

/**
 * The collision handler for collisions that are {@link VehicleCollision VehicleCollisions}.
 * 
 *
 */
public final class VehicleCollisionHandler extends AbstractCollisionHandler<VehicleCollision> {


  private static VehicleCollisionHandler handler;



  private VehicleCollisionHandler() {

  }

  /**
   * Gets the only VehicleCollisionHandler-object.
   * 
   * @return the only VehicleCollisionHandler-object
   */
  public static VehicleCollisionHandler getInstance() {
    if (Objects.isNull(handler)) {
      handler = new VehicleCollisionHandler();
    }
    return handler;
  }

  /**
   * A failed cast is turned into an IllegalArgumentException.
   */
  @Override
  public void handleCollision(ICollision collision) {
    VehicleCollision col;
    try {
      col = (VehicleCollision) collision;
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException("Colud only handle VehicleCollisions");
    }

    DynamicGameObject dgo = col.getDgo();
    // The unit direction computed next comes from GeometryHelper.distanceVector over these two
    // objects and the map's road.
    DynamicGameObject with = col.getWith();
    // calc helper values
    Vector2f direction = GeometryHelper.distanceVector(dgo, with, col.getMap().getRoad()).normalize();

    // aquire properties
    TransformProperty dgoTP =
        (TransformProperty) dgo.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy();
    VelocityProperty dgoVP =
        (VelocityProperty) dgo.getProperty(PropertyIndex.VELOCITY_PROPERTY.getIndex()).deepCopy();
    VehicleProperty dgoVehP =
        (VehicleProperty) dgo.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();

    TransformProperty withTP =
        (TransformProperty) with.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())
            .deepCopy();
    VelocityProperty withVP =
        (VelocityProperty) with.getProperty(PropertyIndex.VELOCITY_PROPERTY.getIndex()).deepCopy();
    VehicleProperty withVehP =
        (VehicleProperty) with.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();

    // calc physics

    float collisionDistance =
        (float) Math.hypot(col.getIntersectArea().getBounds2D().getHeight(), col.getIntersectArea()
            .getBounds2D().getWidth());

    // The collision distance above is the diagonal of the intersection's bounds; for example, a 3
    // by 4 box gives 5.
    float dgoMass = dgoVP.getMass();
    float withMass = withVP.getMass();
    float collisionMass = dgoVP.getMass() + withVP.getMass();

    float energyFactor = Config.getFloat(ConfigKey.PHYSICS_ENERGY_FACTOR);
    float baseSpeed = Config.getFloat(ConfigKey.PHYSICS_MAX_BASE_SPEED);

    float momentumDgo = dgoVP.getMomentum();
    float momentumWith = withVP.getMomentum();

    float newMomentumDgo = 0;
    float newMomentumWith = 0;

    // The cap grows linearly with energy: energy 10, factor 1 and base 25 give a maximum momentum
    // of 35.
    float maxMomentumDgo = (dgoVehP.getEnergyLevel() * energyFactor) + baseSpeed;
    float maxMomentumWith = (withVehP.getEnergyLevel() * energyFactor) + baseSpeed;

    float dgoOffsetFactor = 0;
    float withOffsetFactor = 0;

    // When dgo is at rest it takes the other's momentum scaled by the mass ratio. The other
    // vehicle keeps 0 momentum and is the only one pushed. For example, 20 with masses 2 and 1
    // gives 40, and a cap of 35 leaves 35.
    if (momentumDgo == 0) {
      newMomentumDgo = Math.min(momentumWith * (dgoMass / withMass), maxMomentumDgo);
      withOffsetFactor = 1;
    } else if (momentumWith == 0) {
      newMomentumWith = Math.min(momentumDgo * (withMass / dgoMass), maxMomentumWith);
      dgoOffsetFactor = 1;
    } else {
      // With equal masses and momenta 10 and 20, dgo gets (10 + (40 - 10)) / 2 = 20 and the other
      // gets (20 + (20 - 20)) / 2 = 10. The values swap, then the caps apply.
      newMomentumDgo =
          Math.min(
              maxMomentumDgo,
              ((momentumDgo * dgoMass) + (withMass * ((2 * momentumWith) - momentumDgo)))
                  / collisionMass);
      newMomentumWith =
          Math.min(
              maxMomentumWith,
              ((momentumWith * withMass) + (dgoMass * ((2 * momentumDgo) - momentumWith)))
                  / collisionMass);

      // These shares sum to 1. Masses 3 and 1 move dgo by 0.75 and the other vehicle by 0.25 of
      // the collision distance.
      dgoOffsetFactor = dgoMass / collisionMass;
      withOffsetFactor = withMass / collisionMass;
    }

    // In the two at-rest cases, one of these stays at its initial 0.
    dgoVP.setMomentum(newMomentumDgo);
    withVP.setMomentum(newMomentumWith);

    // The offsets are cloned because subtractLocal and addLocal mutate in place.
    Vector2f newDgoOffset = dgoTP.getPosition().getOffset().clone();
    Vector2f newWithOffset = withTP.getPosition().getOffset().clone();

    // mult returns a new vector, so direction is not changed, and each delta can be edited on its
    // own.
    Vector2f dgoDeltaOffset = direction.mult(dgoOffsetFactor * collisionDistance);
    Vector2f withDeltaOffset = direction.mult(withOffsetFactor * collisionDistance);

    int segmentDiff =
        dgoTP.getPosition().getSegmentIndex() - withTP.getPosition().getSegmentIndex();
    // When the vehicles lie on different segments, only the other vehicle's push is rotated. The
    // angle is that of dgo's segment, negated, when dgo's segment index is lower. It is that of
    // the next segment when dgo's index is higher.
    if (segmentDiff != 0) {
      float angle;
      if (segmentDiff < 0) {
        RoadModelSegment toRotateAround =
            col.getMap().getRoad().getWithIndex(dgoTP.getPosition().getSegmentIndex());
        angle = -toRotateAround.getAngle();
      } else {
        RoadModelSegment toRotateAround =
            col.getMap().getRoad().getWithIndex(dgoTP.getPosition().getSegmentIndex() + 1);
        angle = toRotateAround.getAngle();
      }
      withDeltaOffset.rotateAroundOrigin(angle, true);
    }

    // The push is subtracted for dgo and added for the other vehicle, so they move to opposite
    // sides along the direction.
    newDgoOffset.subtractLocal(dgoDeltaOffset);
    newWithOffset.addLocal(withDeltaOffset);

    dgoTP.getPosition().setOffset(newDgoOffset);
    withTP.getPosition().setOffset(newWithOffset);

    // The world transforms are rebuilt from the new road positions so they match the moved
    // offsets.
    dgoTP.setTransform(col.getMap().calc3DTransform(dgoTP.getPosition(), dgoTP.getAngle()));
    withTP.setTransform(col.getMap().calc3DTransform(withTP.getPosition(), withTP.getAngle()));

    // If a swap fails, the swaps already made stay in place and a RuntimeException is raised.
    try {
      TickerController con = TickerController.getInstance();
      con.swapProperty(dgo, PropertyIndex.TRANSFORM_PROPERTY, dgoTP);
      con.swapProperty(dgo, PropertyIndex.VELOCITY_PROPERTY, dgoVP);
      con.swapProperty(with, PropertyIndex.TRANSFORM_PROPERTY, withTP);
      con.swapProperty(with, PropertyIndex.VELOCITY_PROPERTY, withVP);
    } catch (PropertyException pe) {
      throw new RuntimeException("Set properties should all be unique.");
    }
    // The collision is recorded as used after all four properties have been swapped.
    addUsedCollision(col);
  }
}
