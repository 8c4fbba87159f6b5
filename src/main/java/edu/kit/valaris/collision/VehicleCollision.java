package edu.kit.valaris.collision;

import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * Collision that stores informations of a collision between two {@link DynamicGameObject
 * DynamicGameObjects} that represent a vehicle.
 * 
 * @see {@link VehicleCollisionHandler}
 *
 */
public class VehicleCollision extends AbstractRoadCollision {


  /**
   * Constructor for this class.
   * 
   * @param dgo the first {@link DynamicGameObject} involved in the collision
   * @param with the second {@link DynamicGameObject} involved in the collision
   * @param intersect the intersecting area between {@code dgo} and {@code with}
   * @param map the model of the current game level
   */
  public VehicleCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect, IMapBody map) {
    // All state is held by the super class.
    super(dgo, with, intersect, map);
  }

  @Override
  public ICollisionHandler getCollisionHandler() {
    // Every VehicleCollision is resolved by the single VehicleCollisionHandler.
    return VehicleCollisionHandler.getInstance();
  }



}
