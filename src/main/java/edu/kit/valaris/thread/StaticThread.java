package edu.kit.valaris.thread;

import edu.kit.valaris.DebuggingEvents;
import edu.kit.valaris.tick.TickEvent;
import edu.kit.valaris.tick.Ticker;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 *  Tickes fixed timesteps, using a {@link StaticTimer}.
 */
public abstract class StaticThread extends Thread{
    
    /**
     * Step size of the loop count between speed adjustments, also used as sleep time in nanoseconds while idle.
     */
    private static final int STATICNANOSDUMMY = 10; 
    
    /**
     * 1000 microseconds per frame gives a target of 1000 frames per second.
     */
    private static final int MICROSPERFRAME = 1000; //1 millisecond per frame (theoretical framerate of 1000)
    
    /**
     * Percentage of thrittling the speed.
     */
    private static final float LOWERCURRENTNANOS = 0.1f;
    
    private static final boolean TRUEINIT = true;
    
    /**
     * Lower bound for currentMicros in the throttling branch only. getFittingMicros can return
     * less.
     */
    private static final int MINIMALCLOCKSPEED = 1000;
    
    private static final String ERRORFILE = "lastcrash.log";
    
    /**
     * The current state the thread is running in.
     * <p>
     * If false the thread will idle and may be resumed with setting the status to active again.
     */
    private volatile boolean active;
    
    /**
     * If false the thread will terminate.
     */
    private volatile boolean running;
    
    /**
     * The currently used delay time for the threads loop.
     */
    private int currentMicros;
    
    private StaticTimer timer = new StaticTimer(MICROSPERFRAME);
    
    public StaticThread(){
        active = TRUEINIT;
        running = TRUEINIT;
    }
    
    
    
    
    @Override
    public void run(){
        timer.start(); //reset timer for better performance
        loop(); //to be sure the first tick ends fast
        currentMicros = MICROSPERFRAME;
        // Number of loops to run before the next speed adjustment.
        long index = STATICNANOSDUMMY;
        while(running){
            while(running && active){
                // running and active are checked on every iteration, so terminate and setActivity
                // take effect within one tick.
                for(int i = 0; i < index && running && active; i++){
                    timer.waitForNextLoop();//waits until it gets over the current time
                    try{
                        loop();
                    }catch(Exception e){
                        // The exception is posted as an "exception" TickEvent and the tick is
                        // swapped so readers receive it. The thread then stops after this loop.
                        Ticker.getInstance().getSimulationBuffer()
                            .addEvent(new TickEvent("exception", new LinkedList<>(Arrays.asList(new Exception[]{e}))));
                        Ticker.getInstance().swapSimulationTick();
                        logException(e);
                        terminate();
                    }
                    
                }
                // While the frame rate holds, each batch grows by 10 loops (10, 20, 30, ...), so
                // adjustments come less often. Any shortening of the step restarts the batch at
                // 10.
                if(timer.isHoldsFrameRate()){
                    index += STATICNANOSDUMMY;
                    //50% tolerance, in nanoseconds
                    if((timer.getAverageNanos() > (currentMicros * 1000L / 2))){
                        if(currentMicros > MINIMALCLOCKSPEED){
                            currentMicros -= MINIMALCLOCKSPEED;
                            index = STATICNANOSDUMMY;
                        }else{
                            currentMicros -= (int)(LOWERCURRENTNANOS * currentMicros);
                            index = STATICNANOSDUMMY;
                            currentMicros = Math.max(currentMicros, MINIMALCLOCKSPEED);
                            
                        }
                        
                    }
                }else{
                    // When the frame rate is missed, the step is recomputed from the measured
                    // average and the batch restarts at 10 loops.
                    index = STATICNANOSDUMMY;
                    currentMicros = getFittingMicros(timer.getAverageNanos());
                }
                timer.setNewGoal(currentMicros);
            }
            while(running && !active){
                try{
                    // Requests 10 ns of sleep. The real pause depends on the OS timer resolution.
                    sleep(0, STATICNANOSDUMMY);
                }catch(InterruptedException ex){
                    // Restores the interrupt flag and ends the thread with an unchecked exception.
                    this.interrupt();
                    throw new RuntimeException(ex);
                }
            }
            // Resets after idling so the paused time does not enter the average or cause a burst
            // of catch-up ticks.
            timer.reset();
        }
    }
    
    /**
     * The loop structure describing the Tick.
     */
    public abstract void loop();
    
    private void logException(Exception e){
        if(DebuggingEvents.DEBUG.isActive()){
            e.printStackTrace();
        }else{
            System.out.println(e + " thrown in Physics Thread");
            
            // Stays true only if the log file was written.
            boolean notcatched = true;
            
            PrintStream ps = null;
            try{
                
                // One file per thread name, for example "PhysicsThread-lastcrash.log". Each crash
                // overwrites it.
                ps = new PrintStream(new File(this.getName() + "-" + ERRORFILE));
                
                ps.println(e.getClass() + ", " + e.getMessage());
                
                StackTraceElement[] stack = e.getStackTrace();
                for(int i = 0; i < stack.length; i++){
                    ps.println(stack[i]);
                }
                ps.close();
            }catch(IOException e1){
                notcatched = false;
                System.out.println("Cant write to File + " + e1);
            }
            
            if(notcatched){
                System.out.println("Error has bin written to logfile: " + this
                    .getName() + "-" + ERRORFILE + ".");
            }
        }
    }
    
    /**
     * Returns the framerate the timer currently aims for.
     * @return the current framerate
     */
    public float getFrameRate(){
        return timer.getFrameRate();
    }
    
    /**
     * Sets whether the thread is active.
     * If false the thread will stop, but not terminate.
     * If true the thread will go froward.
     * @param activity the status if the thread is running
     */
    public void setActivity(boolean activity){
        active = activity;
    }
    
    /**
     * Returns the used timer for this thread.
     * @return timer for the physicsthread
     */
    protected StaticTimer getTimer(){
        return timer;
    }
    
    /**
     * Stops this thread after the current loop.
     */
    public void terminate(){
        running = false;
    }
    
    /**
     * Rounds the average up to the next multiple of 10 microseconds, and an exact multiple still
     * goes up by 10. For example 25,000 ns gives 30 and 20,000 ns also gives 30. The result is
     * never below 10.
     */
    private int getFittingMicros(long averageNanos){
        int micros = (int)(averageNanos / (MICROSPERFRAME * 10));
        micros++;
        micros *= STATICNANOSDUMMY;
        return micros;
    }
    
    /**
     * Returns the current fixed timestep in microseconds for this {@link StaticThread}.
     * @return the loop interval in microseconds
     */
    public int getCurrentMicros(){
        return currentMicros;
    }
}
