package edu.kit.valaris.collision;

import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * Collision that stores informations of a collision between a {@link DynamicGameObject} and the
 * left or right road border.
 * 
 * @see {@link RoadBoarderCollisionHandler}
 *
 */
public class RoadBoarderCollision extends AbstractRoadCollision {

  /**
   * Constructor for this class.
   * 
   * @param dgo the first {@link DynamicGameObject} involved in the collision
   * @param with shall be {@link CollisionFactory#LEFTBORDER} or {@link CollisionFactory#RIGHTBORDER}
   * @param intersect the intersecting area between {@code dgo} and {@code with}
   * @param map the model of the current game level
   */
  public RoadBoarderCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect,
      IMapBody map) {
    // All state is held by the super class.
    super(dgo, with, intersect, map);
  }

  @Override
  public ICollisionHandler getCollisionHandler() {
    // This handler only accepts a with object that is LEFTBORDER or RIGHTBORDER. Any other object
    // makes it throw IllegalArgumentException.
    return RoadBoarderCollisionHandler.getInstance();
  }
}
