package edu.kit.valaris.collision;

import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;

import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.VelocityProperty;

import java.util.Objects;

/**
 * reaction to a {@code CheckpointCollision}, make sure that the vehicles do not drive in the worng direction.
 */
public final class CheckpointCollisionHandler extends AbstractCollisionHandler<CheckpointCollision> {

    /**
     * Value when use the velocity EXACTLY 0.
     **/
    private static final float MOTIONLESS = 0.0f;

    /**
     * Single instance of this class.
     */
    static private CheckpointCollisionHandler handler = null;

    /**
     * A private Constructor prevents any other class from instantiating.
     */
    private CheckpointCollisionHandler() {
        super();
    }

    /**
     * returns the static instance of the class CheckpointCollisionHandler
     *
     * @return the instance of CheckpointCollisionHandler
     */
    public static CheckpointCollisionHandler getInstance() {
        // Created lazily on the first call; every later call returns the same instance.
        if (Objects.isNull(handler)) {
            handler = new CheckpointCollisionHandler();
        }
        return handler;
    }

    /**
     * Mehtod to handle the given {@code CheckpointCollision} correctly. This is done by
     * checking if the {@code DynamicGameObject} that is attached to the ImpactSystem is driving in the correct direction.
     * If the {@code DynamicGameObject} is driving in the wrong direction, it will be pushed back on track.
     *
     * @param collision the {@code CheckpointCollision} to Handel
     */
    public void handleCollision(ICollision collision) {
        CheckpointCollision col;
        try {
            // A wrong collision type surfaces as IllegalArgumentException rather than
            // ClassCastException.
            col = (CheckpointCollision) collision;
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("could only handle CheckpointCollsions.");
        }

        DynamicGameObject dgo = col.getDgo();

        // Both properties are deep copies. The live transform changes only through swapProperty
        // below, and only when the vehicle is pushed back.
        TransformProperty tpCopy = (TransformProperty) dgo.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy();

        VelocityProperty velCopy = (VelocityProperty) dgo.getProperty(PropertyIndex.VELOCITY_PROPERTY.getIndex())
                .deepCopy();
        Vector2f newOffset = tpCopy.getPosition().getOffset().clone();
        float angle = tpCopy.getAngle();

        boolean colliding = false;
        // An angle strictly between -pi/2 and pi/2 counts as facing forward. There, momentum <= 0
        // is wrong-way; outside that range, momentum >= 0 is. Zero momentum is wrong-way in both
        // cases.
        if (-FastMath.HALF_PI < angle && angle < FastMath.HALF_PI) {
            if (velCopy.getMomentum() <= MOTIONLESS) {
                colliding = true;
            }
        } else {
            if (velCopy.getMomentum() >= MOTIONLESS) {
                colliding = true;
            }
        }
        if (colliding) {
            // The offset moves along x by the width of the intersection bounds. For example, width
            // 0.5 moves offset (3, 1) to (3.5, 1).
            newOffset.addLocal(Vector2f.UNIT_X.mult((float) (col.getIntersectArea().getBounds2D().getWidth())));
            tpCopy.getPosition().setOffset(newOffset);
            // The 3D transform is recomputed from the new road position so that it matches the
            // moved offset.
            tpCopy.setTransform(col.getMap().calc3DTransform(tpCopy.getPosition(), tpCopy.getAngle()));
            try {
                TickerController.getInstance().swapProperty(dgo, PropertyIndex.TRANSFORM_PROPERTY, tpCopy);
            } catch (PropertyException pe) {
                // A PropertyException is turned into an unchecked RuntimeException.
                throw new RuntimeException("Set properties should all be unique.");
            }
        }
        // The collision goes back to the pool whether or not the vehicle was moved, so callers
        // must not use it afterwards.
        addUsedCollision(col);
    }
}
