package edu.kit.valaris.tick.properties;

import com.jme3.math.Vector2f;

/**
 * The motion of an object: momentum along its heading, angular momentum, mass and velocity.
 */
public class VelocityProperty implements IProperty {
    private float momentum;
    private float angularMomentum;
    private float mass;
    private Vector2f velocity;

    /**
     * Creates a velocity property.
     *
     * @param momentum the momentum along the heading, negative when reversing
     * @param angularMomentum the angular momentum
     * @param mass the mass
     * @param velocity the velocity vector
     */
    public VelocityProperty(float momentum, float angularMomentum, float mass, Vector2f velocity) {
        this.momentum = momentum;
        this.angularMomentum = angularMomentum;
        this.mass = mass;
        this.velocity = velocity;
    }

    /**
     * @return the momentum along the heading
     */
    public float getMomentum() {
        return momentum;
    }

    /**
     * @param momentum the momentum along the heading
     */
    public void setMomentum(float momentum) {
        this.momentum = momentum;
    }

    /**
     * @return the angular momentum
     */
    public float getAngularMomentum() {
        return angularMomentum;
    }

    /**
     * @param angularMomentum the angular momentum
     */
    public void setAngularMomentum(float angularMomentum) {
        this.angularMomentum = angularMomentum;
    }

    /**
     * @return the mass
     */
    public float getMass() {
        return mass;
    }

    @Override
    public VelocityProperty deepCopy() {
        return new VelocityProperty(momentum, angularMomentum, mass, velocity.clone());
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof VelocityProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (VelocityProperty) property;
            momentum = other.momentum;
            angularMomentum = other.angularMomentum;
            mass = other.mass;
            velocity = other.velocity.clone();
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
