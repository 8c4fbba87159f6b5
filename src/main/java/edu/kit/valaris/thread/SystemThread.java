package edu.kit.valaris.thread;

import edu.kit.valaris.system.GameSystem;

import java.util.LinkedList;

/**
 * Executes each element of a linked list in fixed time steps using {@link StaticTimer}.
 */
public class SystemThread extends StaticThread{
    
    private LinkedList<GameSystem> systems;
    
    private LinkedList<GameSystem> set;
    
    /**
     * Creates a thread with a linked list of systems to execute.
     * @param systems systems to execute
     */
    public SystemThread(LinkedList<GameSystem> systems){
        // With null or an empty list the loop runs but updates nothing.
        if(systems == null || systems.isEmpty()){
            System.out.println("No Systems in SystemThread");
            this.systems = new LinkedList<>();
        }else{
            this.systems = systems;
        }
        set = null;
        this.setName("SystemThread");
    }
    
    @Override
    public void loop(){
        
        for(GameSystem s : systems){
            s.update();
        }
        // The replacement is applied only after a full pass, so the list is never swapped
        // mid-iteration. A later setSystems call overwrites an earlier one that has not been
        // applied yet. Both sides hold the thread's lock, so no replacement is lost.
        synchronized(this){
            if(set != null){
                systems = set;
                set = null;
            }
        }
    }
    
    /**
     * Sets the systems to use in the loop.
     * @param newSystems the new systems
     */
    public synchronized void setSystems(LinkedList<GameSystem> newSystems){
        // null is ignored. To clear the systems, pass an empty list.
        if(newSystems == null){
            return;
        }
        this.set = newSystems;
    }
    
    /**
     * Returns a copy of the current systems.
     * @return the current systems
     */
    public LinkedList<GameSystem> getSystems(){
        return new LinkedList<>(systems);
    }
    
}
