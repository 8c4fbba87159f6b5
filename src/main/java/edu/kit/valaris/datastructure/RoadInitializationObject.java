package edu.kit.valaris.datastructure;

public class RoadInitializationObject {

    private Position position;

    private float angle;
    private InitializationObjectType type;

    /**
     * @param type Objekttyp.
     * @param position Die Position auf der Straße.
     * @param angle Der Winkel, um den das Objekt auf der Straße gedreht ist.
     */
    public RoadInitializationObject(InitializationObjectType type, Position position, float angle) {
        this.type = type;
        // Position is kept by reference, so changing it through getPosition() changes this object
        // too.
        this.position = position;
        this.angle = angle;
    }

    public Position getPosition() {
        return position;
    }

    public float getAngle() {
        return angle;
    }

    public InitializationObjectType getType() {
        return type;
    }
}
