/*
 * Holds what a projectile aims at and who fired it, plus a path of positions given as the ideal
 * line. Target and owner may not be null, and the line may be neither null nor empty; the
 * constructor and setters enforce this with IllegalArgumentException. Copies and syncs make a new
 * list of the positions but keep the same target and owner objects.
 */
package edu.kit.valaris.tick.properties;

import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.tick.DynamicGameObject;

import java.util.ArrayList;
import java.util.List;

public class ProjectileProperty implements IProperty{
    private DynamicGameObject target;
    private DynamicGameObject owner;
    private List<Position> idealLine;

    public ProjectileProperty(DynamicGameObject target, List<Position> idealLine, DynamicGameObject owner) {
        if (target == null) {
            throw new IllegalArgumentException("The target may not be null.");
        }
        if (idealLine == null || idealLine.isEmpty()) {
            throw new IllegalArgumentException("The ideal line may not be null or empty.");
        }
        if (owner == null) {
            throw new IllegalArgumentException("The owner may not be null.");
        }

        this.target = target;
        // The given list itself is stored, so later changes by the caller show up here, and
        // getIdealLine hands out this same list.
        this.idealLine = idealLine;
        this.owner = owner;
    }

    public DynamicGameObject getTarget() {
        return target;
    }

    public DynamicGameObject getOwner() {
        return owner;
    }

    public void setTarget(DynamicGameObject target) {
        if (target == null) {
            throw new IllegalArgumentException("The target may not be null.");
        }

        this.target = target;
    }

    public void setOwner(DynamicGameObject owner) {
        if (owner == null) {
            throw new IllegalArgumentException("The owner may not be null.");
        }

        this.owner = owner;
    }

    public List<Position> getIdealLine() {
        return idealLine;
    }

    public void setIdealLine(List<Position> idealLine) {
        if (idealLine == null || idealLine.isEmpty()) {
            throw new IllegalArgumentException("The ideal line may not be null or empty.");
        }

        this.idealLine = idealLine;
    }

    @Override
    public ProjectileProperty deepCopy() {
        // safe because idealLine cannot be null or empty
        return new ProjectileProperty(target, new ArrayList<>(idealLine), owner);
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof ProjectileProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (ProjectileProperty) property;
            target = other.target;
            // A fresh list keeps this property from sharing the other's list after the sync.
            idealLine = new ArrayList<>(other.idealLine);
            owner = other.owner;
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
