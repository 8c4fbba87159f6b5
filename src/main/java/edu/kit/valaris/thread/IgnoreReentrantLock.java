package edu.kit.valaris.thread;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This lock prevents dead locks by only trying for a specific number of times to get the lock.
 * <p>
 * If locked, it aborts for a small moment and tests again. After a maximum amount of tries it forces the lock.
 */
public class IgnoreReentrantLock extends ReentrantLock{
    
    /**
     * The number of tries the lock tests for the lock before forcing it.
     */
    private int numberOfTries;
    
    /**
     * the currently performed tries
     */
    private int tries;
    
    /**
     * Creates a new lock preventing dead locks.
     * @param numberOfTrys the number of tries before forcing the lock
     */
    public IgnoreReentrantLock(int numberOfTrys){
        numberOfTries = numberOfTrys;
        tries = 0;
    }
    
    
    @Override
    public boolean tryLock(){
        try{
            // Waits at most one microsecond for the lock. A success resets the count of failed
            // tries to zero.
            if(super.tryLock(1, TimeUnit.MICROSECONDS)){
                tries = 0;
                return true;
            }
            tries++;
        }catch(InterruptedException e){
            // Restores the interrupt flag, so the caller still sees the request to stop.
            Thread.currentThread().interrupt();
            tries++;
        }
        // After numberOfTries failures in a row, with interrupted attempts counted too, this
        // blocks until the lock is held and then always returns true. A limit of 0 or 1 blocks on
        // the first failure.
        if(tries >= numberOfTries){
            super.lock();
            tries = 0;
            return true;
        }
        return false;
    }
    
    /**
     * Returns the current locking state.
     */
    @Override
    public boolean isLocked(){
        return super.isLocked();
    }
    
}
