/*
 * Checks the road models on small roads built by hand: SimpleRoadModel's index order, checkpoints
 * and iterators, and that it refuses changes after finish; DividingRoadModel's divide and
 * concatenate, its length along the longest branch and its random choice of path; how checkpoints
 * are counted through nested branches; and TKMapBody turning a road position into a 3D transform
 * on a quarter turn. Every segment is made with seg except in the turn test, which sets a turn
 * angle of its own.
 */
package edu.kit.valaris.datastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme3.math.FastMath;
import com.jme3.math.Transform;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 16: the rules of SimpleRoadModel, CheckpointLinkedList, DividingRoadModel and TKMapBody.
 */
class RoadModelTest {

    /**
     * Drains the iterator and lists the segment indices in the order it gives them.
     */
    private static List<Integer> indices(Iterator<RoadModelSegment> it) {
        List<Integer> list = new ArrayList<>();
        it.forEachRemaining(s -> list.add(s.getSegmentIndex()));
        return list;
    }

    private static RoadModelSegment seg(int index) {
        // Turn 0 and length 10, with 11 as the last argument in every segment here.
        return new RoadModelSegment(index, 0, 10, 11);
    }

    /** Checkpoints at 0 and 3, the finish at 5, six segments. */
    private static SimpleRoadModel simpleRoad() {
        // Segments are added in index order. Indices 0, 3 and 5 are checkpoints, and 5, the last
        // checkpoint, is the finish.
        SimpleRoadModel road = new SimpleRoadModel();
        for (int i = 0; i < 6; i++) {
            if (i == 0 || i == 3 || i == 5) {
                road.addCheckpointSegment(seg(i));
            } else {
                road.addRoadSegment(seg(i));
            }
        }
        return road;
    }

    @Test
    void simpleRoadKeepsIndexOrderCheckpointsAndIterators() {
        SimpleRoadModel road = simpleRoad();
        // After index 5 only 6 is accepted, so 7 is refused. Once finish has run, even 6 is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> road.addRoadSegment(seg(7)));
        road.finish();
        assertThrows(IllegalStateException.class, () -> road.addRoadSegment(seg(6)));

        assertEquals(6, road.getLength());
        assertEquals(3, road.getCheckpointCount());
        assertTrue(road.isCheckpoint(3));
        assertFalse(road.isCheckpoint(4));
        // Only the stored instance counts as the checkpoint, not a clone of it.
        assertFalse(road.isCheckpoint(road.getWithIndex(3).clone()));
        assertEquals(0, road.getFirstCheckpoint().getSegmentIndex());
        assertEquals(5, road.getLastCheckpoint().getSegmentIndex());
        // isAfterFinish is true from the finish index 5 on.
        assertFalse(road.isAfterFinish(4));
        assertTrue(road.isAfterFinish(5));

        assertEquals(List.of(0, 1, 2, 3, 4, 5), indices(road.iterator()));
        assertEquals(List.of(0, 3, 5), indices(road.checkPointsIterator()));
        // The argument counts checkpoints from 1, so 2 picks the second one, segment 3. There is
        // no fourth, which gives null.
        assertEquals(List.of(3, 4, 5), indices(road.iteratorAfterCheckPoint(2)));
        assertNull(road.iteratorAfterCheckPoint(4));
        assertEquals(List.of(4, 5), indices(road.iteratorStartWithIndex(4)));
        // A start index past the last segment throws a NullPointerException.
        assertThrows(NullPointerException.class, () -> road.iteratorStartWithIndex(6));
        LinkedList<RoadModelSegment> path = road.getPath();
        assertEquals(6, path.size());
        // The path holds the stored segment instances themselves.
        assertSame(road.getWithIndex(2), path.get(2));
    }

    @Test
    void dividingRoadDividesConcatenatesAndChoosesAPath() {
        DividingRoadModel road = new DividingRoadModel();
        road.addCheckpointSegment(seg(0));
        road.addRoadSegment(seg(1));
        // The two branches come back at LEFTINDEX and RIGHTINDEX.
        DividingRoadModel[] branches = road.divide();
        assertTrue(road.isDivided());
        DividingRoadModel left = branches[DividingRoadModel.LEFTINDEX];
        DividingRoadModel right = branches[DividingRoadModel.RIGHTINDEX];
        // A branch goes on from the parent's last index 1, so index 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> left.addRoadSegment(seg(0)));
        left.addCheckpointSegment(seg(2));
        left.addRoadSegment(seg(3));
        right.addRoadSegment(seg(2));
        right.addRoadSegment(seg(3));
        right.addRoadSegment(seg(4));
        // The longer branch ends at index 4, so five segments lie on the longest path.
        assertEquals(5, road.getLength());
        // concatenate fails while the right branch has no checkpoint, and succeeds once it has
        // one.
        assertThrows(IllegalStateException.class, road::concatenate);

        right.addCheckpointSegment(seg(5));
        // The parent continues after the longer branch.
        road.concatenate();
        // Indices 0 to 5 make 6; adding 6 makes 7.
        assertEquals(6, road.getLength());
        assertFalse(road.isDivided());
        assertSame(left, road.getDivisions(0)[0]);
        assertThrows(IllegalArgumentException.class, () -> road.getDivisions(1));
        road.addCheckpointSegment(seg(6));
        road.finish();
        assertEquals(7, road.getLength());
        // A path passes 0, one checkpoint of a single branch (2 on the left or 5 on the right),
        // and 6, which makes 3.
        assertEquals(3, road.getCheckpointCount());
        assertThrows(IllegalStateException.class, road::divide);

        boolean sawLeft = false;
        boolean sawRight = false;
        // getPath picks a branch at random; up to 200 draws are taken to see both. The left path
        // skips the right branch's 4 and 5.
        for (int i = 0; i < 200 && !(sawLeft && sawRight); i++) {
            List<Integer> path = new ArrayList<>();
            road.getPath().forEach(s -> path.add(s.getSegmentIndex()));
            if (path.equals(List.of(0, 1, 2, 3, 6))) {
                sawLeft = true;
            } else {
                assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), path);
                sawRight = true;
            }
        }
        assertTrue(sawLeft && sawRight);
    }

    @Test
    void branchesCountTheCheckpointsOfTheirOwnBranches() {
        DividingRoadModel road = new DividingRoadModel();
        road.addCheckpointSegment(seg(0));
        road.addRoadSegment(seg(1));
        DividingRoadModel[] branches = road.divide();
        // The left branch holds one checkpoint of its own and one in each of its own branches.
        DividingRoadModel left = branches[DividingRoadModel.LEFTINDEX];
        left.addCheckpointSegment(seg(2));
        left.addRoadSegment(seg(3));
        for (DividingRoadModel inner : left.divide()) {
            inner.addCheckpointSegment(seg(4));
        }
        left.concatenate();
        DividingRoadModel right = branches[DividingRoadModel.RIGHTINDEX];
        right.addCheckpointSegment(seg(2));
        right.addCheckpointSegment(seg(3));
        // Both branches give two checkpoints, 2 and 4 on the left through its inner branches and 2
        // and 3 on the right, so with 0 each path counts 3. Indices 0 to 4 make a length of 5.
        road.concatenate();
        assertEquals(5, road.getLength());
        assertEquals(3, road.getCheckpointCount());
    }

    @Test
    void mapBodyPlacesPositionsOnATurn() {
        SimpleRoadModel road = new SimpleRoadModel();
        road.addCheckpointSegment(new RoadModelSegment(0, 0, 10, 11));
        road.addRoadSegment(new RoadModelSegment(1, FastMath.HALF_PI, 10, 11));
        road.addCheckpointSegment(new RoadModelSegment(2, 0, 10, 11));
        road.finish();
        // An empty object list is enough, since only positions are placed here.
        TKMapBody map = new TKMapBody(road, new LinkedList<>());

        // Segment 1 starts at (10, 0, 0) and runs along +z; its left (+y offset) is -x.
        Transform t = map.calc3DTransform(new Position(1, new Vector2f(2, 1)), 0);
        // Segment 0 ends at (10, 0, 0). Moving 2 along +z gives z = 2, and moving 1 to the left
        // (-x) gives x = 9. The rotation maps +x onto the heading +z.
        assertTrue(t.getTranslation().distance(new Vector3f(9, 0, 2)) < 1e-4f, t.getTranslation().toString());
        assertTrue(t.getRotation().mult(Vector3f.UNIT_X).distance(Vector3f.UNIT_Z) < 1e-4f);
        // Segment 2 keeps the heading of the turn.
        Transform end = map.calc3DTransform(new Position(2, new Vector2f(0, 0)), 0);
        // Segment 2 starts 10 units along +z from where segment 1 starts, at (10, 0, 10).
        assertTrue(end.getTranslation().distance(new Vector3f(10, 0, 10)) < 1e-4f, end.getTranslation().toString());
        // The angle modifier turns the object against the heading.
        Transform turned = map.calc3DTransform(new Position(1, new Vector2f(0, 0)), FastMath.HALF_PI);
        // With a further quarter turn on top of the +z heading, the object's x axis points along
        // -x.
        assertTrue(turned.getRotation().mult(Vector3f.UNIT_X).distance(Vector3f.UNIT_X.negate()) < 1e-4f);
    }
}
