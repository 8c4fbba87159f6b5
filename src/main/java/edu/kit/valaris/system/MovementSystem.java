package edu.kit.valaris.system;

import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.thread.PhysicsThread;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Tick;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.tick.properties.ProjectileProperty;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.tick.properties.VelocityProperty;
import edu.kit.valaris.util.DynamicGameObjectFilter;
import edu.kit.valaris.util.VehicleSniffer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

/**
 * This system handles the steering of all vehicles.
 *
 */
public class MovementSystem implements GameSystem {

	
	private static final float 		STANDING			=  0;	
	private static final float 		NOANGULAR			=  0;
	private static final float 		SEGMENTLINE			=  0;
	private static final float 		DELTATIMEFACTOR		=  0.000001f;
	private static final Vector2f 	DIRECTIONTEMPLATE	= new Vector2f(1, 0);
	private static final Vector2f 	WIDTHTEMPLATE		= new Vector2f(0, 1);
	private static final boolean 	CLOCKWISE			=  true;
	private static final float 		ACCURACYFACTOR		=  1000;
	private static final float 		NORESETTOLAST		=  0.0001f;
	private static final float 		RETURN_SPEED_FACTOR	=  0.25f;
	private static final float 		LOG_FACTOR			=  3.5f;

	private PhysicsThread 				thread;
	private Ticker 						ticker;
	private TickerController 			controller;
	private float 						deltatime;
	private IMapBody 					map;
	private HashMap<DynamicGameObject,	Float> lastAccelerate;
	private HashMap<DynamicGameObject,	Integer> lastCheckpoint;
	private DynamicGameObjectFilter		filter;

	private float energy_f;
	private float baseMaxSpeed;
	private float acceleration_f;
	private float accelerationBack_f;
	private float break_f;
	private float breakFor_f;
	private float steering_f;
	private float angle_f;
	private float rollingReduction;
	private float noSteeringTolerance;
	private float rotation_f;
	private float maxAngularMomentum;
	private float momentumAngleAlignment;
	private int missileRange;
	private float missileSpeed;
	private int vehicleCount;

	/**
	 * The constructor sets all fields for further computation.
	 * 
	 * @param thread
	 *            The calling thread for getting Meta information over the
	 *            current task.
	 * @param map
	 *            The representation of the map the vehicles use.
	 */
	public MovementSystem(PhysicsThread thread, IMapBody map) {
		this.thread = thread;
		this.map = map;
		this.ticker = Ticker.getInstance();
		this.controller = TickerController.getInstance();
		this.deltatime = STANDING;
		this.lastAccelerate = new HashMap<>();
		this.lastCheckpoint = new HashMap<>();
		filter = new DynamicGameObjectFilter(map.getRoad());
		readConfig();
	}

	
	/**
	 * Reads all important factors, constants and other physical information
	 * from the Config class.
	 */
	private void readConfig(){
		energy_f = Config.getFloat(ConfigKey.PHYSICS_ENERGY_FACTOR);
		baseMaxSpeed = Config.getFloat(ConfigKey.PHYSICS_MAX_BASE_SPEED);
		acceleration_f = Config.getFloat(ConfigKey.PHYSICS_ACCELERATION_FACTOR);
		accelerationBack_f = Config.getFloat(ConfigKey.PHYSICS_ACCELERATION_BACK_FACTOR);
		break_f = Config.getFloat(ConfigKey.PHYSICS_BREAK_FACTOR);
		breakFor_f = Config.getFloat(ConfigKey.PHYSICS_BREAK_FORWARD_FACTOR);
		steering_f = Config.getFloat(ConfigKey.PHYSICS_STEERING_FACTOR);
		angle_f = Config.getFloat(ConfigKey.PHYSICS_ANGLE_FACTOR);
		rollingReduction = Config.getFloat(ConfigKey.PHYSICS_ROLLING_REDUCTION_FACTOR);
		noSteeringTolerance = Config.getFloat(ConfigKey.PHYSICS_NO_STEERING_TOLERANCE);
		rotation_f = Config.getFloat(ConfigKey.PHYSICS_ROTATION_FACTOR);
		maxAngularMomentum = Config.getFloat(ConfigKey.PHYSICS_MAX_ANGULAR_MOMENTUM);
		momentumAngleAlignment = Config.getFloat(ConfigKey.PHYSICS_ANGULAR_MOMENTUM_ALIGNMENT);
		missileRange = Config.getInt(ConfigKey.PHYSICS_MISSILE_RANGE);
		missileSpeed = Config.getFloat(ConfigKey.PHYSICS_MISSILE_SPEED);
		// Counted once at construction, so vehicles added later are not included in the ranking
		// offset.
		vehicleCount = filter.getOnly(ticker.getSimulationBuffer().
								getDynamicGameObjects(true), DynamicGameObjectType.VEHICLE).size();
	}
	
	
	/**
	 * Updates all dynamic objects in the current simulation Tick.
	 */
	@Override
	public void update() {
		// Converts microseconds to seconds, e.g. 20000 µs gives 0.02.
		deltatime = DELTATIMEFACTOR * thread.getCurrentMicros();
		Tick current = ticker.getSimulationBuffer();
		for (DynamicGameObject dgo : current.getDynamicGameObjects(true)) {
			if (isMovingDynamicGameObject(dgo)){
				updateDynamicGameObject(dgo);
			}
		}
		
	}

	
	/**
	 * Is tested, whether a investigate dynamic Game object is
	 * a moving object.
	 * 
	 * @param dgo The object to test.
	 * @return True, if isn't null, has a Transform property and has a
	 *         velocity or a projectile property. False otherwise.
	 */
	private boolean isMovingDynamicGameObject(DynamicGameObject dgo){
		if (dgo == null) {
			return false;
		} else {
			return dgo.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())
					&& (dgo.hasProperty(PropertyIndex.VELOCITY_PROPERTY
							.getIndex()) || dgo
							.hasProperty(PropertyIndex.PROJECTILE_PROPERTY
									.getIndex()));
		}
	}
	
	
	/**
	 * Update a dynamicGameObject.
	 * 
	 * @param dgo
	 *            The dynamic object that should be updated.
	 */
	private void updateDynamicGameObject(DynamicGameObject dgo) {
		switch (dgo.getType()) {
		case VEHICLE:
			updateVehicle(dgo);
			break;
		case HOMING_MISSILE:
			updateHomingMissile(dgo);
			break;
		case GRAVITATION_TRAP:
		case ITEM_BOX:
		case DUMMY:
			break;
		default:
			// Every DynamicGameObjectType must be listed here, or the update throws.
			throw new IllegalStateException("Invalid DynamicGameObjectType");
		}
	}

	
	/**
	 * Calculates a diff mapping algorithm for two values.
	 */
	private float calculateDiffMappingFloat(VehicleProperty veh, Action pos,
			Action neg) {
		// Positive minus negative mapping, e.g. accelerate 1 and brake 0.4 give 0.6.
		return (veh.getActionMapping(pos) - veh.getActionMapping(neg));
	}

	
	/**
	 * Moves a vehicle by the driver's interaction. By the help of a vehicle
	 * representation, it is proofed, wether a vehicle is already in a valid
	 * position.
	 */
	private void updateVehicle(DynamicGameObject dgo) {
		// Get a copy of the inserted vehicle
		TransformProperty tpCopy = (TransformProperty) dgo.getProperty(
				PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy();
		VelocityProperty velCopy = (VelocityProperty) dgo.getProperty(
				PropertyIndex.VELOCITY_PROPERTY.getIndex()).deepCopy();
		RankingProperty rankCopy = (RankingProperty) dgo.getProperty(
				PropertyIndex.RANKING_PROPERTY.getIndex()).deepCopy();
		VehicleProperty vehProp = (VehicleProperty) dgo.getProperty(
				PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();
		// The copies are swapped in through the controller, so the tick's original properties are
		// never mutated in place.
		if (Objects.isNull(tpCopy) || Objects.isNull(velCopy)
				|| Objects.isNull(vehProp)) {
			throw new IllegalStateException(
					"Vehicle has to have a Transformation, Velocity and VehicleProperty!");
		}

		// Calculate the maximum and the return speed of the vehicle
		// and calculate the important acceleration factors.
		float currentMaxSpeed = baseMaxSpeed
				+ (vehProp.getEnergyLevel() * energy_f);
		// Reverse is capped at a quarter of forward speed, e.g. a max of 40 gives −10.
		float currentMaxReturnSpeed = -currentMaxSpeed * RETURN_SPEED_FACTOR;
		float accelerationDiff = calculateDiffMappingFloat(vehProp,
				Action.ACCELERATE, Action.BRAKE);
		float lastAccelerationDiff = lastAccelerate.getOrDefault(dgo,
				STANDING);
		// Stored before the early return, so the previous input is remembered even while standing.
		lastAccelerate.put(dgo, accelerationDiff);

		// With no pedal input and no momentum, nothing is swapped and the tick's properties stay
		// unchanged.
		if (accelerationDiff == STANDING && velCopy.getMomentum() == STANDING) {
			velCopy.setAngularMomentum(NOANGULAR);
			return;
		}

		// Calculate and updates the new and old momentum
		float momentum = velCopy.getMomentum();
		// Objects without a camera property are treated as AI.
		boolean ai = !dgo.hasProperty(PropertyIndex.CAMERA_PROPERTY.getIndex());
		momentum = updateMomentum(momentum, accelerationDiff,
				lastAccelerationDiff, currentMaxSpeed, currentMaxReturnSpeed,
				ai);
		velCopy.setMomentum(momentum);

		// Update the new angular momentum
		float steeringDiff = calculateDiffMappingFloat(vehProp, Action.RIGHT,
				Action.LEFT);
		float angularMomentum = velCopy.getAngularMomentum();
		
		if (momentum == STANDING) {
			angularMomentum = NOANGULAR;
		} else {
			angularMomentum = updateAngularMomentum(angularMomentum,
					steeringDiff);
		}
		// The angle change below scales with momentum / currentMaxSpeed. Steering does nothing at
		// rest, has half effect at half speed and turns the other way when reversing.
		// currentMaxSpeed must not be zero.
		velCopy.setAngularMomentum(angularMomentum);

		
		// Calculate the new rotation in the rad format
		float newAngle = tpCopy.getAngle()
				+ (angularMomentum * rotation_f * deltatime * (momentum / currentMaxSpeed));
		
		// If the angle is not into the predefined angle bound, add or reduce a
		// factor of two Pi to to this value.
		if (newAngle > FastMath.PI) {
			// Keeps the angle in [-π, π] with one wrap, e.g. 3.5 becomes 3.5 − 2π ≈ −2.78. A
			// single tick's change must stay below 2π for this to suffice.
			newAngle = -2 * FastMath.PI + newAngle;
		} else if (newAngle < -FastMath.PI) {
			newAngle = 2 * FastMath.PI + newAngle;
		}
		
		// Calculate the delta vector.
		Vector2f movement = DIRECTIONTEMPLATE.clone();
		movement.multLocal(momentum * deltatime);
		movement.rotateAroundOrigin(newAngle, !CLOCKWISE);
		Position newPosition = tpCopy.getPosition().deepCopy();
		newPosition.getOffset().addLocal(movement);

		
		// Test for road around
		
		RankingProperty rpCopy = null;
		// Segment transitions and checkpoint counting happen only while the last checkpoint
		// reached is not the final one (count − 1).
		if (rankCopy.getLastCheckpoint() != map.getRoad().getCheckpointCount()-1 &&
				proofPosition(newPosition, newAngle)) {
			// Count Checkpoints
			
			if (map.getRoad().isCheckpoint(
					map.getRoad().getWithIndex(newPosition.getSegmentIndex())) &&
					lastCheckpoint.getOrDefault(dgo, 0) < newPosition.getSegmentIndex()) {
				
				// Only a checkpoint segment with a higher index than the last one recorded for
				// this object adds a time. The default of 0 means a checkpoint at segment 0 never
				// records.
				lastCheckpoint.put(dgo, newPosition.getSegmentIndex());
				rpCopy = (RankingProperty) dgo.getProperty(
						PropertyIndex.RANKING_PROPERTY.getIndex()).deepCopy();
				rpCopy.addCheckpointTime(getRaceTime());
			}

			// rotate clockwise
			if (tpCopy.getPosition().getSegmentIndex() < newPosition.getSegmentIndex()) {
				RoadModelSegment nowCurrent = map.getRoad().getWithIndex(
						newPosition.getSegmentIndex());
				// The angle is stored relative to the current segment. Entering the next segment
				// subtracts that segment's angle.
				newAngle = newAngle - nowCurrent.getAngle();

			} else if (tpCopy.getPosition().getSegmentIndex() > newPosition.getSegmentIndex()) {
				// Moving back adds the angle of the segment just left (index + 1), reversing the
				// subtraction above.
				RoadModelSegment nowCurrent = map.getRoad().getWithIndex(
						newPosition.getSegmentIndex() + 1);
				newAngle = newAngle + nowCurrent.getAngle();
			}

		}

		tpCopy.setPosition(newPosition);
		tpCopy.setAngle(newAngle);
		tpCopy.setTransform(map.calc3DTransform(newPosition, newAngle));

		// Each property index is swapped at most once per object per tick.
		try {
			
			// Swapping the old property with the new one in the DGO of the
			// current tick.
			controller.swapProperty(dgo, PropertyIndex.TRANSFORM_PROPERTY,
					tpCopy);
			controller.swapProperty(dgo, PropertyIndex.VELOCITY_PROPERTY,
					velCopy);
			if (Objects.nonNull(rpCopy)){
				controller.swapProperty(dgo, PropertyIndex.RANKING_PROPERTY, rpCopy);
			}

		} catch (PropertyException pex) {
			throw new RuntimeException("Set properties should all be unique.");
		}
	}


	/**
	 * Updates the momentum during the steering process and / or by the
	 * diffAccelerate.
	 * 
	 * @param momentum
	 *            The momentum of the current tick.
	 * @param accelerationDiff
	 *            The difference between accelerate value and break value of the
	 *            current tick.
	 * @param lastAccelerationDiff
	 *            The difference between accelerate value and break value of the
	 *            last tick.
	 * @param currentMaxSpeed
	 *            The max speed calculated with the base max speed and the
	 *            current turbo level.
	 * @param currentMaxReturnSpeed
	 *            The return speed while an breaks oder accelerates.
	 * @param ai
	 *            Wether it is an AI or not. AI can change the direction in one
	 *            tick.
	 * @return The new momentum.
	 */
	private float updateMomentum(float momentum, 
								 float accelerationDiff, 
								 float lastAccelerationDiff,
								 float currentMaxSpeed,
								 float currentMaxReturnSpeed, 
								 boolean ai) {		
		// A human-driven vehicle at rest starts moving only when the sign of the pedal difference
		// differs from last tick's. Holding brake until the car stops does not roll it into
		// reverse; the pedal must be released and pressed again. AI vehicles skip this wait.
		if (momentum != STANDING 
				|| Math.signum(accelerationDiff) != Math.signum(lastAccelerationDiff) 
				|| ai) {
			// Coasting reduces the magnitude by rollingReduction per second but never past zero.
			// The direction is kept, e.g. 10 − 5 × 0.02 = 9.9.
			if (accelerationDiff == STANDING) {
				momentum = Math.signum(momentum)
						* Math.max(Math.abs(momentum) - rollingReduction
								* deltatime, STANDING);
			} else if (accelerationDiff > STANDING) {
				if (momentum < STANDING) {
					// Accelerating while reversing brakes at breakFor_f and stops at zero instead
					// of crossing into forward motion in the same tick.
					momentum = Math.min(momentum + breakFor_f * accelerationDiff
							* deltatime, STANDING);
				} else {
					momentum = Math.min(momentum + acceleration_f * accelerationDiff
							* deltatime, currentMaxSpeed);
				}
			} else {
				if (momentum > STANDING) {
					// Braking while moving forward stops at zero; reverse speed builds only from a
					// standstill.
					momentum =  Math.max(momentum + break_f * accelerationDiff
							* deltatime, STANDING);
				} else {
					momentum =  Math.max(momentum + accelerationBack_f * accelerationDiff
							* deltatime, currentMaxReturnSpeed);
				}
			}

		}
		return momentum;
	}

	
	/**
	 * Updates the angular momentum based on the inserted or the absent
	 * steeringDiff angle.
	 * 
	 * @param angularMomentum
	 *            The current angular momentum.
	 * @param steeringDiff
	 *            The difference of the Direction bottoms.
	 * @return The new updated angular momentum
	 */
	private float updateAngularMomentum(float angularMomentum, float steeringDiff) {

		// Above the cap the value only decays by momentumAngleAlignment per second and is not
		// clamped. Steering is added only when its sign differs from the current spin.
		if (Math.abs(angularMomentum) > maxAngularMomentum) {
			// If the angular momentum already overcame the maximum momentum.
			angularMomentum = Math.signum(angularMomentum) * (Math.abs(angularMomentum) - momentumAngleAlignment * deltatime);
			
			// A steering difference of zero has signum 0 and adds nothing here.
			if (Math.signum(angularMomentum) != Math.signum(steeringDiff)){
				angularMomentum += angle_f * steeringDiff * deltatime;
			}
		} else if (Math.abs(steeringDiff) - noSteeringTolerance <= 0) {
			// Ease off the line angle.
			angularMomentum = Math.signum(angularMomentum) * Math.max(0, Math.abs(angularMomentum) - 2 * angle_f * deltatime);
		} else {
			// Steer towards the ideal momentum with a logarithmic step.
			float idealMomentum = steeringDiff * maxAngularMomentum;
			float diffMomentum;
			// signum(0) is 0, so an angular momentum of exactly zero also takes this branch and
			// gets the larger step.
			if (Math.signum(angularMomentum) != Math.signum(idealMomentum)){
				diffMomentum = maxAngularMomentum + Math.abs(idealMomentum);
			} else {
				diffMomentum = Math.abs(angularMomentum)
								+ Math.abs(idealMomentum);
			}
			
			// Normalised distance to the ideal value. Opposite signs give 1 + |steeringDiff|, so
			// at most 2.
			diffMomentum /= maxAngularMomentum;
			
			// The step grows logarithmically with that distance: 2 gives ln(8) ≈ 2.08, 1 gives
			// ln(4.5) ≈ 1.50, 0.5 gives ln(2.75) ≈ 1.01.
			float diffFactor = (float) Math.log(LOG_FACTOR * diffMomentum + 1);
			
			angularMomentum += Math.signum(idealMomentum) * diffFactor * steering_f * deltatime;
			
			
			// Only this branch clamps to ±maxAngularMomentum.
			angularMomentum = setToBoundOrBetween(angularMomentum,
					-maxAngularMomentum, maxAngularMomentum);

		}

		return angularMomentum;
	}

	
	/**
	 * Helper to keep a number in an given interval.
	 *
	 * @param value The value.
	 * @param lowerBound The lower bound.
	 * @param upperBound The upper bound.
	 * @return The value if it is between the two bounds. If not, then the 
	 * 				upper or lower bound.
	 */
	private float setToBoundOrBetween(float value, float lowerBound, float upperBound){
		if(value > upperBound){
			return upperBound;
		}
		if(value < lowerBound){
			return lowerBound;
		}
		
		return value;
	}
	
	
	/**
	 * Proofs the actual position of a vehicle by using a representation of
	 * the vehicle.
	 * 
	 * @param pos
	 *            The new Position.
	 * @param angle
	 *            The new angle in rad.
	 * 
	 * @return True, if an change of the position was necessary. False, if the 
	 * 				position was in a valid state
	 */
	private boolean proofPosition(Position pos, float angle) {
		// Mutates pos in place. A true result means the offset and segment index were rewritten
		// into another segment's frame.
		RoadModelSegment current = map.getRoad().getWithIndex(
				pos.getSegmentIndex());
		Vector2f vehDir = DIRECTIONTEMPLATE.clone();
		// Rotations pass !CLOCKWISE, so positive angles turn counterclockwise.
		vehDir.rotateAroundOrigin(angle, !CLOCKWISE);
		// Test if the offset is lower than zero ( maybe it should be slightly
		// above zero)
		if (pos.getOffset().x + NORESETTOLAST < SEGMENTLINE) {
			// Segment 0 has no predecessor, so a negative offset there stays as it is.
			if (pos.getSegmentIndex() == 0) {
				return false;
			}
			// The position lies before the segment start line, by more than the NORESETTOLAST
			// tolerance, so it is re-expressed relative to the previous segment.
			RoadModelSegment last = map.getRoad().getWithIndex(
					pos.getSegmentIndex() - 1);
			// Calculate the lateral offset
			float offsetY = pos.getOffset().y
					- vehDir.y * (pos.getOffset().x - vehDir.x);
			Vector2f newOffset = pos.getOffset().clone();
			newOffset.addLocal(WIDTHTEMPLATE.mult(offsetY));

			newOffset.rotateAroundOrigin(current.getAngle(), !CLOCKWISE);

			Vector2f center = DIRECTIONTEMPLATE.clone().mult(last.getLength());

			Vector2f offset = WIDTHTEMPLATE.mult(offsetY);
			offset.rotateAroundOrigin(current.getAngle(), !CLOCKWISE);
			newOffset.addLocal(center.subtract(offset));

			pos.setOffset(newOffset);
			pos.setSegmentIndex(last.getSegmentIndex());
			return true;

		} else {
			// Test whether the position crossed into the next segment.
			RoadModelSegment next = map.getRoad().getWithIndex(
					current.getSegmentIndex() + 1);

			// Top side of the road relative to the vehicle.
			Vector2f centerNext = DIRECTIONTEMPLATE.clone();
			centerNext.multLocal(current.getLength());
			Vector2f borderNext = WIDTHTEMPLATE.clone();
			borderNext.rotateAroundOrigin(next.getAngle(), !CLOCKWISE);
			borderNext.multLocal(next.getWidth() / 2);
			borderNext.addLocal(centerNext);

			// Intersection of the driving direction with the next segment line.
			Vector2f crossNext = getCrossVector(pos.getOffset(),
					vehDir.mult(ACCURACYFACTOR), centerNext, borderNext);

			// vehDir is scaled by ACCURACYFACTOR to give a second point on the driving line for the
			// intersection.
			Vector2f newOffset = pos.getOffset().clone();
			newOffset.subtractLocal(crossNext);
			// A change is accepted only if the crossing lies ahead (x > 0), the position is past
			// it, and it falls within half the next segment's width.
			if (newOffset.x > STANDING && crossNext.x > STANDING
					&& Math.abs(crossNext.y) < next.getWidth() / 2) {
				newOffset.rotateAroundOrigin(next.getAngle(), !CLOCKWISE);
				// The lateral offset in the new segment is the distance from the centre line to
				// the crossing, signed by the crossing's side.
				float offsetY = Math.signum(crossNext.y)
						* centerNext.subtract(crossNext).length();
				Vector2f offsetWidth = WIDTHTEMPLATE.mult(offsetY);
				newOffset.addLocal(offsetWidth);
				pos.setOffset(newOffset);
				pos.setSegmentIndex(pos.getSegmentIndex() + 1);
				return true;
			}
		}
		return false;
	}

	
	/**
	 * 
	 * create the crossing of two lines with the formula given below
	 * 
	 * @param p1
	 *            Start of first line.
	 * @param p2
	 *            End of first line.
	 * @param p3
	 *            Start of second line.
	 * @param p4
	 *            End of second line.
	 * @return The intersection point of the two lines.
	 */
	private Vector2f getCrossVector(Vector2f p1, Vector2f p2, Vector2f p3,
			Vector2f p4) {
		// Intersection of the two infinite lines through p1–p2 and p3–p4 via the determinant
		// formula, not of the segments.
		float sx4x3 = p4.x - p3.x;
		float sx2x1 = p2.x - p1.x;
		float sy4y3 = p4.y - p3.y;
		float sy2y1 = p2.y - p1.y;
		float sy3y4 = p3.y - p4.y;
		float sy1y2 = p1.y - p2.y;
		float mx2y1 = p2.x * p1.y;
		float mx1y2 = p1.x * p2.y;
		float mx3y4 = p3.x * p4.y;
		float mx4y3 = p4.x * p3.y;
		float cXNom = sx4x3 * (mx2y1 - mx1y2) - sx2x1 * (mx4y3 - mx3y4);
		float cYNom = sy1y2 * (mx4y3 - mx3y4) - sy3y4 * (mx2y1 - mx1y2);
		// Parallel lines give a zero denominator. Float division then yields Infinity or NaN
		// rather than an exception.
		float denom = sy4y3 * sx2x1 - sy2y1 * sx4x3;
		return new Vector2f((cXNom / denom), (cYNom / denom));
	}
	
	
	/**
	 * Update the rankings of all vehicles.
	 */
	public void updateVehicleRanking(){
		LinkedList<DynamicGameObject> vehicles = 
						filter.getRacingVehicles(
								ticker.getSimulationBuffer().getDynamicGameObjects(true), 
								map.getRoad().getCheckpointCount());
		LinkedList<DynamicGameObject> sorted = DynamicGameObjectFilter
												.sortByPosition(vehicles);
		int rpIndex = PropertyIndex.RANKING_PROPERTY.getIndex();
		// Ranks continue after the vehicles no longer racing, e.g. 6 vehicles with 4 still racing
		// get ranks 3 to 6.
		int i = 1 + (vehicleCount - sorted.size());
		RankingProperty rpCopy = null;
		for(DynamicGameObject vehicle : sorted){
			rpCopy = (RankingProperty) vehicle.getProperty(rpIndex).deepCopy();
			rpCopy.setRanking(i++);
			try {
				TickerController.getInstance().swapProperty(vehicle, 
						PropertyIndex.RANKING_PROPERTY, 
						rpCopy);
			} catch (PropertyException e) {
				throw new RuntimeException("Set properties should all be unique.");
			}
			
		}
	}
	

	/**
	 * Gets the current time from the game property.
	 * 
	 * @return The current time
	 */
	private float getRaceTime(){
		GameProperty gp = null;
		try{
		gp = (GameProperty) VehicleSniffer.getGameDummy()
				.getProperty(PropertyIndex.GAME_PROPERTY.getIndex());
		} catch(NullPointerException e){
		}
		return gp.getTime();

	}
	/**
	 * Updates the homing missiles by using the tick ticker.
	 * 
	 * @param dgo
	 *            The missile to update.
	 */
	private void updateHomingMissile(DynamicGameObject dgo) {
		TransformProperty tpCopy = (TransformProperty) dgo.getProperty(
				PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy();
		ProjectileProperty ppCopy = (ProjectileProperty) dgo.getProperty(
				PropertyIndex.PROJECTILE_PROPERTY.getIndex()).deepCopy();

		TransformProperty targetTPCopy = (TransformProperty) ppCopy.getTarget()
				.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
		// Calculate direction for missile
		int missileSegmentIndex = tpCopy.getPosition().getSegmentIndex();
		Vector2f dir;

		// Three cases: the target is more than missileRange segments ahead, so the missile follows
		// the ideal line; the target is more than one segment behind, so the missile becomes an
		// explosion; otherwise it aims straight at the target.
		if ((targetTPCopy.getPosition().getSegmentIndex() - missileSegmentIndex) > missileRange) {
			Position nextTarget = ppCopy.getIdealLine()
					.get(missileSegmentIndex + 1);

			// Head for the ideal line point at the start of the next segment.
			RoadModelSegment current = map.getRoad().getWithIndex(
					missileSegmentIndex);
			RoadModelSegment next = map.getRoad().getWithIndex(
					missileSegmentIndex + 1);
			Vector2f nextGoal = new Vector2f(current.getLength(), SEGMENTLINE);
			Vector2f offsetY = nextTarget.getOffset().clone();
			offsetY.rotateAroundOrigin(next.getAngle(), !CLOCKWISE);
			nextGoal.addLocal(offsetY);

			// Set the direction from the actual position to that point
			dir = nextGoal.subtract(tpCopy.getPosition().getOffset());
		} else if ((targetTPCopy.getPosition().getSegmentIndex() - missileSegmentIndex) < -1) {
			// Set end animation of the missile
			Ticker.getInstance().getSimulationBuffer()
					.removeDynamicGameObject(dgo);
			DynamicGameObject animation = TickerController.getInstance()
					.createEmptyGameObject(DynamicGameObjectType.ANIMATION);
			animation.setProperty(
					PropertyIndex.TRANSFORM_PROPERTY.getIndex(),
					dgo.getProperty(
							PropertyIndex.TRANSFORM_PROPERTY.getIndex())
							.deepCopy());
			Ticker.getInstance().getSimulationBuffer()
					.addDynamicGameObject(animation, "Dynamics/Explosion");
			return;
		} else {
			// Target is within range: head straight for it.
			float distance = targetTPCopy.getPosition().getOffset().x
					- tpCopy.getPosition().getOffset().x;
			// Adds the lengths of the segments from the missile's segment up to the target's. E.g.
			// segments of length 10 and 12 with missile x = 3 and target x = 2 give 21.
			for (int i = missileSegmentIndex; i < targetTPCopy.getPosition()
					.getSegmentIndex(); i++) {
				distance += map.getRoad().getWithIndex(i).getLength();
			}
			float deltaY = targetTPCopy.getPosition().getOffset().y
					- tpCopy.getPosition().getOffset().y;
			dir = new Vector2f(distance, deltaY);
		}
		
		// Angle of the flight direction
		float angle = (float) Math.atan(dir.y / dir.x);

		// Calculate the delta vector.
		Vector2f movement = dir.normalize().mult(missileSpeed * deltatime);
		// The angle above comes from atan, so it lies in (−π/2, π/2).
		Position newPosition = tpCopy.getPosition().deepCopy();
		newPosition.getOffset().addLocal(movement);

		// Proof the position
		if (proofPosition(newPosition, angle)) {
			if (tpCopy.getPosition().getSegmentIndex() < newPosition
					.getSegmentIndex()) {
				RoadModelSegment nowCurrent = map.getRoad().getWithIndex(
						newPosition.getSegmentIndex());
				angle = angle - nowCurrent.getAngle();
			} else if (tpCopy.getPosition().getSegmentIndex() > newPosition
					.getSegmentIndex()) {
				angle = angle + map.getRoad().getWithIndex(
						newPosition.getSegmentIndex() + 1).getAngle();
			}

		}

		tpCopy.setPosition(newPosition);
		tpCopy.setAngle(angle);
		tpCopy.setTransform(map.calc3DTransform(newPosition, angle));

		try {
			controller.swapProperty(dgo, PropertyIndex.TRANSFORM_PROPERTY,
					tpCopy);
		} catch (PropertyException pex) {
			throw new RuntimeException("Set properties should all be unique.");
		}

	}

}
