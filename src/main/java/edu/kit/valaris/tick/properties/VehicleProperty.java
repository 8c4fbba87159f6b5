package edu.kit.valaris.tick.properties;

import com.jme3.math.ColorRGBA;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.tick.Action;

import java.util.EnumMap;

/**
 * The state of a vehicle: energy, the cooldown timestamps of energy theft, the input of its driver
 * (player or AI) as action mappings, its colour and whether a shield makes it immune.
 */
public class VehicleProperty implements IProperty {
    private int energyLevel;
    private float energyTheftTimestamp;
    private float energyStolenTimestamp;
    private EnumMap<Action, Float> actionMappings;
    private ColorRGBA color;
    private boolean isImmune;

    /**
     * Creates a vehicle property.
     *
     * @param energyLevel the energy, 0 to gamelogic_energy_max
     * @param energyTheftTimestamp the time before which the vehicle may not steal again
     * @param energyStolenTimestamp the time before which nobody may steal from the vehicle
     * @param actionMappings the strength of each action, 0 for an action with no entry
     * @param color the colour of the vehicle
     * @param isImmune whether a shield protects the vehicle
     */
    public VehicleProperty(int energyLevel, float energyTheftTimestamp, float energyStolenTimestamp,
                           EnumMap<Action, Float> actionMappings, ColorRGBA color, boolean isImmune) {
        this.energyLevel = energyLevel;
        this.energyTheftTimestamp = energyTheftTimestamp;
        this.energyStolenTimestamp = energyStolenTimestamp;
        this.actionMappings = actionMappings;
        this.color = color;
        this.isImmune = isImmune;
    }

    /**
     * @param action the action
     * @return its strength, 0 if the action has no entry
     */
    public float getActionMapping(Action action) {
        return actionMappings.getOrDefault(action, 0f);
    }

    /**
     * @param action the action
     * @param value its strength
     */
    public void setActionMapping(Action action, float value) {
        actionMappings.put(action, value);
    }

    /**
     * @return the strength of each action
     */
    public EnumMap<Action, Float> getActionMappings() {
        return actionMappings;
    }

    /**
     * @param actionMappings the strength of each action
     */
    public void setActionMappings(EnumMap<Action, Float> actionMappings) {
        this.actionMappings = actionMappings;
    }

    /**
     * @return the energy
     */
    public int getEnergyLevel() {
        return energyLevel;
    }

    /**
     * @param energyLevel the energy
     * @throws IllegalArgumentException if the energy is below 0 or above gamelogic_energy_max
     */
    public void setEnergyLevel(int energyLevel) {
        if (energyLevel < 0 || energyLevel > Config.getInt(ConfigKey.GAMELOGIC_ENERGY_MAX)) {
            throw new IllegalArgumentException("Energy level " + energyLevel + " is out of bounds.");
        }
        this.energyLevel = energyLevel;
    }

    /**
     * @return the time before which the vehicle may not steal again
     */
    public float getEnergyTheftTimestamp() {
        return energyTheftTimestamp;
    }

    /**
     * @param energyTheftTimestamp the time before which the vehicle may not steal again
     */
    public void setEnergyTheftTimestamp(float energyTheftTimestamp) {
        this.energyTheftTimestamp = energyTheftTimestamp;
    }

    /**
     * @return the time before which nobody may steal from the vehicle
     */
    public float getEnergyStolenTimestamp() {
        return energyStolenTimestamp;
    }

    /**
     * @param energyStolenTimestamp the time before which nobody may steal from the vehicle
     */
    public void setEnergyStolenTimestamp(float energyStolenTimestamp) {
        this.energyStolenTimestamp = energyStolenTimestamp;
    }

    /**
     * @return whether a shield protects the vehicle
     */
    public boolean getIsImmune() {
        return isImmune;
    }

    /**
     * @param isImmune whether a shield protects the vehicle
     */
    public void setIsImmune(boolean isImmune) {
        this.isImmune = isImmune;
    }

    /**
     * @return the colour of the vehicle
     */
    public ColorRGBA getColor() {
        return color;
    }

    @Override
    public VehicleProperty deepCopy() {
        return new VehicleProperty(energyLevel, energyTheftTimestamp, energyStolenTimestamp,
                actionMappings.clone(), color.clone(), isImmune);
    }

    @Override
    public boolean canSync(IProperty property) {
        return property instanceof VehicleProperty;
    }

    @Override
    public void sync(IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("The property to sync with may not be null.");
        }

        if (canSync(property)) {
            var other = (VehicleProperty) property;
            energyLevel = other.energyLevel;
            energyTheftTimestamp = other.energyTheftTimestamp;
            energyStolenTimestamp = other.energyStolenTimestamp;
            actionMappings = other.actionMappings.clone();
            color = other.color.clone();
            isImmune = other.isImmune;
        } else throw new IllegalStateException("Cannot sync with the given property.");
    }
}
