package edu.kit.valaris.system;

import edu.kit.valaris.DebuggingEvents;
import edu.kit.valaris.collision.CollisionFactory;
import edu.kit.valaris.collision.ICollision;
import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.util.CollisionPanel;
import edu.kit.valaris.util.DynamicGameObjectFilter;
import edu.kit.valaris.util.GeometryHelper;

import java.awt.geom.Area;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * The {@link CollisionSystem} detects collisions of vehicles with the road
 * borders, checkpoints and other objects and handles them.
 */
public class CollisionSystem implements GameSystem {

	private IMapBody road;

	private CollisionFactory factory;

	private Ticker ticker;

	private List<DynamicGameObject> tickList;

	/**
	 * collisions in the order they were detected
	 */
	private LinkedList<ICollision> collisions;

	private DynamicGameObjectFilter filter;

	/**
	 * The constructor of the CollisionSystem. Creates the
	 * {@link CollisionFactory}.
	 */
	public CollisionSystem(IMapBody road) {
		this.road = road;
		this.factory = new CollisionFactory();
		this.ticker = Ticker.getInstance();
		this.collisions = new LinkedList<>();
		this.filter = new DynamicGameObjectFilter(this.road.getRoad());
	}

	/**
	 * collisions are checked in this order: 1. vs border of road
	 * 2. from front to back vehicles
	 */
	@Override
	public void update() {
		// The vehicle list is refreshed every update, so all checks see the current simulation
		// buffer.
		this.tickList = ticker.getSimulationBuffer().getDynamicGameObjects(true);
		// The debug panel keeps only the areas of the current check; every check adds to it, so
		// without this it would grow for the whole race.
		CollisionPanel.getInstance().flush();
		// Border checks run first, so border and checkpoint collisions precede vehicle collisions
		// in the list and are handled first.
		this.checkCollisionWithRoadBorder();
		this.checkCollisionWithOther();
	}

	/**
	 * Checks for a collision with the TrackBorders of all vehicles
	 */
	private void checkCollisionWithRoadBorder() {
		for (DynamicGameObject dgo : this.getMovingVehicles()) {
			final RankingProperty rankProp = (RankingProperty) dgo
					.getProperty(PropertyIndex.RANKING_PROPERTY.getIndex())
					.deepCopy();
			checkLeftBorder(dgo);
			checkRightBorder(dgo);
			// The checkpoint door is tested only before the second-to-last checkpoint, and only on
			// a checkpoint segment or segment 0. For example, with 5 checkpoints this applies
			// while lastCheckpoint is at most 3.
			if (rankProp.getLastCheckpoint() < this.road.getRoad()
					.getCheckpointCount() - 1 && afterCheckpoint(dgo)) {
				checkCollisionWithCheckpoint(dgo);
			}
		}
	}

	/**
	 * Check if the given Vehicle has a collision with the left Border
	 * 
	 * @param dgo
	 *            to check, has to be a vehicle
	 */
	private void checkLeftBorder(DynamicGameObject dgo) {
		// The side argument is -1 for the left border and 1 for the right border.
		Area intersect = GeometryHelper.intersectWithRoad(dgo,
				this.road.getRoad(), GeometryHelper.LEFT);
		if (!intersect.isEmpty()) {
			addCollision(factory.generateCollision(dgo,
					CollisionFactory.LEFTBORDER, intersect, road));
		}
	}

	/**
	 * Check if the given Vehicle has a collision with the right Border
	 * 
	 * @param dgo
	 *            to check, has to be a vehicle
	 */
	private void checkRightBorder(DynamicGameObject dgo) {
		Area intersect = GeometryHelper.intersectWithRoad(dgo,
				this.road.getRoad(), GeometryHelper.RIGHT);
		if (!intersect.isEmpty()) {
			addCollision(factory.generateCollision(dgo,
					CollisionFactory.RIGHTBORDER, intersect, road));
		}
	}

	/**
	 * Check if the given Vehicle has a collision with the next Checkpoint
	 * imaginary Door.
	 * 
	 * @param dgo
	 *            to check, has to be a vehicle
	 */
	private void checkCollisionWithCheckpoint(DynamicGameObject dgo) {
		Area intersect = GeometryHelper.intersectWithCheckpoint(dgo,
				this.road.getRoad());
		if (!intersect.isEmpty()) {
			addCollision(factory.generateCollision(dgo,
					CollisionFactory.CHECKPOINT, intersect, road));
		}
	}

	/**
	 * Checks if all vehicles have a collision with another object in their
	 * range.
	 */
	private void checkCollisionWithOther() {
		for (DynamicGameObject dgo : this.getMovingVehicles()) {
			for (DynamicGameObject collide : getCollidable(dgo)) {
				Area intersect = GeometryHelper.intersect(dgo, collide,
						this.road.getRoad());
				// Each pair is met from both sides. Only the first finding is kept, so the vehicle
				// processed first becomes the collision's dgo.
				if (!intersect.isEmpty() && !testIfCollisionsExists(dgo, collide)) {
					addCollision(factory.generateCollision(dgo, collide,
							intersect, road));
				}
			}
		}
	}

	/**
	 * 
	 * @return all vehicles of the current tick, inversely sorted by position
	 */
	private LinkedList<DynamicGameObject> getMovingVehicles() {
		return DynamicGameObjectFilter.invertSortByPosition(filter.getOnly(
				this.tickList, DynamicGameObjectType.VEHICLE));
	}

	/**
	 * 
	 * @return a selection of dgos from the list, which are in range of the
	 *         given dgo.
	 */
	private LinkedList<DynamicGameObject> getCollidable(DynamicGameObject dgo) {
		return filter.getInRange(this.tickList, dgo);
	}

	/**
	 * Return if the dgo is on a checkpoint segment or on the first segment.
	 * 
	 * 
	 * @param dgo
	 *            vehicle to check
	 * @return if the car is on a checkpoint segment or the first segment
	 */
	private boolean afterCheckpoint(DynamicGameObject dgo) {
		TransformProperty dgoTP = (TransformProperty) dgo
				.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
		return this.road.getRoad().isCheckpoint(
				dgoTP.getPosition().getSegmentIndex())
				|| dgoTP.getPosition().getSegmentIndex() == 0;
	}

	
	/**
	 * Collisions are appended in detection order, and handleImpact processes them in this order.
	 */
	public void addCollision(ICollision collision) {
		this.collisions.addLast(collision);
		if (DebuggingEvents.COLLISION_EXPORT_AFTER_GENERATE.isActive()) {
			System.out.println("collision: " + collision.getDgo().getType()
					+ " with " + collision.getWith().getType());
		}
	}

	/**
	 * handle every collision in the collision list and remove it.
	 */
	public void handleImpact() {
		// Handlers must not call addCollision during this loop, because the list iterator would
		// throw ConcurrentModificationException.
		for (ICollision collision : this.collisions) {
			collision.getCollisionHandler().handleCollision(collision);
		}
		// The list is cleared only after every handler has returned. If a handler throws, the
		// pending collisions remain.
		this.collisions.clear();
	}
	
	protected LinkedList<ICollision> getCollisions() {
		// Returns a copy, so callers cannot change the pending list.
		return new LinkedList<>(this.collisions);
	}
		
	/**
	 * Method for testing, if the new calculated collision already exists. 
	 * @param dgo1 One vehicle.
	 * @param dgo2 Another vehicle.
	 * @return If the given dgos already have a collision with each other.
	 */
	private boolean testIfCollisionsExists(DynamicGameObject dgo1, DynamicGameObject dgo2) {
		// A null vehicle never counts as a duplicate.
		if(Objects.isNull(dgo1) || Objects.isNull(dgo2)) {
			return false;
		}
		for (ICollision col : this.collisions) {
			// Vehicles are compared by identity and in either order, so A-B matches B-A.
			if((col.getDgo() == dgo1 && col.getWith() == dgo2) || (col.getDgo() == dgo2 && col.getWith() == dgo1)){
				return true;
			}
		}
		return false;
	}
}
