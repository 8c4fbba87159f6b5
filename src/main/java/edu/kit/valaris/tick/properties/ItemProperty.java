/*
 * Holds the item type of an object, which is never null: the constructor and setter both reject
 * null, and copy and sync take the type from a source that passed the same checks.
 */
package edu.kit.valaris.tick.properties;

import edu.kit.valaris.tick.ItemType;

public class ItemProperty implements IProperty{

    private ItemType itemType;

    public ItemProperty(ItemType itemType) {
        if (itemType == null) {
            throw new IllegalArgumentException("The item type may not be null.");
        }

        this.itemType = itemType;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        if (itemType == null) {
            throw new IllegalArgumentException("The item type may not be null.");
        }

        this.itemType = itemType;
    }

    @Override
    public ItemProperty deepCopy() {
        // The type is passed on as is, so the copy refers to the same ItemType value.
        return new ItemProperty(itemType);
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof ItemProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (ItemProperty) property;
            // The other's type is non-null by the same checks, so the rule still holds after sync.
            itemType = other.itemType;
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
