package edu.kit.valaris.datastructure;

import com.jme3.math.Transform;

import java.util.LinkedList;

/**
 * Interface für Enthält alle kartenrelevanten Informationen und repräsentiert eine passende Karte
 */
public interface IMapBody {

	/**
	 * @return Gibt das dem Body zugehörige Road Model zurück
	 */
	public RoadModel getRoad();

	/**
	 * @return Gibt die auf einer Karte liegenden Objekte in einer LinkedList zurück
	 */
	public LinkedList<RoadInitializationObject> getObjects();

    /**
     * Berechnet die Koordinaten die einer Position auf der Strecke entsprechen.
     * @param position Die Position.
     * @param angleModifier Der Winkel, um den das Objekt noch gedreht werden muss.
     * @return Das Transform des Objektes.
     */
	public Transform calc3DTransform(Position position, float angleModifier);
}
