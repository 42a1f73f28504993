package com.dalnelin.configurator;

import java.util.EventObject;
import java.util.Hashtable;

/**
 * This defines an event associated with an instance panel.  A new instance was
 * created, an old instance was deleted, an existing instance was renamed or an
 * instance was opened
 */
class InstancePanelEvent extends EventObject
{
    /**
     * A new instance has been added
     */
    final static int NEW_INSTANCE = 0;

    /**
     * An instance has been deleted
     */
    final static int DELETE_INSTANCE = 1;

    /**
     * We have renamed an instance name
     */
    final static int RENAME_INSTANCE = 2;

    /**
     * Double clicked on an instance
     */
    final static int OPEN_INSTANCE = 3;

    /**
     * The name of the instance
     */
    private String name_;

    /**
     * The old name of the instance
     */
    private String oldName_;

    /**
     * This describes the type of modification to the instance panel
     */
    private int type_;

    /**
     * Creates a new InstancePanelEvent
     *
     * @param ip  This is the source InstancePanel
     * @param type   This is the type of modification
     * @param name   This is the new name of the instance
     * @param oldName This is the old name of the instance
     */
    InstancePanelEvent(InstancePanel ip, int type, String name, String oldName) {
        // The source is always the InstancePanel that fired the event. The getters below cast it
        // back to read its handlers and table.
        super(ip);
        type_    = type;
        name_    = name;
        oldName_ = oldName;
    }

    /**
     * Creates a new InstancePanelEvent
     *
     * @param ip  This is the source InstancePanel
     * @param type   This is the type of modification
     * @param name   This is the new name of the instance
     */
    InstancePanelEvent(InstancePanel ip, int type, String name) {
        // Without an old name, oldName is set to name. getOldName differs from getName only for a
        // RENAME_INSTANCE event.
        this(ip, type, name, name);
    }

    /**
     * This gets the type of modification which occurred in our instance panel
     *
     * @return  NEW_INSTANCE, DELETE_INSTANCE, RENAME_INSTANCE or OPEN_INSTANCE
     */
    int getType() {
        return type_;
    }

    /**
     * This returns the name of the instance
     *
     * @return This is the instance name
     */
    String getName() {
        return name_;
    }

    /**
     * This returns the old name of the instance if this instance modification
     * was because it was renamed
     *
     * @return This is the old instance name
     */
    String getOldName() {
        return oldName_;
    }

    /**
     * This returns the BlockHandler associated with this InstancePanel
     *
     * @return The Block Handler
     */
    Config.BlockHandler getBlockHandler() {
        // This is read from the panel when called, not when the event was made. A later loadIcons
        // on the same panel changes what it returns.
        return ((InstancePanel)getSource()).getBlockHandler();
    }

    /**
     * This returns the Parent BlockHandler associated with this InstancePanel
     *
     * @return The Parent Block Handler
     */
    Config.BlockHandler getParentBlockHandler() {
        return ((InstancePanel)getSource()).getParentBlockHandler();
    }

    /**
     * This returns the Hashtable which the InstancePanel is part of
     *
     * @return The parent table
     */
    Hashtable getParentTable() {
        return ((InstancePanel)getSource()).getParentTable();
    }
}
