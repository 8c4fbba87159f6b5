package edu.kit.valaris.thread;

/**
 * Calculates and maintains busy waiting.
 * Note the timer (similar to the runtime) optimizes the busy waiting to enforce a fixed framerate.
 * if {@link #waitForNextLoop()} holds the average wait time the speed was not optimal.
 */
public class StaticTimer{
    
    /**
     * The number of frames weighted in the running average.
     */
    private static final int CURRENTFRAMES = 60;
    
    /**
     * CURRENTFRAMES minus 1.
     */
    private static final int LASTFRAMES = CURRENTFRAMES - 1;
    
    /**
     * The start value of the average framelength.
     */
    private static final float INITFACTOR = 0.9f;
    
    private static final int NANOSPERSECOND = 1000000000;
    
    private static final int NANOPERMICRO = 1000;
    
    /**
     * The maximum time per loop before waiting for the next.
     */
    private int nanosPerLoop;
    
    /**
     * If the timer holds getting the necessary framerate.
     */
    private boolean holdsFrameRate;
    
    private float framerate;

    private long lastTick;
    
    private long nextTick;
    
    private double averageNanos;
    
    private int frameCounter;
    
    private boolean isCounting;
    
    /**
     * Creates the timer with a delay between each loop generated from a microseconds value.
     * @param microsPerLoop the delay in microseconds
     */
    public StaticTimer(int microsPerLoop){
        // Integer division, so 3000 µs gives a framerate of 333, not 333.33.
        nanosPerLoop = microsPerLoop * NANOPERMICRO;
        framerate = NANOSPERSECOND / nanosPerLoop;
        holdsFrameRate = true;
    }
    
    /**
     * The loop waits the necessary nanoseconds to meet the next tick.
     * <p>
     * Make sure the system clock is not getting faster in the background, if the called busy waiting does not reach an end.
     * The Timelimit of this thread behaves accordingly to the underlying OS.
     */
    public void waitForNextLoop(){
        // lastTick is taken after the previous busy wait, so this measures the loop body's work
        // time, not the full frame period.
        long timediff = System.nanoTime()- lastTick;
        // Moving average in which each new sample weighs 1/60. For example, an average of 900,000
        // with a sample of 1,500,000 gives 910,000.
        averageNanos = (averageNanos*LASTFRAMES + timediff)/CURRENTFRAMES;
        if(averageNanos < nanosPerLoop){
            holdsFrameRate = true;
        }else{
            holdsFrameRate = false;
        }
        // Spins without yielding and keeps a core busy for the whole wait.
        while(nextTick > System.nanoTime()){
        }//busy wait
        lastTick = System.nanoTime();
        // Advances from the previous target, not from now. After a late frame the following waits
        // return at once until the schedule has caught up.
        nextTick += nanosPerLoop;
        if(isCounting){
            frameCounter++;
        }
    }
    
    /**
     * Sets a new goal of ticks to reach for waiting.
     * @param microsToReach the average goal to reach in microseconds (1 milli == 1000 micros == 1000000 nano)
     */
    public void setNewGoal(int microsToReach){
        // microsToReach must be positive and at most 2,147,483. A value of 0 throws
        // ArithmeticException in the framerate division, and larger values overflow int.
        nanosPerLoop = microsToReach * NANOPERMICRO;
        // The next target is counted from the last finished wait, not from the old schedule.
        nextTick = lastTick + nanosPerLoop;
        framerate = NANOSPERSECOND / nanosPerLoop;
    }
    
    /**
     * Alternative start method for tick synchronisation.
     */
    public void start(){
        lastTick = System.nanoTime();
        nextTick = lastTick + nanosPerLoop;
        // Seeded at 90% of the period so holdsFrameRate starts true.
        averageNanos = INITFACTOR*nanosPerLoop; 
    }
    
    /**
     * The framerate to wait for.
     * @return the current framerate
     */
    public float getFrameRate(){
        return framerate;
    }
        
    /**
     * Returns the average time difference between ticking in nanosecounds.
     * @return the average busy waiting nanoseconds
     */
    public long getAverageNanos(){
        return (long)averageNanos;
    }
    
    /**
     * Resets the waiting time for the next frame to meet the current framerate.
     */
    public void reset(){
        lastTick = System.nanoTime();
        nextTick = lastTick + nanosPerLoop;
        averageNanos = INITFACTOR*nanosPerLoop;
    }
    
    /**
     * Starts the framecount for this immediately.
     * <p>
     * {@link #endCounting()} should be called to end counting.
     */
    public void startCounting(){
        frameCounter = 0;
        isCounting = true;
    }
    
    /**
     * Counts the executed cicles since counting has been called.
     * @return the numbers of cicles since counting has been called
     */
    public int endCounting(){
        isCounting = false;
        return frameCounter;
    }
    
    /**
     * Lets the user know if the {@link #waitForNextLoop()} can hold the given frame rate or not.
     * @return {@link #holdsFrameRate}
     */
    public boolean isHoldsFrameRate(){
        return holdsFrameRate;
    }
}
