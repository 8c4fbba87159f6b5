package edu.kit.valaris.tick.properties;

import com.jme3.math.Transform;
import com.jme3.math.Vector2f;

import edu.kit.valaris.datastructure.Position;

/**
 * Where an object is: its 3D transform for the view, its position on the road, its angle relative
 * to the segment and its collision rectangle (length, width).
 */
public class TransformProperty implements IProperty {
    private Transform transform;
    private Position position;
    private float angle;
    private Vector2f size;

    /**
     * Creates a transform property.
     *
     * @param transform the 3D transform, as given by IMapBody.calc3DTransform
     * @param position the position on the road
     * @param angle the angle relative to the segment, in rad
     * @param size the collision rectangle as (length, width)
     */
    public TransformProperty(Transform transform, Position position, float angle, Vector2f size) {
        this.transform = transform;
        this.position = position;
        this.angle = angle;
        this.size = size;
    }

    /**
     * @return the 3D transform
     */
    public Transform getTransform() {
        return transform;
    }

    /**
     * @param transform the 3D transform
     */
    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    /**
     * @return the position on the road
     */
    public Position getPosition() {
        return position;
    }

    /**
     * @param position the position on the road
     */
    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * @return the angle relative to the segment, in rad
     */
    public float getAngle() {
        return angle;
    }

    /**
     * @param angle the angle relative to the segment, in rad
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * @return the collision rectangle as (length, width)
     */
    public Vector2f getSize() {
        return size;
    }

    /**
     * @param size the collision rectangle as (length, width)
     */
    public void setSize(Vector2f size) {
        this.size = size;
    }

    @Override
    public TransformProperty deepCopy() {
        return new TransformProperty(transform.clone(), position.deepCopy(), angle, size.clone());
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof TransformProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (TransformProperty) property;
            transform = other.transform.clone();
            position = other.position.deepCopy();
            angle = other.angle;
            size = other.size.clone();
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
