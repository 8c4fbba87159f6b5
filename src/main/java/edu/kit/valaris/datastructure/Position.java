package edu.kit.valaris.datastructure;

import com.jme3.math.Vector2f;

import java.util.Objects;

/**
 * Eine Position auf der Strecke.
 */
public class Position {

    /**
     * Tolerance per offset component used by equals.
     */
    private static final float EPSILON = 0.0001f;

    private int segmentIndex;
    private Vector2f offset;

    public Position() {
        segmentIndex = 0;
        // Holds the shared Vector2f.ZERO instance, so replace it with setOffset rather than
        // changing it in place.
        offset = Vector2f.ZERO;
    }

    /**
     * Konstruiert eine neue Position.
     * @param segmentIndex Der Index des Streckenelementes.
     * @param offset Der Versatz (nach links, nach rechts), bezogen auf den Index.
     */
    public Position(int segmentIndex, Vector2f offset) {
        this.segmentIndex = segmentIndex;
        // Stores the given vector itself, while deepCopy() clones it.
        this.offset = offset;
    }

    /**
     * Liefert den Index des Streckenelementes.
     * @return Der Index des Streckenelemtes.
     */
    public int getSegmentIndex() {
        return segmentIndex;
    }

    /**
     * Setzt den Index des Streckenelementes.
     * @param segmentIndex Der Index des Streckenelementes.
     */
    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    /**
     * Liefert den Versatz (nach links, nach rechts).
     * @return Die Positionsverschiebung von der Mitte der Streckes (des Segmentes).
     */
    public Vector2f getOffset() {
        return offset;
    }
    
    /**
     * Setzt den Versatz.
     * @param offset Versatz.
     */
    public void setOffset(Vector2f offset) {
        this.offset = offset;
    }

    /**
     * Liefert eine tiefe Kopie.
     * @return Tiefe Kopie.
     */
    public Position deepCopy() {
        return new Position(segmentIndex, offset.clone());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Position position = (Position) o;
        // Equal when segment indices match and both offset components differ by less than 0.0001.
        // For example, x values 0.10000 and 0.10005 count as equal.
        if (Math.abs(offset.x - position.offset.x) < EPSILON && Math.abs(offset.y - position.offset.y) < EPSILON)
            return segmentIndex == position.segmentIndex;
        return false;
    }

    @Override
    public int hashCode() {
        // Offsets within EPSILON are equal, so only the segment index is hashed.
        return Objects.hash(segmentIndex);
    }

    @Override
    public String toString() {
        return "Position{" +
                "segmentIndex=" + segmentIndex +
                ", offset=" + offset +
                '}';
    }
}
