package edu.kit.valaris.datastructure;

import com.jme3.math.ColorRGBA;

import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;

/**
 * Enthält die Ergebnisse aller Spieler, die nach Ablauf eines Rennens in der Result Rückgabe stehen.
 */
public class ResultObject {

	private boolean player;
	private int viewport;
	private ColorRGBA color;
	private int ranking;
	private float finishTime;

	/**
	 * Konstruiert einen neuen ResultObject zu einem gegebenen TK Objekt
	 *
	 * @param dgo DynamicGameObject des Spielers, dessen Ergebnisse gespeichert werden
	 */
	public ResultObject(DynamicGameObject dgo) {
	    // A camera property marks a human player. All other objects get viewport -1, which
	    // getViewport reports as below 0.
	    player = dgo.hasProperty(PropertyIndex.CAMERA_PROPERTY.getIndex());

	    if (player) {
	    	CameraProperty camProp = (CameraProperty) dgo
                    .getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex())
                    .deepCopy();
	    	viewport = camProp.getViewPort();
        } else {
            viewport = -1;
		}

		// Vehicle and ranking properties are read for every object, whether it is a player or not.
		VehicleProperty vehProp = (VehicleProperty) dgo
				.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex())
				.deepCopy();
		color = vehProp.getColor();

		RankingProperty rankProp = (RankingProperty) dgo
				.getProperty(PropertyIndex.RANKING_PROPERTY.getIndex())
				.deepCopy();
		ranking = rankProp.getRanking();

        // The finish time is the last recorded checkpoint time. An empty list gives index -1 and
        // the call fails.
        finishTime = rankProp.getCheckpointTimes().get(rankProp.getCheckpointTimes().size() - 1);
	}

	/**
	 * Legt fest, ob der Spieler ein Viewport besitzt, bzw. er von einem Spieler gesteuert wurde.
	 * @return true = Spieler ist echter Spieler, false = Spieler wurde nicht menschlich gesteuert.
     */
	public boolean isPlayer() {
		return player;
	}

	/**
	 * Liefert den Viewport des Spielers, sofern einer existiert
	 * @return Gibt den Viewport des Spielers zurück, falls es sich um einen menschlichen Spieler handelt.
	 * Ist es kein menschlicher Spieler, dann wird ein Wert kleiner 0 übergeben.
	 * (Siehe {@link #isPlayer()})
	 */
	public int getViewport() {
		return viewport;
	}

	/**
	 * Liefert die Fahrzeugfarbe des Spielers bzw. seines Autos
	 *
	 * @return Farbe des Spielerfahrzeuges
	 */
	public ColorRGBA getColor() {
		return color;
	}

	/**
	 * Liefert die am Ende erreichte Platzierung des Spielers
	 *
	 * @return Platzierung
	 */
	public int getRanking() {
		return ranking;
	}

	/**
	 * Liefert die am Ende verbrauchte Zeit des Spielers
	 *
	 * @return Zeit
	 */
	public float getFinishTime() {
		return finishTime;
	}
}
