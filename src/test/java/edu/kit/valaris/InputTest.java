/*
 * Starts Main once for four players with a gamepad and a controls file that maps accelerate to T
 * and gives left a name that is no key, then feeds key and axis events through TestContext's
 * queues and polls what each player's vehicle property or camera shows. All three tests share the
 * one running app, so each test releases what it pressed and zeroes what it moved, leaving no held
 * input for the next. Players are found by camera viewport: viewport 0 is player 1 and viewport 3
 * is the last player, who gets the gamepad.
 */
package edu.kit.valaris;

import static edu.kit.valaris.TestContext.player;
import static edu.kit.valaris.TestContext.press;
import static edu.kit.valaris.TestContext.release;
import static edu.kit.valaris.TestContext.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme3.input.KeyInput;

import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 3, 4 and 6: four players with their own keys, a gamepad for the last player, the look-back
 * key, through Main's own wiring.
 */
class InputTest {

    private static Main app;

    @BeforeAll
    static void start() throws Exception {
        // This must be set before startMain, which reads it to turn joysticks on and to hand the
        // InputManager a test gamepad; with it null no joystick exists.
        TestContext.joystickName = "Wireless Controller";
        app = TestContext.startMain(4, "key_accelerate=KEY_T\nkey_left=KEY_NOPE\n");
    }

    @AfterAll
    static void stop() {
        app.stop();
    }

    /**
     * Reads the value the input handling wrote for an action on that player's cart: 1 while its
     * key is held, 0 once released, and the axis size for the gamepad.
     */
    private static float mapping(int viewPort, Action action) {
        return ((VehicleProperty) player(viewPort).getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()))
                .getActionMapping(action);
    }

    /**
     * The camera of player 1, the cart with viewport 0.
     */
    private static CameraProperty camera() {
        return (CameraProperty) player(0).getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex());
    }

    @Test
    void eachPlayerHasOwnKeysAndFiveAreRefused() throws Exception {
        press(KeyInput.KEY_NUMPAD8);
        // Events reach the InputManager only in the next frame, so the test polls for up to two
        // seconds instead of asserting at once.
        waitFor(() -> mapping(1, Action.ACCELERATE) == 1, 2000);
        assertEquals(0, mapping(0, Action.ACCELERATE));
        release(KeyInput.KEY_NUMPAD8);
        // Waiting for the release to land keeps a held key from leaking into the next check.
        waitFor(() -> mapping(1, Action.ACCELERATE) == 0, 2000);

        // Player 1's keys come from controls.properties; an unknown name falls back to the default.
        press(KeyInput.KEY_T);
        waitFor(() -> mapping(0, Action.ACCELERATE) == 1, 2000);
        release(KeyInput.KEY_T);
        press(KeyInput.KEY_A);
        waitFor(() -> mapping(0, Action.LEFT) == 1, 2000);
        assertEquals(0, mapping(1, Action.LEFT));
        release(KeyInput.KEY_A);

        // Players 3 and 4 share no key.
        press(KeyInput.KEY_I);
        waitFor(() -> mapping(2, Action.ACCELERATE) == 1, 2000);
        assertEquals(0, mapping(3, Action.STEAL_ENERGY));
        release(KeyInput.KEY_I);
        press(KeyInput.KEY_P);
        waitFor(() -> mapping(2, Action.ACTIVATE_ITEM) == 1, 2000);
        assertEquals(0, mapping(3, Action.ACTIVATE_ITEM));
        release(KeyInput.KEY_P);

        // One object five times over is enough, since the count is what is refused.
        InputHandler five = new InputHandler(Collections.nCopies(5, new DynamicGameObject(DynamicGameObjectType.VEHICLE)));
        // initialize runs on the app's thread through enqueue, so its exception comes back wrapped
        // in an ExecutionException from get, with the original as its cause.
        ExecutionException e = assertThrows(ExecutionException.class, () -> app.enqueue(() -> {
            five.initialize(app);
            return null;
        }).get());
        assertEquals("Playercount is greater than 4.", e.getCause().getMessage());
    }

    @Test
    void aControllerDrivesTheLastPlayer() throws Exception {
        // The accelerate axis is "z" in controls.properties; its negative side accelerates.
        TestContext.AXES.add(Map.entry("z", -0.8f));
        // A push of -0.8 on z gives an accelerate value of 0.8, compared with a 0.01 tolerance
        // because it is a float.
        waitFor(() -> Math.abs(mapping(3, Action.ACCELERATE) - 0.8f) < 0.01f, 2000);
        assertEquals(0, mapping(0, Action.ACCELERATE));
        // Setting the axis back to 0 clears the value again.
        TestContext.AXES.add(Map.entry("z", 0f));
        waitFor(() -> mapping(3, Action.ACCELERATE) == 0, 2000);
    }

    @Test
    void theLookBackKeyTurnsTheCameraAndBack() throws Exception {
        // At the start the camera looks along +x, the way the straight test track runs.
        assertTrue(camera().getDirection().x > 0);
        float behind = camera().getPosition().x;
        press(KeyInput.KEY_R);
        waitFor(() -> camera().getDirection().x < 0, 2000);
        // Holding R mirrors the camera along x: a camera at x = -5 behind the cart moves to x = 5
        // and looks back.
        assertEquals(-behind, camera().getPosition().x);
        release(KeyInput.KEY_R);
        waitFor(() -> camera().getDirection().x > 0, 2000);
        // Releasing R restores the exact earlier position.
        assertEquals(behind, camera().getPosition().x);
    }
}
