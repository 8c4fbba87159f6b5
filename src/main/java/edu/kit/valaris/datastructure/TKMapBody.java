package edu.kit.valaris.datastructure;

import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;

import java.util.Iterator;
import java.util.LinkedList;

public class TKMapBody implements IMapBody {
	
	private SimpleRoadModel road;
	private LinkedList<RoadInitializationObject> objects;
    private CheckpointLinkedList<Transform> transforms;
	
	/**
	 * Konstruiert einen neuen  TKMapBody
	 *
	 * @param road Ein RoadModel für das Streckenmodell
	 * @param objects Liste von auf der Karte liegenden Objekten
	 */
	public TKMapBody(SimpleRoadModel road, LinkedList<RoadInitializationObject> objects) {
		this.road = road;
		this.objects = objects;
        transforms = new CheckpointLinkedList<>();
		// Transforms are computed once here, so segments added to road afterwards get none.
		initCalculation();
	}

	/**
	 * Erzeugt eine Liste von Transforms
     * Enthält Informationen wie die Strecke im dreidimensionalen verläuft.
     */
    private void initCalculation() {
		Iterator<RoadModelSegment> it = road.iterator();
        // The clone keeps the shared IDENTITY constant unchanged, because current is mutated
        // below.
        Transform current = Transform.IDENTITY.clone();
        float angle = 0;

        while(it.hasNext()) {
        	RoadModelSegment currentSegment = it.next();
			Vector3f roadDir = Vector3f.UNIT_X.mult(currentSegment.getLength());
			// Headings accumulate, since each segment's angle is relative to its predecessor.
			angle += currentSegment.getAngle();

			Quaternion roadRotation = new Quaternion();
			roadRotation.fromAngles(0, -angle, 0);

			roadDir = roadRotation.mult(roadDir);

			current.setRotation(roadRotation);

			if(road.isCheckpoint(currentSegment)) {
                // Stored before the translation advances, so entry k is the start of segment k.
                // Two straight segments of length 2 start at (0,0,0) and (2,0,0). Indices match
                // because the road's indices are consecutive from 0.
                transforms.addCheckpoint(current.clone());
            } else {
                transforms.addElement(current.clone());
            }

			current.setTranslation(current.getTranslation().add(roadDir));
			
		}
    }
	
	/**
	 * @return Gibt das dem Body zugehörige Road Model zurück
	 */
	@Override
	public RoadModel getRoad() {
		return road;
	}

	/**
	 * @return Gibt die auf einer Karte liegenden Objekte in einer LinkedList zurück
	 */
	@Override
	public LinkedList<RoadInitializationObject> getObjects() {
		return objects;
	}

    /**
     * Berechnet die Koordinaten die einer Position auf der Strecke entsprechen.
     * @param position Die Position.
     * @param angleModifier Der Winkel, um den das Objekt noch gedreht werden muss.
     * @return Das Transform des Objektes.
     */
    @Override
    public Transform calc3DTransform(Position position, float angleModifier) {
        // Cloned so the stored transform is not modified. An unknown segment index throws
        // NullPointerException.
        Transform posTrans = transforms.getElement(position.getSegmentIndex()).clone();

        // offset.x runs along the segment's heading (local X), and offset.y along local Z on the
        // ground plane.
        Vector3f offset = new Vector3f(position.getOffset().x, 0, position.getOffset().y);
        // Index 1 of toAngles is the rotation about Y, the same axis initCalculation rotates
        // around.
        float segmentAngle = posTrans.getRotation().toAngles(null)[1];
        offset = posTrans.getRotation().mult(offset);
        posTrans.setTranslation(posTrans.getTranslation().add(offset));

        float newAngle = segmentAngle - angleModifier;

        Quaternion q = new Quaternion().fromAngles(0, newAngle, 0);
        posTrans.setRotation(q);

        return posTrans;
    }

}
