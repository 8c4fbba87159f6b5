package edu.kit.valaris.tick.properties;

import com.jme3.math.Vector3f;

/**
 * A camera carried by an object: its place and look direction relative to that object, its left
 * vector, and the viewport of the player it shows (-1: none).
 */
public class CameraProperty implements IProperty {
    private Vector3f position;
    private Vector3f direction;
    private Vector3f left;
    private int viewPort;

    /**
     * Creates a camera property.
     *
     * @param position the camera place relative to the carrying object
     * @param direction the look direction relative to the carrying object
     * @param left the left vector of the camera
     * @param viewPort the player's viewport, -1 for none
     */
    public CameraProperty(Vector3f position, Vector3f direction, Vector3f left, int viewPort) {
        this.position = position;
        this.direction = direction;
        this.left = left;
        this.viewPort = viewPort;
    }

    /**
     * @return the camera place relative to the carrying object
     */
    public Vector3f getPosition() {
        return position;
    }

    /**
     * @param position the camera place relative to the carrying object
     */
    public void setPosition(Vector3f position) {
        this.position = position;
    }

    /**
     * @return the look direction relative to the carrying object
     */
    public Vector3f getDirection() {
        return direction;
    }

    /**
     * @param direction the look direction relative to the carrying object
     */
    public void setDirection(Vector3f direction) {
        this.direction = direction;
    }

    /**
     * @return the left vector of the camera
     */
    public Vector3f getLeft() {
        return left;
    }

    /**
     * @param left the left vector of the camera
     */
    public void setLeft(Vector3f left) {
        this.left = left;
    }

    /**
     * @return the player's viewport, -1 for none
     */
    public int getViewPort() {
        return viewPort;
    }

    /**
     * @param viewPort the player's viewport, -1 for none
     */
    public void setViewPort(int viewPort) {
        this.viewPort = viewPort;
    }

    @Override
    public CameraProperty deepCopy() {
        return new CameraProperty(position.clone(), direction.clone(), left.clone(), viewPort);
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof CameraProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (CameraProperty) property;
            position = other.position.clone();
            direction = other.direction.clone();
            left = other.left.clone();
            viewPort = other.viewPort;
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
