package com.dalnelin.configurator;

import java.util.EventListener;

/**
 * This interface handles when an instance of the Block Type has been created,
 * destroyed, renamed or opened
 */
public interface InstancePanelListener extends EventListener
{
    /**
     * This tells the Listener that something has happened with an instance
     *
     * @param ipe The InstancePanelEvent for this modification
     */
    public void instanceModified(InstancePanelEvent ipe);
}
