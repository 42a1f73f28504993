package com.dalnelin.configurator;

import java.util.EventListener;

/**
 * Defines a listener interface for the ReferenceIndex.
 *
 */
public interface ReferenceIndexListener extends EventListener
{
	/**
	 * Called for every registration, removal and rename.
	 */
	void indexChanged(ReferenceIndexEvent rie);
}
