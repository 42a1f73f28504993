/*
 * A callback that InstanceList calls for each event it broadcasts.
 */
package com.dalnelin.configurator;

import java.util.EventListener;

public interface InstanceListListener extends EventListener {
   void stateChanged(InstanceListEvent ile);
}
