/*
 * Pushes a game object back from the left or right road border. The push is the height of the
 * intersection's bounding box, applied to the y component of its road offset. handleCollision
 * casts the collision and picks the sign from which border singleton it is. It then edits a deep
 * copy of the transform property, recomputes the world transform from the map and swaps the copy
 * in. Finally it records the collision as used.
 */
package edu.kit.valaris.collision;

import com.jme3.math.Vector2f;

import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.TransformProperty;

import java.util.Objects;

/**
 * The collision handler for collisions that are {@link RoadBoarderCollision
 * RoadBoarderCollisions}.
 * 
 *
 */
public final class RoadBoarderCollisionHandler extends AbstractCollisionHandler<RoadBoarderCollision> {

  private static RoadBoarderCollisionHandler handler;

  /**
   * Private, so getInstance is the only way to get the shared handler.
   */
  private RoadBoarderCollisionHandler() {

  }

  /**
   * Gets the only RoadBoarderCollisionHandler-object.
   * 
   * @return the only RoadBoarderCollisionHandler-object
   */
  public static RoadBoarderCollisionHandler getInstance() {
    if (Objects.isNull(handler)) {
      handler = new RoadBoarderCollisionHandler();
    }
    return handler;
  }

  @Override
  public void handleCollision(ICollision collision) {
    RoadBoarderCollision col;
    try {
      col = (RoadBoarderCollision) collision;
    } catch (ClassCastException cce) {
      throw new IllegalArgumentException("Could only handle RoadBorderCOllisions");
    }

    // The left border gives +1 and the right border -1; any other object is rejected before the
    // properties are touched.
    float leftRight = 0.0f;
    if (collision.getWith() == CollisionFactory.LEFTBORDER) {
      leftRight = 1.0f;
    } else if (collision.getWith() == CollisionFactory.RIGHTBORDER) {
      leftRight = -1.0f;
    } else {
      throw new IllegalArgumentException("with is not the left or the right border");
    }

    // Example: left border, offset (10, 2.3) and intersection height 0.4 give a new offset of (10,
    // 2.7).
    DynamicGameObject dgo = col.getDgo();
    TransformProperty tpCopy =
        (TransformProperty) dgo.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy();
    // addLocal mutates its receiver, so the offset is cloned and only written back through
    // setOffset.
    Vector2f newOffset = tpCopy.getPosition().getOffset().clone();
    newOffset.addLocal(new Vector2f(0.0f, leftRight).mult((float) col.getIntersectArea()
        .getBounds2D().getHeight()));
    tpCopy.getPosition().setOffset(newOffset);
    // The 3D transform is derived from the road position and angle; without this step the moved
    // offset would not show in the world transform.
    tpCopy.setTransform(col.getMap().calc3DTransform(tpCopy.getPosition(), tpCopy.getAngle()));

    try {
      // A PropertyException is rethrown unchecked, so this handler never throws a checked
      // exception.
      TickerController.getInstance().swapProperty(dgo, PropertyIndex.TRANSFORM_PROPERTY, tpCopy);
    } catch (PropertyException pe) {
      throw new RuntimeException("Set properties should all be unique.");
    }

    addUsedCollision(col);
  }

}
