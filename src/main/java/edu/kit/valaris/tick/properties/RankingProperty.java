package edu.kit.valaris.tick.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * The race progress of a vehicle: the race time at each passed checkpoint, its rank and the number
 * of checkpoints passed after the start.
 */
public class RankingProperty implements IProperty {
    private List<Float> checkpointTimes;
    private int ranking;
    private int lastCheckpoint;

    /**
     * Creates a ranking property.
     *
     * @param checkpointTimes the race times at the passed checkpoints, starting with the start
     * @param ranking the rank, 1 for the leader
     * @param lastCheckpoint the number of checkpoints passed after the start
     */
    public RankingProperty(List<Float> checkpointTimes, int ranking, int lastCheckpoint) {
        this.checkpointTimes = checkpointTimes;
        this.ranking = ranking;
        this.lastCheckpoint = lastCheckpoint;
    }

    /**
     * @return the rank, 1 for the leader
     */
    public int getRanking() {
        return ranking;
    }

    /**
     * @param ranking the rank, 1 for the leader
     */
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    /**
     * @return the number of checkpoints passed after the start
     */
    public int getLastCheckpoint() {
        return lastCheckpoint;
    }

    /**
     * @return the race times at the passed checkpoints; the last one is the finish time once the
     *         vehicle has finished
     */
    public List<Float> getCheckpointTimes() {
        return checkpointTimes;
    }

    /**
     * Records the passing of the next checkpoint.
     *
     * @param time the race time at that checkpoint
     */
    public void addCheckpointTime(float time) {
        checkpointTimes.add(time);
        lastCheckpoint++;
    }

    @Override
    public RankingProperty deepCopy() {
        return new RankingProperty(new ArrayList<>(checkpointTimes), ranking, lastCheckpoint);
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof RankingProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (RankingProperty) property;
            checkpointTimes = new ArrayList<>(other.checkpointTimes);
            ranking = other.ranking;
            lastCheckpoint = other.lastCheckpoint;
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
