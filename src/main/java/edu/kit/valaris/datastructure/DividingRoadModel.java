/*
 * Keeps a road as a checkpoint list of segments that can branch into pairs of sub-roads and later
 * rejoin. Each divide() marks the current last segment and appends a fresh left/right pair of
 * DividingRoadModel objects, whose segment indices continue from this road's length. The caller
 * fills both branches and then calls concatenate(), which checks that the branches have matching
 * checkpoint totals, freezes them and takes over the longer length. getPath() walks the segments
 * and, at each marked segment, splices in the full path of one randomly chosen branch.
 */
package edu.kit.valaris.datastructure;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

public class DividingRoadModel implements RoadModel{

    static final int ZEROINIT = 0;
    public static final int LEFTINDEX = 0;
    public static final int RIGHTINDEX = 1;
    private static final int ROADSTDINIT = 2;
    private static final float HALF = 0.5f;

    /**
     * Number of divide() calls so far; the divisions array always holds exactly 2 * divAmount
     * slots.
     */
    private int divAmount;

    private CheckpointLinkedList<RoadModelSegment> road;
    /**
     * Branch pairs stored flat: division k has its left branch at slot 2k and its right branch at
     * slot 2k+1.
     */
    private DividingRoadModel[] divisions;

    private boolean divided;
    private int length;
    /**
     * Checkpoints inside rejoined sub-roads, counted through the left branch of each pair.
     */
    private int subroadCheckpointAmount;
    private boolean isFinal;

    public DividingRoadModel() {
        road = new CheckpointLinkedList<>();
        divisions = null;

        divAmount =  ZEROINIT;
        divided = false;
        length = ZEROINIT;
        subroadCheckpointAmount = ZEROINIT;
        isFinal = false;
    }
    
    @Override
    public void addRoadSegment(RoadModelSegment segment) {
        // Additions are refused only while the road is both divided and finished.
        if (divided && isFinal) {
            throw new IllegalStateException("DividingRoadModel is at the moment divided!");
        }

        // Indices must be contiguous: the first segment of a fresh road is 0 and each added
        // segment must equal the current length.
        if (segment.getSegmentIndex() != length) {
            throw new IllegalArgumentException("Index of the segment is "
                    + segment.getSegmentIndex() + " expected was " + length);
        }

        road.addElement(segment);
        length++;
    }

    @Override
    public void addCheckpointSegment(RoadModelSegment segment) {
        if (divided && isFinal) {
            throw new IllegalStateException("DividingRoadModel is at the moment divided!");
        }

        if (segment.getSegmentIndex() != length) {
            throw new IllegalArgumentException("Index of the segment is"
                    + segment.getSegmentIndex() + " expected was" + length);
        }

        road.addCheckpoint(segment);
        length++;
    }

    @Override
    public RoadModelSegment getWithIndex(int index) {
        return road.getElement(index);
    }

    @Override
    public void finish() {
        isFinal = true;
    }

    public DividingRoadModel[] divide() {
        if (isFinal) {
            throw new IllegalStateException("Road is final");
        }
        // Needs at least one segment, because road.getLast() dereferences the last element.
        road.getLast().divideAfter();

        divAmount++;

        if (Objects.isNull(divisions)) {
            divisions = new DividingRoadModel[ROADSTDINIT];
        } else {
            // Example: on the second divide divAmount is 2, so the array grows to 4 slots, slots 0
            // and 1 are copied and the new pair goes to slots 2 and 3.
            DividingRoadModel[] newDivisions = new DividingRoadModel[ROADSTDINIT * divAmount];

            for (int i = 0; i < divisions.length; i++) {
                newDivisions[i] = divisions[i];
            }

            divisions = newDivisions;
        }

        int indexLeft = getLastLeftIndex();
        int indexRight = getLastRightIndex();
        
        divisions[indexLeft] = new DividingRoadModel();
        divisions[indexRight] = new DividingRoadModel();

        // Branches start at the parent's length, so their first segment must carry that index.
        divisions[indexLeft].length = length;
        divisions[indexRight].length = length;

        DividingRoadModel[] current = new DividingRoadModel[ROADSTDINIT];
        current[LEFTINDEX] = divisions[indexLeft];
        current[RIGHTINDEX] = divisions[indexRight];

        // Stays true until concatenate() rejoins the latest pair.
        divided = true;

        return current;
    }

    public DividingRoadModel[] getDivisions(int divisionIndex) {
        if(divisionIndex < 0 || divisionIndex >= divAmount) {
            throw new IllegalArgumentException("Expected index between [0, " + (divAmount - 1) + "].");
        }

        DividingRoadModel[] div = new DividingRoadModel[ROADSTDINIT];

        div[LEFTINDEX] = divisions[2 * divisionIndex];
        div[RIGHTINDEX] = divisions[2 * divisionIndex + 1];

        return div;
    }

    /**
     * Requires a prior divide(); it only looks at the most recent pair.
     */
    public void concatenate() {
        DividingRoadModel lastLeft = divisions[getLastLeftIndex()];
        DividingRoadModel lastRight = divisions[getLastRightIndex()];

        if (lastLeft.isDivided() || lastRight.isDivided()) {
            throw new IllegalStateException("Sub-Road is still divided!");
        } else if (!hasSameAmountOfCheckpoints(lastLeft, lastRight)) {
            throw new IllegalStateException("Sub-roads have not the same amount of Checkpoints");
        }

        lastLeft.finish();
        lastRight.finish();

        // Segment indices after the junction continue from the longer branch.
        length = Math.max(lastLeft.getLength(), lastRight.getLength());
        // Both branches have equal totals at this point, so the left branch alone is counted.
        subroadCheckpointAmount += lastLeft.road.getCheckpointCount() + lastLeft.subroadCheckpointAmount;
        divided = false;
    }

    /**
     * Compares direct plus nested checkpoints of both branches. Once one side's iterator runs out,
     * each further step decrements that side's nested count. Example: left has 3 direct and 0
     * nested, right 1 direct and 2 nested; right runs out after one step and drops to 0, so 0 == 0
     * gives true.
     */
    private boolean hasSameAmountOfCheckpoints(DividingRoadModel left, DividingRoadModel right) {
        Iterator<RoadModelSegment> leftIt = left.checkPointsIterator();
        Iterator<RoadModelSegment> rightIt = right.checkPointsIterator();

        int leftsubcp = left.subroadCheckpointAmount;
        int rightsubcp = right.subroadCheckpointAmount;

        while (leftIt.hasNext() || rightIt.hasNext()) {
            if (leftIt.hasNext()) {
                leftIt.next();
            } else {
                leftsubcp--;
            } if (rightIt.hasNext()) {
                rightIt.next();
            } else {
                rightsubcp--;
            }
        }

        return leftsubcp == rightsubcp;
    }

    @Override
    public Iterator<RoadModelSegment> iterator() {
        return road.iterator();
    }

    @Override
    public Iterator<RoadModelSegment> checkPointsIterator() {
        return road.checkpointsIterator();
    }

    @Override
    public Iterator<RoadModelSegment> iteratorAfterCheckPoint(int index) {
        return road.iteratorAfterCheckpoint(index);
    }

    @Override
    public Iterator<RoadModelSegment> iteratorStartWithIndex(int index) {
        return road.iteratorStartWithIndex(index);
    }

    @Override
    public RoadModelSegment getFirst() {
        return road.getFirst();
    }

    @Override
    public RoadModelSegment getLast() {
        return road.getLast();
    }

    @Override
    public RoadModelSegment getFirstCheckpoint() {
        return road.getFirstCheckpoint();
    }

    @Override
    public RoadModelSegment getLastCheckpoint() {
        return road.getLastCheckpoint();
    }

    @Override
    public int getCheckpointCount() {
        int count = road.getCheckpointCount();

        // Only the left branch is counted, since concatenate() requires both branches to hold the
        // same number.
        for (int i = 0; i < divAmount; i++) {
            count += divisions[2 * i].getCheckpointCount();
        }
        
        return count;
    }

    @Override
    public LinkedList<RoadModelSegment> getPath() {
        LinkedList<RoadModelSegment> path = new LinkedList<>();

        int[] pathDecision = generateRandomPath();
        Iterator<RoadModelSegment> it = iterator();
        RoadModelSegment current = null;
        // The k-th segment marked divideAfter belongs to division k, because divide() marks them
        // in the same order.
        int divAmountIndex = 0;

        while (it.hasNext()) {
            current = it.next();
            path.addLast(current);

            if (current.isDivideAfter()) {
                // Takes branch pathDecision[k] of division k and splices its full, recursively
                // resolved path right after the marked segment.
                path.addAll(divisions[divAmountIndex*2 + pathDecision[divAmountIndex]].getPath());
                divAmountIndex++;
            }
        }

        return path;
    }

    private int[] generateRandomPath() {
        int[] path = new int[divAmount];

        for (int i = 0; i < divAmount; i++) {
            // Each division independently takes the left or right branch with roughly equal
            // chance.
            path[i] = (Math.random() < HALF) ? LEFTINDEX : RIGHTINDEX;
        }

        return path;
    }

    @Override
    public boolean isAfterFinish(int segmentIndex) {
        // Looks only at this road's own checkpoints; LinkedList.getLast() throws if there are
        // none.
        return road.getLastCheckpoint().getSegmentIndex() <= segmentIndex;
    }

    @Override
    public boolean isCheckpoint(RoadModelSegment segment) {
        return road.isCheckpoint(segment);
    }

    @Override
    public boolean isCheckpoint(int index) {
        return isCheckpoint(getWithIndex(index));
    }

    public boolean isDivided() {
        return divided;
    }

    @Override
    public int getLength() {
        // While a pair is open, its longer branch determines where the next segment index would
        // be.
        return (divided)
                ? Math.max(divisions[getLastLeftIndex()].getLength(), divisions[getLastRightIndex()].getLength())
                : length;
    }
    
    /**
     * Example: with divAmount 3 the latest pair sits at slots 4 and 5.
     */
    private int getLastLeftIndex() {
        return 2 * divAmount - 2;
    }
    
    private int getLastRightIndex() {
        return 2 * divAmount - 1;
    }
}
