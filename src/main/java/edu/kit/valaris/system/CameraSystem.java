package edu.kit.valaris.system;

import com.jme3.math.Vector3f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link CameraSystem} is responsible for setting the position and the
 * direction of every {@link CameraProperty},which has to matching
 * {@link VehicleProperty} with the {@link Action}.PERSPECTIVE. If the
 * perspective action for a {@link VehicleProperty} is not triggered the camera
 * works normal (by following the {@link VehicleProperty}). On setting the
 * normal position and direction back in {@link CameraProperty} the camera is
 * again following the {@link VehicleProperty}
 * 
 *
 */
public class CameraSystem implements GameSystem {
	/**
	 * Tolerance for comparing the float PERSPECTIVE mapping with 1 and with 0.
	 */
	private final float delta = 0.1f;

	private List<CameraProperty> cameraProperties;

	private List<VehicleProperty> vehicleProperties;

	private List<DynamicGameObject> players;

	/**
	 * ArrayList for storing whether camera of player i is inverted or not
	 */
	private List<Boolean> cameraIsInverted;

	private Vector3f cameraRelativeDirection;

	/**
	 * The field initializer runs before the constructor body, so the constructor can mirror this
	 * position.
	 */
	private Vector3f cameraRelativePosition = new Vector3f(
			Config.getFloat(ConfigKey.CAMERA_RELATIVE_POSITION_X),
			Config.getFloat(ConfigKey.CAMERA_RELATIVE_POSITION_Y),
			Config.getFloat(ConfigKey.CAMERA_RELATIVE_POSITION_Z));

	/**
	 * camera position when inverted
	 */
	private Vector3f cameraInvertedPosition;

	/**
	 * camera direction when inverted
	 */
	private Vector3f cameraInvertedDirection = new Vector3f(-1, 0, 0);

	public CameraSystem(List<DynamicGameObject> players) {

		this.players = players;
		cameraProperties = new ArrayList<CameraProperty>();
		vehicleProperties = new ArrayList<VehicleProperty>();
		cameraIsInverted = new ArrayList<Boolean>();

		// One flag per player, in list order. update indexes this list by each player's position
		// in players.
		for (int i = 0; i < players.size(); i++) {
			// camera is normal at the beginning
			cameraIsInverted.add(i, false);
		}

		cameraRelativeDirection = new Vector3f(
				Config.getFloat(ConfigKey.CAMERA_RELATIVE_DIRECTION_X),
				Config.getFloat(ConfigKey.CAMERA_RELATIVE_DIRECTION_Y),
				Config.getFloat(ConfigKey.CAMERA_RELATIVE_DIRECTION_Z));

		// The inverted view mirrors the normal position along x.
		cameraInvertedPosition = new Vector3f(-cameraRelativePosition.x,
				cameraRelativePosition.y, cameraRelativePosition.z);

		// normalizeLocal changes the vector in place and returns it.
		cameraRelativeDirection = cameraRelativeDirection.normalizeLocal();

	}

	/**
	 * sets the camera position and direction of every {@link CameraProperty},
	 * it is connected with
	 * 
	 * @see #CameraSystem(List player) constructor
	 */
	@Override
	public void update() {
		// the properties are collected anew on every update
		cameraProperties.clear();
		// Both lists are rebuilt every update, so index i refers to the i-th player of this pass.
		vehicleProperties.clear();
		int i = 0;
		for (DynamicGameObject player : players) {
			cameraProperties.add(i,
					(CameraProperty) player
							.getProperty(PropertyIndex.CAMERA_PROPERTY
									.getIndex()));
			vehicleProperties
					.add(i,
							(VehicleProperty) player
									.getProperty(PropertyIndex.VEHICLE_PROPERTY
											.getIndex()));

			// A value near 1 selects the inverted view and a value near 0 selects the normal view.
			// Values in between leave the camera unchanged. The flag makes each switch happen only
			// once, on the transition.
			if (Math.abs(vehicleProperties.get(i).getActionMapping(
					Action.PERSPECTIVE) - 1.0f) < delta) {
				if (!cameraIsInverted.get(i)) {
					Vector3f cameraRelativeLeft;
					// Left is the negated cross product of direction and up. For (-1,0,0) ×
					// (0,1,0) = (0,0,-1), so left is (0,0,1).
					cameraRelativeLeft = cameraInvertedDirection
							.cross(Vector3f.UNIT_Y).normalizeLocal()
							.negateLocal();

					cameraProperties.get(i).setPosition(cameraInvertedPosition);
					cameraProperties.get(i)
							.setDirection(cameraInvertedDirection);
					cameraProperties.get(i).setLeft(cameraRelativeLeft);
					cameraIsInverted.set(i, true);
				}

			} else if (Math.abs(vehicleProperties.get(i).getActionMapping(
					Action.PERSPECTIVE)) < delta) {
				if (cameraIsInverted.get(i) == true) {
					Vector3f cameraRelativeLeft;
					cameraRelativeLeft = cameraRelativeDirection
							.cross(Vector3f.UNIT_Y).normalizeLocal()
							.negateLocal();

					cameraProperties.get(i).setPosition(cameraRelativePosition);
					cameraProperties.get(i).setDirection(
							cameraRelativeDirection);
					cameraProperties.get(i).setLeft(cameraRelativeLeft);
					cameraIsInverted.set(i, false);
				}
			}
			i++;
		}
	}

}
