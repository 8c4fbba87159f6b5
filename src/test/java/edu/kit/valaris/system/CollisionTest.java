package edu.kit.valaris.system;

import static edu.kit.valaris.TestContext.at;
import static edu.kit.valaris.TestContext.race;
import static edu.kit.valaris.TestContext.testRoad;
import static edu.kit.valaris.TestContext.vehicles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.TKMapBody;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.VelocityProperty;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 8: road borders, the checkpoint door and carts bumping, as the physics thread handles them.
 */
class CollisionTest {

    private static Position position(DynamicGameObject dgo) {
        return ((TransformProperty) dgo.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())).getPosition();
    }

    static float momentum(DynamicGameObject dgo) {
        return ((VelocityProperty) dgo.getProperty(PropertyIndex.VELOCITY_PROPERTY.getIndex())).getMomentum();
    }

    static void setMomentum(DynamicGameObject dgo, float momentum) throws PropertyException {
        VelocityProperty velocity = (VelocityProperty) dgo.getProperty(PropertyIndex.VELOCITY_PROPERTY.getIndex()).deepCopy();
        velocity.setMomentum(momentum);
        TickerController.getInstance().swapProperty(dgo, PropertyIndex.VELOCITY_PROPERTY, velocity);
    }

    static void collide(TKMapBody map) {
        CollisionSystem collisions = new CollisionSystem(map);
        collisions.update();
        collisions.handleImpact();
    }

    @Test
    void roadBordersPushACartBackOntoTheRoad() {
        // The road is 11 wide and a cart 1.6, so each cart is 0.5 over an edge.
        TKMapBody map = race(List.of(at(1, 10, 5.2f), at(1, 10, -5.2f)), List.of());
        collide(map);
        assertEquals(4.7f, position(vehicles().get(0)).getOffset().y, 1e-3f);
        assertEquals(-4.7f, position(vehicles().get(1)).getOffset().y, 1e-3f);
        TransformProperty tp = (TransformProperty) vehicles().get(0).getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        assertEquals(4.7f, tp.getTransform().getTranslation().z, 1e-3f);
    }

    @Test
    void aCartJustInsideTheEdgeAfterATurnStaysWhereItIs() {
        // Segment 1 turns by 0.5; the cart's side is 0.2 inside the edge of segment 1.
        TKMapBody map = race(testRoad(0.5f), List.of(at(1, 10, 4.5f)), List.of());
        collide(map);
        assertEquals(4.5f, position(vehicles().get(0)).getOffset().y, 1e-3f);
    }

    @Test
    void theCheckpointDoorPushesOnlyAWrongWayCartForward() throws PropertyException {
        // Both carts reach 0.4 back over the checkpoint at the start of segment 2.
        TKMapBody map = race(List.of(at(2, 0.5f, -3), at(2, 0.5f, 3)), List.of());
        setMomentum(vehicles().get(0), -5);
        setMomentum(vehicles().get(1), 5);
        collide(map);
        assertEquals(0.9f, position(vehicles().get(0)).getOffset().x, 1e-3f);
        assertEquals(0.5f, position(vehicles().get(1)).getOffset().x, 1e-3f);
    }

    /** A cart with momentum 10 at back runs into a standing one at front; returns both, front first. */
    private static List<DynamicGameObject> bump(Position front, Position back) throws PropertyException {
        TKMapBody map = race(List.of(front, back), List.of());
        setMomentum(vehicles().get(1), 10);
        collide(map);
        assertEquals(10, momentum(vehicles().get(0)), 1e-3f);
        assertEquals(0, momentum(vehicles().get(1)), 1e-3f);
        return vehicles();
    }

    @Test
    void aCartRunningIntoAStandingOneHandsOverItsMomentum() throws PropertyException {
        // Carts are 1.8 long, so 1.5 apart they overlap.
        List<DynamicGameObject> carts = bump(at(1, 10, 0), at(1, 8.5f, 0));
        assertTrue(position(carts.get(1)).getOffset().x < 8.5f - 1, "the carts were not pushed apart");
        assertEquals(10, position(carts.get(0)).getOffset().x, 1e-3f);

        // On either side of a segment line, 1 apart along the road and 1 across it, they overlap
        // by 0.8 and 0.6. The push runs at 45 degrees: the back cart moves as far to the right as
        // it moves back.
        Position moved = position(bump(at(6, 0.5f, 1), at(5, 19.5f, 0)).get(1));
        assertEquals(19.5f - moved.getOffset().x, -moved.getOffset().y, 1e-3f);
        assertTrue(moved.getOffset().y < -0.5f, moved.toString());
    }
}
