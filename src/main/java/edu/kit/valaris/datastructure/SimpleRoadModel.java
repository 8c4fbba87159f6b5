package edu.kit.valaris.datastructure;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Simple implementation of the {@link edu.kit.valaris.datastructure.RoadModel} interface
 * without divisions.
 */
public class SimpleRoadModel implements RoadModel {

    private CheckpointLinkedList<RoadModelSegment> road;

    /**
     * Count of segments added so far, and the index the next segment must carry.
     */
    private int length;
    private boolean isFinal;

    /**
     * Constructs a SimpleRoadModel.
     */
    public SimpleRoadModel() {
        road = new CheckpointLinkedList<>();

        length = 0;
        isFinal = false;
    }

    /**
     * Add ordinary segment to the Road. Segment indices are monotonically incremented.
     * If the Road is marked as final (because finish() has already been performed),
     * an IllegalStateException is thrown.
     *
     * @param segment RoadModelSegment to be added at the end
     */
    @Override
    public void addRoadSegment(RoadModelSegment segment) {
        // Once finish() has run, every further add is refused, and nothing resets isFinal.
        if (isFinal) {
            throw new IllegalStateException("DividingRoadModel is at the moment divided!");
        } else if (segment.getSegmentIndex() != length) {
            throw new IllegalArgumentException("Index of the segment is "
                    + segment.getSegmentIndex() + " expected was " + length);
        }

        road.addElement(segment);
        length++;
    }

    /**
     * Add Checkpoint segment to the Road. Segment indices are monotonically incremented.
     * If the Road is marked as final (because finish() has already been performed),
     * an IllegalStateException is thrown.
     *
     * @param segment RoadModelSegment to be added at the end
     */
    @Override
    public void addCheckpointSegment(RoadModelSegment segment) {
        if (isFinal) {
            throw new IllegalStateException("DividingRoadModel is at the moment divided!");
        } else if (segment.getSegmentIndex() != length) {
            throw new IllegalArgumentException("Index of the segment is"
                    + segment.getSegmentIndex() + " expected was" + length);
        }

        road.addCheckpoint(segment);
        length++;
    }

    /**
     * Get the Segment with the specific Index. Does not need to finish the road's division first.
     *
     * @param index The Index of a Segment: 0 <= index < road.getLength.
     * @return The RoadModelSegment with index <i>index</i>.
     */
    @Override
    public RoadModelSegment getWithIndex(int index) {
        // An index outside 0..length-1 leads to a NullPointerException.
        return road.getElement(index);
    }

    /**
     * This method "freezes" road, resulting in an exceptional event whenever
     * {@link #addRoadSegment(edu.kit.valaris.datastructure.RoadModelSegment)} or
     * {@link #addCheckpointSegment(edu.kit.valaris.datastructure.RoadModelSegment)} is called.
     */
    @Override
    public void finish() {
        this.isFinal = true;
    }

    /**
     * Get an Iterator over all Segments (included ordinary and Checkpoints).
     * Does not need to finish the road's division first.
     *
     * @return Iterator iterating over all RoadModelSegments.
     */
    @Override
    public Iterator<RoadModelSegment> iterator() {
        return road.iterator();
    }

    /**
     * Get an Iterator over all Checkpoints. Does not need to finish the road's division first.
     *
     * @return Iterator iterating over all Checkpoints.
     */
    @Override
    public Iterator<RoadModelSegment> checkPointsIterator() {
        return road.checkpointsIterator();
    }

    /**
     * Get an Iterator starting after a specific Checkpoint. Does not need to finish the road's division first.
     *
     * @param index Number of the Checkpoint to start the iteration at. A valid index lies in {1 <= index <= road.getCheckpointCount}.
     * @return Iterator iterating over all RoadModelSegments, starting at the specific Checkpoint.
     */
    @Override
    public Iterator<RoadModelSegment> iteratorAfterCheckPoint(int index) {
        // Returns null for an index above getCheckpointCount(). An index of 0 or less throws
        // NullPointerException.
        return road.iteratorAfterCheckpoint(index);
    }

    /**
     * Get an Iterator starting with a specific Segment.
     * @param index Index of the Segment to start the iteration at. A valid index
     *              lies in {0 <= index < road.getLength}.
     * @return Iterator iterating over all segments, starting at the specific
     * Segment. Returned segments are of the specific RoadModel implementation,
     * therefore they may differ in type.
     */
    @Override
    public Iterator<RoadModelSegment> iteratorStartWithIndex(int index) {
        // Throws NullPointerException for an index outside 0..length-1.
        return road.iteratorStartWithIndex(index);
    }

    /**
     * @return First Segment of the Road. Does not need to finish the road's division first.
     */
    @Override
    public RoadModelSegment getFirst() {
        // getFirst and getLast throw NullPointerException while no segment has been added.
        return road.getFirst();
    }

    /**
     * @return Last Segment of the Road. Does not need to finish the road's division first.
     */
    @Override
    public RoadModelSegment getLast() {
        return road.getLast();
    }

    /**
     * @return First Checkpoint of the Road. Does not need to finish the road's division first.
     */
    @Override
    public RoadModelSegment getFirstCheckpoint() {
        // Throws NoSuchElementException while no checkpoint has been added.
        return road.getFirstCheckpoint();
    }

    /**
     * @return Last Checkpoint of the Road.
     */
    @Override
    public RoadModelSegment getLastCheckpoint() {
        return road.getLastCheckpoint();
    }

    /**
     * @return The amount of Checkpoints, endpoint of the road (LOGICALLY a checkpoint) included.
     * Does not need to finish the road's division first.
     */
    @Override
    public int getCheckpointCount() {
        return road.getCheckpointCount();
    }

    /**
     * Does in principal the same as {@code iterator()}.
     *
     * @return List of all segments on the road from first to last segment.
     */
    @Override
    public LinkedList<RoadModelSegment> getPath() {
        LinkedList<RoadModelSegment> path = new LinkedList<RoadModelSegment>();

        // Builds a fresh list on each call, holding the same segment objects rather than copies.
        road.iterator().forEachRemaining(path::add);

        return path;
    }

    /**
     * Indicates whether the given segment index already passed the last checkpoint (including the finish line).
     *
     * @param segmentIndex Index of the segment, that gets passed by a car.
     * @return as described.
     */
    @Override
    public boolean isAfterFinish(int segmentIndex) {

        // assume there is ALWAYS a finish line
        return road.getLastCheckpoint().getSegmentIndex() <= segmentIndex;
    }

    /**
     * @param segment Segment whose checkpoint-property is tested.
     * @return <code>true</code>, if the given segment is a checkpoint;
     * <code>false</code>, if there is no such checkpoint.
     */
    @Override
    public boolean isCheckpoint(RoadModelSegment segment) {
        // Matching uses equals, which RoadModelSegment does not override, so only the stored
        // instance counts. A clone of a checkpoint gives false.
        return road.isCheckpoint(segment);
    }

    /**
     * @param index Index of the segment whose checkpoint-property is tested.
     * @return <code>true</code>, if the given segment is a checkpoint;
     * <code>false</code>, if there is no such checkpoint.
     */
    @Override
    public boolean isCheckpoint(int index) {
        // Fails with NullPointerException for an index that has no segment.
        return isCheckpoint(getWithIndex(index));
    }

    /**
     * Get the length of the Road.
     * Each segment has an index, stating its position in the list of segments
     * the road consists of. Therefore should {@link #getWithIndex(int)} for
     * indices from 0 to below this length not throw an exception.
     * There will be no collisions of segment indices, given that there is no
     * odd use of the
     * {@link edu.kit.valaris.datastructure.RoadModelSegment#setSegmentIndex(int)}.
     *
     * @return Length of the Road.
     */
    @Override
    public int getLength() {
        // Counts the segments added so far.
        return length;
    }
}
