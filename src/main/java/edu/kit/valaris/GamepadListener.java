/*
 * Turns one player's analog gamepad events into action strengths in a map shared with the input
 * handler. onAnalog drops an event if the player is disabled or its strength is at or below the
 * threshold; otherwise it stores value divided by frame time under the matching Action and raises
 * a flag for the four driving actions. Each update, the input handler zeroes any driving action
 * that neither this listener nor the keyboard listener flagged, then clears the flags, so a held
 * axis must fire every frame to stay non-zero.
 */
package edu.kit.valaris;

import com.jme3.app.state.AppState;
import com.jme3.input.controls.AnalogListener;

import edu.kit.valaris.tick.Action;

import java.util.EnumMap;
import java.util.List;

public class GamepadListener implements AnalogListener {

	/**
	 * Set by onAnalog and cleared by the input handler's update each frame.
	 */
	private boolean rightController, leftController, accelerateController, brakeController;
	private static final float AXIS_VALUE_THRESHOLD = 0.1f;

	/**
	 * Same EnumMap the input handler keeps for this player, so writes here reach the vehicle
	 * property when it copies the map.
	 */
	private EnumMap<Action, Float> actionMappings;

	private int playerIndex;

	private AppState inputHandler;

	/**
	 * Indexed by player; a true entry makes onAnalog ignore every event for this player.
	 */
	private List<Boolean> areMappingsDisabled;

	/**
	 * Creates a new GamepadListener that reacts to user input and writes that in
	 * the given actionMapping.
	 * 
	 * @param actionMappings a mapping of actions to the strength of the user input
	 * @param playerIndex index of the player this listener belongs to
	 * @param inputHandler the input handler that created this listener
	 * @param areMappingsDisabled per-player flags telling whether input is ignored
	 */
	public GamepadListener(EnumMap<Action, Float> actionMappings, int playerIndex, AppState inputHandler,
			List<Boolean> areMappingsDisabled) {
		this.actionMappings = actionMappings;
		this.playerIndex = playerIndex;
		this.areMappingsDisabled = areMappingsDisabled;
		this.inputHandler = inputHandler;

		accelerateController = false;
		brakeController = false;
		leftController = false;
		rightController = false;
	}


	@Override
	public void onAnalog(String name, float value, float tpf) {

		// Dividing by tpf gives a per-second strength: value 0.004 at tpf 0.016 yields 0.25 and is
		// stored, while 0.001 yields 0.0625 and is dropped.
		if (!areMappingsDisabled.get(playerIndex) && (value / tpf > AXIS_VALUE_THRESHOLD)) {
			if (name.equals("Right_G" + playerIndex)) {

				actionMappings.put(Action.RIGHT, value / tpf);
				rightController = true;
			}
			if (name.equals("Left_G" + playerIndex)) {

				actionMappings.put(Action.LEFT, value / tpf);
				leftController = true;
			}
			if (name.equals("Brake_G" + playerIndex)) {

				actionMappings.put(Action.BRAKE, value / tpf);
				brakeController = true;
			}
			if (name.equals("Accelerate_G" + playerIndex)) {

				actionMappings.put(Action.ACCELERATE, value / tpf);
				accelerateController = true;
			}
			// These actions raise no flag, so the per-frame reset never zeroes them.
			if (name.equals("Use_G" + playerIndex)) {
				actionMappings.put(Action.ACTIVATE_ITEM, value / tpf);
			}
			if (name.equals("Steal_G" + playerIndex)) {
				actionMappings.put(Action.STEAL_ENERGY, value / tpf);
			}
			if (name.equals("Perspective_G" + playerIndex)) {
				actionMappings.put(Action.PERSPECTIVE, value / tpf);
			}
		}
	}

	public boolean getRightController() {
		return this.rightController;
	}

	public boolean getLeftController() {
		return this.leftController;
	}

	public boolean getAccelerateController() {
		return this.accelerateController;
	}

	public boolean getBrakeController() {
		return this.brakeController;
	}

	public void setRightController(boolean rightController) {
		this.rightController = rightController;
	}

	public void setLeftController(boolean leftController) {
		this.leftController = leftController;
	}

	public void setAccelerateController(boolean accelerateController) {
		this.accelerateController = accelerateController;
	}

	public void setBrakeController(boolean brakeController) {
		this.brakeController = brakeController;
	}

	public int getPlayerIndex(){
		return this.playerIndex;
	}

}
