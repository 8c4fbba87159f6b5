/*
 * Records which game object owns a trap; the owner is checked to be non-null on construction and
 * is then replaced only by sync.
 */
package edu.kit.valaris.tick.properties;

import edu.kit.valaris.tick.DynamicGameObject;

public class TrapProperty implements IProperty {
    private DynamicGameObject owner;

    public TrapProperty(DynamicGameObject owner) {
        if (owner == null) {
            throw new IllegalArgumentException("The owner may not be null.");
        }

        this.owner = owner;
    }

    public DynamicGameObject getOwner() {
        return owner;
    }

    @Override
    public TrapProperty deepCopy() {
        // The copy points to the same owner object; only the wrapper is new.
        return new TrapProperty(owner);
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof TrapProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (TrapProperty) property;
            // The other's owner is non-null by its constructor, so the rule still holds.
            owner = other.owner;
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
