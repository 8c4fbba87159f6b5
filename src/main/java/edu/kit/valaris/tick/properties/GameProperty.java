/*
 * Tracks the phase of a race and its clock, covering a start, then pauses and resumes during the
 * countdown and during the race. Elapsed seconds are the NanoTimer reading since its last reset
 * plus pauseTimestamp, which holds the time run before each pause. Resume resets the timer, so
 * counting goes on from the stored sum. startCountdown must come before countdown readings mean
 * anything, and startRace before race time is counted.
 */
package edu.kit.valaris.tick.properties;

import com.jme3.system.NanoTimer;

public class GameProperty implements IProperty {
    private GameState gameState;
    private NanoTimer nanoTimer;
    /**
     * Seconds of countdown time at which getCountdownTime reaches zero.
     */
    private float startingTime;
    private float pauseTimestamp;

    public enum GameState {
        Prep,
        Countdown,
        Running,
        Paused,
        CountdownPaused;
    }

    public GameProperty() {
        nanoTimer = new NanoTimer();
        gameState = GameState.Prep;
        pauseTimestamp = 0f;
    }

    public GameProperty(GameState gameState, NanoTimer nanoTimer, float startingTime, float pauseTimestamp) {
        this.gameState = gameState;
        this.nanoTimer = nanoTimer;
        this.startingTime = startingTime;
        this.pauseTimestamp = pauseTimestamp;
    }

    public void startCountdown(float length) {
        nanoTimer.reset();
        gameState = GameState.Countdown;
        // The timer was just reset, so this is about length; e.g. length 3 gives an end near 3
        // seconds.
        startingTime = nanoTimer.getTimeInSeconds() + length;
    }

    public void startRace() {
        nanoTimer.reset();
        // Drops the time gathered during the countdown so race time starts from zero.
        pauseTimestamp = 0f;
        gameState = GameState.Running;
    }

    public void pause() {
        if (gameState == GameState.Countdown) {
            gameState = GameState.CountdownPaused;
            // Adds the time since the last reset to the stored sum, e.g. 2.5 s run plus 1.0 s
            // stored gives 3.5 s.
            pauseTimestamp = nanoTimer.getTimeInSeconds() + pauseTimestamp;
        } else if (gameState == GameState.Running) {
            // Only a running race is paused; any other state is left as it is.
            gameState = GameState.Paused;
            pauseTimestamp = nanoTimer.getTimeInSeconds() + pauseTimestamp;
        }
    }

    public void resume() {
        if (gameState == GameState.Paused) {
            gameState = GameState.Running;
            // Restarting the timer keeps the paused interval out of the count, since
            // pauseTimestamp already holds the time run before the pause.
            nanoTimer.reset();
        } else if (gameState == GameState.CountdownPaused) {
            gameState = GameState.Countdown;
            nanoTimer.reset();
        }
    }

    public float getStartingTime() {
        return startingTime;
    }

    public GameState getGameState() {
        return gameState;
    }

    public boolean getIsCountdownRunning() {
        return gameState == GameState.Countdown;
    }

    public float getTime() {
        if (gameState == GameState.Paused) {
            // Simply returns the last time that was recorded at this.pause()
            return pauseTimestamp;
        } else if (gameState == GameState.Running) {
            // Returns the current time minus the start time of the engine plus the timestamp
            // recorded at this.pause()
            return nanoTimer.getTimeInSeconds() + pauseTimestamp;
        } else if (gameState == GameState.Prep) {
            // The race has not been started yet
            return 0f;
        }
        // No race time during the countdown
        return 0f;
    }

    public int getCountdownTime() {
        if (gameState == GameState.Countdown) {
            float currentTime = nanoTimer.getTimeInSeconds() + pauseTimestamp;
            // Remaining whole seconds, rounded to nearest: start 3 and elapsed 1.2 give round(1.8)
            // = 2; past the end the result is 0.
            int result = Math.round(getStartingTime() - currentTime);
            if (result > 0) {
                return result;
            } else {
                return 0;
            }
        } else if (gameState == GameState.CountdownPaused) {
            // While paused the elapsed time is frozen in pauseTimestamp, so this value stays fixed
            // until resume.
            return Math.round(getStartingTime() - pauseTimestamp);
        }
        return 0;
    }

    @Override
    public GameProperty deepCopy() {
        // The copy gets the same NanoTimer object, so both read and reset one clock.
        return new GameProperty(gameState, nanoTimer, startingTime, pauseTimestamp);
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof GameProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (GameProperty) property;
            gameState = other.gameState;
            // Takes over the other's timer object itself rather than a new one.
            nanoTimer = other.nanoTimer;
            startingTime = other.startingTime;
            pauseTimestamp = other.pauseTimestamp;
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
