package edu.kit.valaris.tick;

import java.util.HashMap;
import java.util.Objects;

/**
 * An Enum representing a INPUT player action each INPUTMANAGER needs to recognise.
 */
public enum Action{
        
    /**
     * Accelerate the vehicle forwards.
     */
    ACCELERATE,
    /**
     * Take the vehicle into reverse.
     */
    BRAKE,
    /**
     * Steer the vehicle to the left.
     */
    LEFT,
    /**
     * Steer the vehicle to the right.
     */
    RIGHT,
    /**
     * Activate the current {@link Item} (if its available).
     */
    ACTIVATE_ITEM,
    
    /**
     * This action steals the energy of a target hit by the player.
     */
    STEAL_ENERGY,
    
    /**
     * The action to be executed when losing energy.
     */
    LOST_ENERGY,
    
    /**
     * Changes perspective between 3rd person and free camera.
     */
    PERSPECTIVE;
    
    /**
     * Each constant builds its own map on its first getIndex call.
     */
    private HashMap<Action, Integer> index;
    
    /**
     * Returns the integer value of this action.
     *
     * @return the index
     */
    public int getIndex(){
        if(this.notInitialized()){
            this.initialize();
        }
        // Returns the declaration position, from ACCELERATE 0 to PERSPECTIVE 7. Reordering the
        // constants changes every index.
        return index.get(this);
    }
    
    /**
     * Locks on the constant and checks again, so each constant builds its map only once.
     */
    private synchronized void initialize(){
        if(this.notInitialized()){
            int i = 0;
            this.index = new HashMap<>();
            for(Action action : Action.values()){
                this.index.put(action, i);
                i++;
            }
        }
    }
    
    private boolean notInitialized(){
        return Objects.isNull(this.index);
    }
}
