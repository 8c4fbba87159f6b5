/*
 * Tells the race app state to detach a dynamic game object, releasing player input for players and
 * the bot otherwise.
 */
package edu.kit.valaris.system;

import edu.kit.valaris.RaceAppState;
import edu.kit.valaris.tick.DynamicGameObject;

public class ProgressListener {

	private RaceAppState raceAppState;

	public ProgressListener(RaceAppState raceAppState) {
		this.raceAppState = raceAppState;
	}

	public void notifyRaceAppState(DynamicGameObject dgo) {
		// Any object not found in the player list is handled as a bot.
		if(raceAppState.getPlayers().contains(dgo)) {
			raceAppState.detachInput(dgo);
		} else {
			raceAppState.detachBot(dgo);
		}
	}

}
