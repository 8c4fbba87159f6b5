package edu.kit.valaris.collision;

import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;

import java.awt.geom.Area;

/**
 * factory that generates for different parameter .
 * It generates the correct Collison for different dgo types and also dummy types.
 */
public class CollisionFactory {

    /**
     * Dummy Dgo for the Left border of the raceroad.
     */
    public final static DynamicGameObject LEFTBORDER = new DynamicGameObject(DynamicGameObjectType.DUMMY);

    /**
     * Dummy Dgo for the right border of the raceroad.
     */
    public final static DynamicGameObject RIGHTBORDER = new DynamicGameObject(DynamicGameObjectType.DUMMY);

    /**
     * Dummy Dgo for the Checkpoint in the raceroad.
     */
    public final static DynamicGameObject CHECKPOINT = new DynamicGameObject(DynamicGameObjectType.DUMMY);

    /**
     * creates a ActiveCollision, that is a specific collison type based on the paraemters
     * {@code DynamicGameObject dgo} am {@ DynamicGameObject with} .
     *
     * @param dgo       that is the attached dgo in the resulting ImpactSystem
     * @param with      that is the dgo the collided with the dgo
     * @param intersect is the intersetcion Area responsable for the impact
     * @return specific collsion type based on the paraeters {@ Dynamic dgo}
     */
    public ICollision generateCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect, IMapBody map) {
        // The type of the DGO collided with determines which kind of collision we have in our hands.

        switch (with.getType()) {
            // Dummies are further told apart by identity against the three static dummy objects.
            case DUMMY:
                return generateDummyCollision(dgo, with, intersect, map);
            case VEHICLE: {
                AbstractCollision col;
                // Each case first reuses a pooled collision from the matching handler and
                // allocates a new one only when that pool is empty.
                col = VehicleCollisionHandler.getInstance().getUsedCollision();
                if (col == null) {
                    col = new VehicleCollision(dgo, with, intersect, map);
                } else {
                    ((AbstractRoadCollision) col).reinitialize(dgo, with, intersect, map);
                }
                return col;
            }
            case ITEM_BOX: {
                AbstractCollision col;
                col = ItemBoxCollisionHandler.getInstance().getUsedCollision();
                if (col == null) {
                    col = new ItemBoxCollision(dgo, with, intersect);
                } else {
                    col.reinitialize(dgo, with, intersect);
                }
                return col;
            }
            // Missiles and traps share the ItemCollision type and the ItemCollisionHandler pool.
            case HOMING_MISSILE:
            case GRAVITATION_TRAP: {
                AbstractCollision col;
                col = ItemCollisionHandler.getInstance().getUsedCollision();
                if (col == null) {
                    col = new ItemCollision(dgo, with, intersect);
                } else {
                    col.reinitialize(dgo, with, intersect);
                }
                return col;
            }
            // Animation objects get the shared IgnoreCollision and are never handled.
            case ANIMATION:
                return IgnoreCollision.getInstance();
            // Any other type throws, so a new DynamicGameObjectType needs a case here.
            default:
                throw new IllegalArgumentException("Illegal DynamicGameObject collision");
        }
    }

    /**
     * creates a Dummy specific collison.
     *
     * @param dgo  that is attached to the collison
     * @param with that is the dgo that collided with,
     * @return DIfferent dummyCollisons
     */
    private ICollision generateDummyCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect, IMapBody map) {
        // The comparison is by reference: only these exact instances count. Any other DUMMY object
        // falls through to IgnoreCollision.
        if (LEFTBORDER == with || RIGHTBORDER == with) {
            AbstractRoadCollision col;
            col = RoadBoarderCollisionHandler.getInstance().getUsedCollision();
            if (col == null) {
                col = new RoadBoarderCollision(dgo, with, intersect, map);
            } else {
                col.reinitialize(dgo, with, intersect, map);
            }
            return col;
        } else if (CHECKPOINT == with) {
            AbstractRoadCollision col;
            col = CheckpointCollisionHandler.getInstance().getUsedCollision();
            if (col == null) {
                col = new CheckpointCollision(dgo, with, intersect, map);
            } else {
                col.reinitialize(dgo, with, intersect, map);
            }
            return col;
        }
        // Reached for dummies that are none of the three constants.
        return IgnoreCollision.getInstance();
    }
}
