package edu.kit.valaris.collision;

import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.ItemType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.ItemProperty;
import edu.kit.valaris.tick.properties.RankingProperty;

import java.util.Objects;

/**
 * reaction to a {@code ItemBoxCollison}.
 * This handler attaches the {@code ItemProperty} to every vehicle that collides with an {@code ItemBox},
 *  which will be a random {@code ItemType}.
 */
public final class ItemBoxCollisionHandler extends AbstractCollisionHandler<ItemBoxCollision>{
    /**
     * Single instance of this class.
     */
    static private ItemBoxCollisionHandler handler = null;

    /**
     * A private Constructor prevents any other class from instantiating.
     */
    private ItemBoxCollisionHandler() {
        super();
    }


    /**
     * static method to get the instance of this most singleton class.
     *
     * @return global instance of ItemBoxCollision
     */
    public static ItemBoxCollisionHandler getInstance() {
        if (Objects.isNull(handler)) {
            handler = new ItemBoxCollisionHandler();
        }
        return handler;
    }

    /**
     * Method to handle the provided {@code ItemBoxCollision}.
     * If the vehicle that triggered the collison has already an Item attached, nothing happens,
     * otherwise a random item will be attached and the {@code DynamicGameObject} of the item box
     * will be removed.
     */
    public void handleCollision(ICollision collision) {
        ItemBoxCollision col;
        try {
            // A wrong collision type surfaces as IllegalArgumentException rather than
            // ClassCastException.
            col = (ItemBoxCollision) collision;
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("ItemBoxCollision Handler can only Handle ItemBoxCollisions");
        }

        DynamicGameObject dgo = col.getDgo();
        // The ranking is read before the item check, and the random item type depends on it.
        RankingProperty rP = (RankingProperty) dgo.getProperty(PropertyIndex.RANKING_PROPERTY.getIndex());

        // A vehicle that already holds an item keeps it, and the box stays in the buffer for later
        // vehicles.
        if (!dgo.hasProperty(PropertyIndex.ITEM_PROPERTY.getIndex())) {
            dgo.setProperty(PropertyIndex.ITEM_PROPERTY.getIndex(), new ItemProperty(ItemType.getRandom(rP.getRanking())));
            // The box is removed from the simulation buffer only when an item was actually given.
            Ticker.getInstance().getSimulationBuffer().removeDynamicGameObject(col.getWith());
        }
        // The collision goes back to the pool in both branches, so callers must not use it
        // afterwards.
        addUsedCollision(col);
    }
}
