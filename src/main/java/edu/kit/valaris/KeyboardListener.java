package edu.kit.valaris;

import com.jme3.app.state.AppState;
import com.jme3.input.controls.ActionListener;

import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.TickEvent;
import edu.kit.valaris.tick.Ticker;

import java.util.EnumMap;
import java.util.List;

/**
 * Listens for actions of the keyboard to trigger the corresponding events.
 * Abstraction of keyboard to bypass problems with analog input of keyboards.
 */
public class KeyboardListener implements ActionListener {

    private boolean accelerateKeyboard; //Tracks if accelerate is pressed to bypass the keyboard's analog trigger system.
    private boolean brakeKeyboard; //Tracks if brake is pressed to bypass the keyboard's analog trigger system.
    private boolean rightKeyboard; //Tracks if right is pressed to bypass the keyboard's analog trigger system.
    private boolean leftKeyboard; //Tracks if left is pressed to bypass the keyboard's analog trigger system.
    private List<Boolean> areMappingsDisabled;
    private EnumMap<Action, Float> actionMappings;
    private int playerIndex;
    private AppState inputHandler;

    /**
     * Constructor for the Keyboard listener.
     * Initializes the relevant values (usually false at the beginning).
     * @param actionMappings holds the relevant values for the game-actions.
     * @param playerIndex the index of the controller.
     * @param inputHandler works as a handler and is used for various functions.
     * @param areMappingsDisabled used to keep track if the mappings are enabled or not.
     */
    public KeyboardListener(EnumMap<Action, Float> actionMappings, int playerIndex, AppState inputHandler,
                            List<Boolean> areMappingsDisabled) {
        this.actionMappings = actionMappings;
        this.playerIndex = playerIndex;
        this.inputHandler = inputHandler;
        this.areMappingsDisabled = areMappingsDisabled;
        accelerateKeyboard = false;
        brakeKeyboard = false;
        rightKeyboard = false;
        leftKeyboard = false;
    }

    /**
     * Listens for actions and stores the current values into various attributes. If the action is accelerate, brake, right
     * or left the corresponding key state is tracked as well.
     * @param name the action's name for the listener to check with.
     * @param keyPressed if true, then the action was pressed.
     * @param tpf time between two frames.
     */
    public void onAction(String name, boolean keyPressed, float tpf) {
        // All input is dropped while this player's entry in the shared list is true. The list is
        // indexed by playerIndex, so it must hold at least playerIndex + 1 entries, or get throws
        // IndexOutOfBoundsException.
        if (!areMappingsDisabled.get(playerIndex)) {
            // Mapping names end with the player index. For playerIndex 1 only "Use1" matches here,
            // so keys mapped for other players fall through every check.
            if (name.equals("Use" + playerIndex)) {
                actionMappings.put(Action.ACTIVATE_ITEM, (keyPressed ? 1.0f : 0.0f));
            }

            if (name.equals("Steal" + playerIndex)) {
                actionMappings.put(Action.STEAL_ENERGY, (keyPressed ? 1.0f : 0.0f));
            }

            if (name.equals("Perspective" + playerIndex)) {
                actionMappings.put(Action.PERSPECTIVE, (keyPressed ? 1.0f : 0.0f));
            }

            // Besides storing 1 or 0 in the mapping, the raw key state is kept so the getters
            // report it separately from the mapping value.
            if (name.equals("Accelerate" + playerIndex)) {
                actionMappings.put(Action.ACCELERATE, (keyPressed ? 1.0f : 0.0f));
                accelerateKeyboard = keyPressed;
            }

            if (name.equals("Brake" + playerIndex)) {
                actionMappings.put(Action.BRAKE, (keyPressed ? 1.0f : 0.0f));
                brakeKeyboard = keyPressed;
            }

            if (name.equals("Right" + playerIndex)) {
                actionMappings.put(Action.RIGHT, (keyPressed ? 1.0f : 0.0f));
                rightKeyboard = keyPressed;
            }

            if (name.equals("Left" + playerIndex)) {
                actionMappings.put(Action.LEFT, (keyPressed ? 1.0f : 0.0f));
                leftKeyboard = keyPressed;
            }

            // "Pause" has no player suffix, so every enabled listener reacts to it. Only the press
            // fires; the release is ignored.
            if (name.equals("Pause") && keyPressed) {
                System.out.println("paused");
                // The event is added to the simulation buffer before the swap so that it travels
                // with the tick being handed over.
                TickEvent pauseEvent = new TickEvent("pause", null);

                //Store the event in the simulation buffer of the ticker
                Ticker.getInstance().getSimulationBuffer().addEvent(pauseEvent);
                //Tell the ticker that the tick has been completed and the next has to be prepared.
                Ticker.getInstance().swapSimulationTick();
                // The handler passed in must be an InputHandler here, otherwise the cast throws
                // ClassCastException.
                if (DebuggingEvents.isMinimalGrafik()) {
                    ((InputHandler) inputHandler).executePause();
                }
            }
        }
    }

    /**
     * @return the current value of the accelerate-key.
     */
    public boolean getAccelerateKeyboard() {
        return accelerateKeyboard;
    }

    /**
     * @return the current value of the brake-key.
     */
    public boolean getBrakeKeyboard() {
        return brakeKeyboard;
    }

    /**
     * @return the current value of the right-key.
     */
    public boolean getRightKeyboard() {
        return rightKeyboard;
    }

    /**
     * @return the current value of the left-key.
     */
    public boolean getLeftKeyboard() {
        return leftKeyboard;
    }
}
