package edu.kit.valaris.thread;

import edu.kit.valaris.DebuggingEvents;
import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.system.CollisionSystem;
import edu.kit.valaris.system.MovementSystem;
import edu.kit.valaris.tick.Ticker;

/**
 * Ticks the Physics events in fixed time steps.
 */
public class PhysicsThread extends StaticThread{
    
    private IMapBody roadbody;
    
    private MovementSystem movementSystem;
    
    private CollisionSystem collisionSystem;
    
    private Ticker ticker;
    
    /**
     * Set by shouldSwap and cleared by canSwap once the tick has been handed over.
     */
    private boolean swap;
    
    /**
     * Creates a new physics thread for this specified body.
     * @param roadbody the body to execute things for
     */
    public PhysicsThread(IMapBody roadbody){
        this.roadbody = roadbody;
        this.movementSystem = new MovementSystem(this, roadbody);
        this.collisionSystem = new CollisionSystem(roadbody);
        ticker = Ticker.getInstance();
        swap = false;
        super.setName("PhysicsThread");
    }
    
    /**
     * Sets the default {@link MovementSystem} for this body.
     * @param ms the physiscsystem to use
     */
    protected void setMovementSystem(MovementSystem ms){
        this.movementSystem = ms;
    }
    
    /**
     * Sets the default {@link CollisionSystem} for this body.
     * @param cs the collision system to use
     */
    protected void setCollisionSystem(CollisionSystem cs){
        this.collisionSystem = cs;
    }
    
    @Override
    public void loop(){
        movementSystem.update();
        // Checked after every step, so a requested swap happens at the next step boundary instead
        // of after the whole tick.
        canSwap();
        // With NO_COLLISIONS active, collision update and impact handling are skipped, while
        // movement and ranking still run.
        if(!DebuggingEvents.NO_COLLISIONS.isActive()){
            collisionSystem.update();
            canSwap();
            collisionSystem.handleImpact();
            canSwap();
        }
        movementSystem.updateVehicleRanking();
        canSwap();
    }
    
    /**
     * Should be called after this tick, so the Physicsthread is able to swap.
     * 
     * If swap is possible the data is transfered to the displaythread, otherwise the method does nothing.
     */
    public void shouldSwap(){
        swap = true;
    }
    
    /**
     * Swaps at most once per request because the flag is cleared right after the swap.
     */
    private void canSwap(){
        if(swap){
            ticker.swapSimulationTick();
            swap = false;
        }
    }
    
}
