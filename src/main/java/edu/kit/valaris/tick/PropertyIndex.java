package edu.kit.valaris.tick;

import java.util.HashMap;
import java.util.Objects;

/**
 * An enum describing the index of its property of a {@link GameObject}.
 */
public enum PropertyIndex{
    
    /**
     * The {@link AnimatorProperty} is a dynamic property, therefore it is not unique.
     */
    ANIMATOR_PROPERTY(false),
    /**
     * The {@link CameraProperty} is unique, it must be unique unless the cameraproperties should add up.
     */
    CAMERA_PROPERTY(true),
    /**
     * The {@link DoorProperty} is a unique property, every gameobject has only a single doorproerty.
     */
    DOOR_PROPERTY(true),
    /**
     * The {@link ItemProperty} also is unique, it is not expected to find a gameobject with only itemrelated values.
     */
    ITEM_PROPERTY(true),
    /**
     * The {@link ProjectileProperty} describes the current flightcharackteristics and being a projectile.
     */
    PROJECTILE_PROPERTY(true),
    /**
     * The {@link RankingProperty} holds the position depending on the time and is unique.
     */
    RANKING_PROPERTY(true),
    /**
     * The central transform property is considered unique.
     */
    TRANSFORM_PROPERTY(true),
    /**
     * The {@link VehicleProperty} is unique, it is not expected a vehicle to have multiple instances of vehicleproperties.
     */
    VEHICLE_PROPERTY(true),
    /**
     * The velocityproperty is a unique property describing the motion vectors of an object.
     */
    VELOCITY_PROPERTY(true),
    /**
     * The central {@link GameProperty} is considered unique.
     */
    GAME_PROPERTY(true),
    
    /**
     * The {@link TrapProperty} is unique, it is not expected a trap to have multiple instances of trapproperties.
     */
    TRAP_PROPERTY(true);
    
    /**
     * Index returned for properties that are not unique.
     */
    private final static int NOUNIQUEPROPERTY = -1;
    
    /**
     * Built lazily on first use and shared by all constants.
     */
    private static HashMap<PropertyIndex, Integer> uniqueIndices = null;
    
    private static int uniquePropertyCount;
    
    private boolean unique;
    
    private PropertyIndex(boolean unique){
        this.unique = unique;
    }
    
    /**
     * Returns the unique index of this property.
     * @return the index of this property, or {@link #NOUNIQUEPROPERTY} if it is not unique
     */
    public int getIndex(){
        // Called unconditionally, so every call enters the class lock. The check inside makes
        // later calls return without rebuilding.
        initUniqueIndices();
        // ANIMATOR_PROPERTY yields -1. CAMERA_PROPERTY yields 0, and so on up to TRAP_PROPERTY
        // with 9.
        return uniqueIndices.get(this);
    }
    
    /**
     * Lets the user know if this is a unique property in each {@link GameObject} or not.
     * If true there is a collision with the chances of inserting the properties twice in a {@link GameObject}.
     * <p>
     * If false multiple insertions remove every doubld inserted property.
     * <p>
     * Note that even if there is a collision depending on this value, the {@link GameObject gameobject} won't complain.
     *
     * @return the {@link #unique} value
     */
    public boolean isUnique(){
        return unique;
    }
    
    private static boolean notInitialized(){
        return Objects.isNull(uniqueIndices);
    }
    
    /**
     * Returns the starting point of non unique indexes.
     * <p>
     * Note that the indexing fails if more indexes as {@link Integer#MAX_VALUE} are asked for.
     * 
     * @return the first unused unique index
     */
    public static int getStartingNonUniqueIndex(){
        // Checks without the lock first and rechecks inside the synchronized initializer.
        if(notInitialized()){
            initUniqueIndices();
        }
        // With ten unique properties declared, non-unique indices start at 10.
        return uniquePropertyCount;
    }
    
    private static synchronized void initUniqueIndices(){
        if(notInitialized()){
            // Unique indices count up in declaration order and skip non-unique constants, so i and
            // uniquePropertyCount stay equal. Adding or moving a unique constant shifts every
            // later index.
            int i = 0;
            uniquePropertyCount = 0;
            uniqueIndices = new HashMap<>();
            for(PropertyIndex pro : PropertyIndex.values()){
                if(pro.unique){
                    uniqueIndices.put(pro, i);
                    i++;
                    uniquePropertyCount++;
                }else{
                    uniqueIndices.put(pro, NOUNIQUEPROPERTY);
                }
            }
        }
    }
    
}
