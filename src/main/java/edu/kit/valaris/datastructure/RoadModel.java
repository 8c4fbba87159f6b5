package edu.kit.valaris.datastructure;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Interface for Game-Engine-independent Road-model.
 */
public interface RoadModel {

    /**
     * Add a "ordinary" Segment to the Road. Segment indices are monotonically incremented.
     *
     * @param segment RoadModelSegment to be added at the end
     */
    public void addRoadSegment(RoadModelSegment segment);

    /**
     * Add a Checkpoint to the Road. Segment indices are monotonically incremented.
     *
     * @param segment RoadModelSegment to be added at the end
     */
    public void addCheckpointSegment(RoadModelSegment segment);

	/**
	 * Marks the road as final.
	 */
	void finish();

    /**
     * Get an Iterator over all Segments (included ordinary and Checkpoints).
     *
     * @return Iterator iterating over all Segments. Returned Segments are of the specific RoadModel implementation,
     * therefore they may differ in type.
     */
    public Iterator<RoadModelSegment> iterator();

    /**
     * Get an Iterator over all Checkpoints.
     *
     * @return Iterator iterating over all Checkpoints. Returned Segments are of the specific RoadModel
     * implementation, therefore they may differ in type.
     */
    public Iterator<RoadModelSegment> checkPointsIterator();

    /**
     * Get an Iterator starting after a specific Checkpoint.
     *
     * @param index Number of the Checkpoint to start the iteration at. A valid index lies in {1 <= index <= road.getCheckpointCount}.
     * @return Iterator iterating over all Segments, starting at the specific Checkpoint. Returned Segments are of the
     * specific RoadModel implementation, therefore they may differ in type.
     */
    public Iterator<RoadModelSegment> iteratorAfterCheckPoint(int index);

    /**
     * Get an Iterator starting with a specific Segment.
     * @param index Index of the Segment to start the iteration at. A valid index
     *              lies in {0 <= index < road.getLength}.
     * @return Iterator iterating over all segments, starting at the specific
     * Segment. Returned segments are of the specific RoadModel implementation,
     * therefore they may differ in type. Throws a NullPointerException if the
     * index is not bound in valid values.
     */
    public Iterator<RoadModelSegment> iteratorStartWithIndex(int index);

    /**
     * @return First Segment of the Road.
     */
    public RoadModelSegment getFirst();

    /**
     * @return Last Segment of the Road.
     */
    public RoadModelSegment getLast();

    /**
     * @return First Checkpoint of the Road.
     */
    public RoadModelSegment getFirstCheckpoint();

    /**
     * @return Last Checkpoint of the Road.
     */
    public RoadModelSegment getLastCheckpoint();

    /**
     * @return The amount of Checkpoints, endpoint of the road (LOGICALLY a checkpoint) included.
     */
    public int getCheckpointCount();

    /**
     * Get the Segment with the specific Index.
     *
     * @param index The Index of a Segment: 0 <= index < road.getLength.
     * @return The RoadModelSegment with index <i>index</i>.
     */
    public RoadModelSegment getWithIndex(int index);

    /**
     * Erzeugt einen Streckenpfade über die aktuelle Strecke.
     * (Baut auf dem RoadModel-Iterator auf)
     * Im Falle einer Strecke mit Abzweigungen, soll im Rahmen der Methode ein beliebiger Weg generiert werden.
     * Angemerkt sei, hier im Besonderen dass es sich nur um einen Weg handeln soll, welcher von der Abzweigung bis zur
     * entsprechenden Zusammenführung reicht, d.h. nur über ein Segment verläuft.
     *
     * Anmerkung: Wichtig ist, dass die Methode nur eine Liste von RoadSegmenten liefert, welche keine Abzweigungen
     * mehr beinhaltet. (Insbesondere die Liste soll nicht abstrakter werden)
     *
     * @return Eine Liste von Streckensegmenten über die Strecke.
     */
    public LinkedList<RoadModelSegment> getPath();

    /**
     * Indicates whether the given segment index already passed the last checkpoint (including the finish line).
     *
     * @param segmentIndex Index of the segment, that gets passed by a car.
     * @return as described.
     */
    public boolean isAfterFinish(int segmentIndex);

    /**
     * @param segment Segment whose checkpoint-property is tested.
     * @return <code>true</code>, if the given segment is a checkpoint;
     *         <code>false</code>, if there is no such checkpoint.
     */
    public boolean isCheckpoint(RoadModelSegment segment);

    /**
     * @param index Index of the segment whose checkpoint-property is tested.
     * @return <code>true</code>, if the given segment is a checkpoint;
     *         <code>false</code>, if there is no such checkpoint.
     */
    public boolean isCheckpoint(int index);

    /**
     * Get the length of the Road. Each segment has an index, stating its position in the
     * list of segments the road consists of. Therefore should
     * {@link #getWithIndex(int)} for indices from 0 to below this length not throw an
     * exception.
     * There will be no collisions of segment indices, given that the {@code RoadModel}
     * implementation is designed correctly.
     *
     * @return Length of the Road.
     */
    public int getLength();

}
