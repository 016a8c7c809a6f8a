package com.norlano.lw.flowers;

/**
 * Simple state machine for the crossfade.
 */
public enum FadeState {
	/**
	 * Start fading
	 */
	STARTING,
	
	/**
	 * Pause between the fades
	 */
	PAUSED,
	/**
	 * Run the actual fade
	 */
	RUNNING;
}
