package edu.kit.valaris.system;

import com.jme3.system.NanoTimer;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.util.VehicleSniffer;

import java.util.LinkedList;
import java.util.List;

/**
 * This Class updates the energy
 * <p>
 * For each vechiles energy it will update the energy property of the vehicle.
 * It will also check if energy was stolen or lost.
 */
public class EnergySystem implements GameSystem {
    private NanoTimer nanoTimer;
    /**
     * All limits and quantities are read from Config once, when this system is constructed; config
     * changes after that are not seen.
     */
    private final int energyLimit = Config.getInt(ConfigKey.GAMELOGIC_ENERGY_MAX);
    private final double range =Config.getFloat(ConfigKey.GAMELOGIC_ENERGY_STEAL_RANGE);
    private final int energyStealQty = Config.getInt(ConfigKey.GAMELOGIC_ENERGY_STEAL_QUANTITY);
    private final float energyStolenCooldown = Config.getFloat(ConfigKey.GAMELOGIC_ENERGY_STOLEN_COOLDOWN);
    private final float energyStealCooldown = Config.getFloat(ConfigKey.GAMELOGIC_ENERGY_STEAL_COOLDOWN);
    private final int energyAtCheckpoint = Config.getInt(ConfigKey.GAMELOGIC_ENERGY_AT_CHECKPOINT);
    private final int energyFactor = Config.getInt(ConfigKey.GAMELOGIC_ENERGY_CHECKPOINT_FACTOR);
    private final int energyloss = Config.getInt(ConfigKey.GAMELOGIC_ENERGY_LOSS_MISSILE);
    /**
     * Tolerance for treating an action mapping as 1, e.g. 0.95 counts as pressed but 0.85 does
     * not.
     */
    private final float delta = 0.1f;
    private List<DynamicGameObject> vehicleList;

    /**
     * Creates a new Energy System
     *
     * @param vehicles a list of the current vehicles
     */
    public EnergySystem(List<DynamicGameObject> vehicles) {
        // Copies the list, so vehicles added to or removed from the caller's list later are not
        // processed.
        vehicleList = new LinkedList<>(vehicles);
        // Cooldown timestamps are compared with this timer's seconds, so they count from the
        // moment this system was created.
        nanoTimer = new NanoTimer();
    }

    /**
     * @see GameSystem#update
     */
    @Override
    public void update() {
        // search the vehicleList for an attacker
        for (int i = 0; i < vehicleList.size(); i++) {
            DynamicGameObject vehicle = vehicleList.get(i);
            VehicleProperty vehicleProperty = (VehicleProperty) vehicle.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();

            // check for an attacker that tries to steal energy
            if (Math.abs(vehicleProperty.getActionMapping(Action.STEAL_ENERGY)-1) < delta
                    && vehicleProperty.getEnergyTheftTimestamp() < nanoTimer.getTimeInSeconds()) {
                // Runs only when the attacker's own theft cooldown has passed. Without a target in
                // range, no cooldown is set.
                stealEnergy(vehicle);
            }
            // affect this vehicle by energy loss
            if (Math.abs(vehicleProperty.getActionMapping(Action.LOST_ENERGY)-1) < delta) {
                // Energy is lost on every update for as long as the LOST_ENERGY mapping stays near
                // 1.
                loseEnergy(vehicle);
            }
        }
    }

    /**
     * This Method steals energy from other Vehicles in his radius
     *
     * @param vehicle the vehicle trying to steal energy
     */
    private void stealEnergy(DynamicGameObject vehicle) {
        // target for energy theft found?
        DynamicGameObject target = VehicleSniffer.checkForTarget(vehicleList, vehicle, range);
        if(target != null){
            VehicleProperty targetProperty = (VehicleProperty) target.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();
            VehicleProperty attackingVehicleProperty = (VehicleProperty) vehicle.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();
            // if victim's stolen cooldown has expired and it is not immune
            if(targetProperty.getEnergyStolenTimestamp() < this.nanoTimer.getTimeInSeconds() && !targetProperty.getIsImmune()){
                // Worked example with steal quantity 10: a target with 4 loses 4 and the attacker
                // gains 4. If the attacker is 2 below the limit, it gains only 2 while the target
                // still loses the full amount.
                int stolenValue = energyStealQty;
                int addedValue = energyStealQty;
                // energy quantity to steal lower than target's energyLevel?
                if(targetProperty.getEnergyLevel() < energyStealQty){
                    // victim loses all it has
                    stolenValue = targetProperty.getEnergyLevel();
                    addedValue = stolenValue;
                }
                // check if attacker would gain more energy than allowed
                if(attackingVehicleProperty.getEnergyLevel()+addedValue > this.energyLimit){
                    // adjust addedValue so the attacker does not get more energy that his energyLevel would exceed energyLimit
                    addedValue = this.energyLimit - attackingVehicleProperty.getEnergyLevel();
                }
                // adjust energyLevels before updating properties
                try{
                    // If the target's setter throws, the attacker's level is not changed either.
                    targetProperty.setEnergyLevel(targetProperty.getEnergyLevel() - stolenValue);
                    attackingVehicleProperty.setEnergyLevel(attackingVehicleProperty.getEnergyLevel() + addedValue);
                }catch (IllegalArgumentException e){
                    System.out.println("energy level is out of bounds");
                }
                // adjust timestamps
                targetProperty.setEnergyStolenTimestamp(this.energyStolenCooldown + this.nanoTimer.getTimeInSeconds());
                attackingVehicleProperty.setEnergyTheftTimestamp(this.energyStealCooldown + this.nanoTimer.getTimeInSeconds());

                try{
                    // update vehicle properties in ticker
                    TickerController.getInstance().swapProperty(vehicle, PropertyIndex.VEHICLE_PROPERTY, attackingVehicleProperty);
                    TickerController.getInstance().swapProperty(target,PropertyIndex.VEHICLE_PROPERTY,targetProperty);
                }
                catch (PropertyException e) {
                    System.out.println("energy level is out of bounds");
                }
            }
        }
    }

    /**
     * This Method takes energy of a vehicles hit by a missile
     *
     * @param vehicle the vehicle losing energy
     */
    private void loseEnergy(DynamicGameObject vehicle) {
        VehicleProperty vehicleProperty = (VehicleProperty) vehicle.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();
        // Worked example: level 5 with a loss of 20 is clamped to 0.
        int newEnergylevel = vehicleProperty.getEnergyLevel() - this.energyloss;
        // if this vehicle has 0 energy anyway
        if (newEnergylevel < 0) {
            newEnergylevel = 0;
        }
        try{
            // update EnergyLevel
            vehicleProperty.setEnergyLevel(newEnergylevel);
        }catch (IllegalArgumentException e){
            System.out.println("energy level is out of bounds");
        }
        // update vehicle property
        try {
            TickerController.getInstance().swapProperty(vehicle, PropertyIndex.VEHICLE_PROPERTY, vehicleProperty);
        } catch (PropertyException e) {
            System.out.println("Property exception occured");
        }
    }



    /**
     * This Method rewards energy if a checkpoints is reached
     *
     * @param vehicle the vehicle that reached the checkpoint
     * @param first the vehicle in first place
     */
     protected void rewardEnergy(DynamicGameObject vehicle,DynamicGameObject first){
        // Not called from update; callers decide when a checkpoint is reached.
        VehicleProperty vehicleProperty = (VehicleProperty) vehicle.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();
        // calculate the energyBonus
        int distanceToFirst = VehicleSniffer.checkApproximativeDistance(vehicle,first);
        // Worked example: 10 at checkpoint, factor 2 and distance 3 give +16. The result is capped
        // at the limit only from above.
        int newEnergylevel = vehicleProperty.getEnergyLevel() + this.energyAtCheckpoint + this.energyFactor * distanceToFirst;
        // if the endEnergyLevel would get bigger than the energyLimit
        if (newEnergylevel > this.energyLimit) {
            newEnergylevel = this.energyLimit;
        }
        try{
            // update EnergyLevel
            vehicleProperty.setEnergyLevel(newEnergylevel);
        }catch (IllegalArgumentException e){

        }
        // update vehicle property
        try {
            TickerController.getInstance().swapProperty(vehicle, PropertyIndex.VEHICLE_PROPERTY, vehicleProperty);
        } catch (PropertyException e) {
            System.out.println("Property exception occured when swapping the vehicle property to reward energy");
        }
    }
}
