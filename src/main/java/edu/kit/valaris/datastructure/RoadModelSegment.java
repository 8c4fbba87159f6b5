package edu.kit.valaris.datastructure;

import com.jme3.math.Vector2f;

/**
 * Modell für ein singuläres Streckenelement.
 * Ein Element wird immer aus einem normierten Stück Straße (Länge = 1) gebildet, welches rotiert, und um einen
 * bestimmten Wert gestreckt wird.
 * Die Richtung des Segmentes lässt sich durch den Winkel ausrechnen welche das Segment zu seinem Vorgänger besitzt.
 * Die Länge beschreibt die Streckung des Elementes.
 * Der Index soll nachträglich setzbar sein, da dieser schwer absehbar im vorhinein ist.
 */
public class RoadModelSegment implements Cloneable {

    /**
     * Unit vector along x. It is always cloned before use so the shared constant stays unchanged.
     */
    private static final Vector2f STRAIGHT = new Vector2f(1f, 0);

    private int segmentIndex;
    private float angle;
    private float length; //length with resp. to an edge of normalized length: z.B. 7 = 7 normalized edges
    private float width;
    private boolean divideAfter;

    /**
     * Konstruiere RoadModelSegment.
     *
     * @param segIdx  RoadModelSegment-index (kann mit setSegmentIndex() nachträglich verändert werden).
     * @param angle   Rotationswinkel in rad zum Vorgängersegment
     * @param length  Streckungslänge des Segmentes, bei Länge 1 erhält Segment keine Streckung
     * @param width   Stückbreite
     */
    public RoadModelSegment(int segIdx, float angle, float length, float width) {
        this.segmentIndex = segIdx;
        this.angle = angle;
        this.length = length;
        this.width = width;
        this.divideAfter = false;
    }

    /**
     * One-way flag: nothing resets it, and clone() copies it.
     */
    public void divideAfter() {
        this.divideAfter = true;
    }

    /**
     * The road models require index == current length when adding, so set it before adding.
     */
    public void setSegmentIndex(int index) {
        this.segmentIndex = index;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Liefert die Richtung vom RoadModelSegment als Zweidimensionalen Vektor (Einheitsvektor).
     * @return Der Richtungsvektor dieses Streckenelementes aus Sicht von Oben.
     */
    public Vector2f getDirection() {
        // Uses this segment's own angle, not the accumulated one. The two swaps around jME's
        // clockwise rotation give (cos angle, sin angle); for example, angle PI/2 gives (0, 1).
        Vector2f dir = STRAIGHT.clone();
        dir = new Vector2f(dir.y, dir.x);
        dir.rotateAroundOrigin(angle, true);
        dir = new Vector2f(dir.y, dir.x);
        return dir;
    }

    public float getLength() {
        return length;
    }

    public float getWidth() {
        return width;
    }

    public boolean isDivideAfter() {
        return divideAfter;
    }

    @Override
    public RoadModelSegment clone() {
        try {
            // All fields are primitives, so the shallow Object.clone copy is fully independent.
            return (RoadModelSegment) super.clone();
        } catch (CloneNotSupportedException e) {
            //should not happen
            throw new AssertionError();
        }
    }

    @Override
    public String toString() {
        return "RoadModelSegment{" +
                "segmentIndex=" + segmentIndex +
                ", angle=" + angle +
                ", length=" + length +
                ", width=" + width +
                ", divideAfter=" + divideAfter +
                '}';
    }
}
