package com.dalnelin.configurator;

import java.util.EventListener;

/**
 * Listener notified when a node is selected in the navigator.
 *
 */
public interface NavigatorListener extends EventListener
{

	/**
	 * Called when a node is selected in the navigator.
	 *
	 * @param ne The event describing the selected node.
	 */
	void nodeSelected(NavigatorEvent ne);

}
