package com.dalnelin.configurator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This panel is part of the configurator screen and resides under the Definitions
 * Panel.  It contains the Block Handler Icons for all the blocks of that type
 */
class InstancePanel extends JPanel implements ThumbNailListener {
    /**
     * The viewport is where our ThumbNails are displayed
     */
    private JPanel viewport_ = new JPanel();

    /**
     * This is the scroll pane which our viewport is displayed in
     */
    private JScrollPane scrollPane_ = new JScrollPane();

    /**
     * Maintain a list of our ThumbNails in a Vector
     */
    private Vector icons_ = new Vector();

    /**
     * Maintain a list of all InstancePanelListeners in this vector
     */
    private Vector listeners_ = new Vector();

    /**
     * This is the tool bar for all of our InstancePanels
     */
    private InstancePanelToolBar ipToolBar_;

    /**
     * The ThumbNail Widgets for all of our BlockHandlers belong in this table, each
     * mapped to its blockName
     */
    private Hashtable thumbNails_ = new Hashtable();

    /**
     * This is a list of our currently selected ThumbNails
     */
    private Vector selectedThumbNails_ = new Vector();

    /**
     * This is the BlockHandler that we are holding ThumbNails for
     */
    private Config.BlockHandler blockHandler_;

    /**
     * This is the parent's BlockHandler
     */
    private Config.BlockHandler parentBlockHandler_;

    /**
     * This is the Hashtable where our instances belong
     */
    private Hashtable parentTable_;

    /**
     * This is our Config Object
     */
    private Config config_;

    /*
     *  True if the parent block requires this block type
     */
    private boolean required_;

    /**
     * The GridBagLayout for this panel
     */
    private GridBagLayout gbl = new GridBagLayout();

    /**
     * The corresponding GridBagConstraints.  This will be reused for each
     * BlockHandlerIcon we add as only minor parameters will change.
     */
    private GridBagConstraints gbc = new GridBagConstraints();

    /**
     * Create a new InstancePanel
     *
     * @param config The current configuration
     */
    InstancePanel(Config config) {
        // Every thumbnail shares these constraints: a single column at gridx 0 that stretches
        // horizontally. Only gridy and weighty change per row, so the layout stays a vertical
        // list.
        config_ = config;
        viewport_.setLayout(gbl);
        gbc.anchor      = GridBagConstraints.NORTHWEST;
        gbc.gridx       = 0;
        gbc.weightx     = 1;
        gbc.fill        = GridBagConstraints.HORIZONTAL;
        gbc.insets      = new Insets(1,1,1,1);
        scrollPane_.setViewportView(viewport_);
        setLayout(new BorderLayout());
        add(scrollPane_, BorderLayout.CENTER);
        // The tool bar gets this panel so its buttons can call back into addInstance,
        // deleteSelectedInstances and the other actions.
        ipToolBar_ = new InstancePanelToolBar(this);
        add(ipToolBar_, BorderLayout.NORTH);
    }

    /**
     * Load up all of the block instances for this particular block type
     *
     * @param blockHandler        This is the BlockHandler which defines my block type
     * @param parentBlockHandler  This is the parent block handler which holds my block type
     * @param parentTable         This is the parent table which holds my block handlers instances
     * @param list                These are the existing block names of this block handler type
     */
    void loadIcons(Config.BlockHandler blockHandler, Config.BlockHandler parentBlockHandler,
                   Hashtable parentTable, String[] list) {
        // Keep these so listeners can ask an InstancePanelEvent for the handler, parent handler
        // and parent table of the panel that fired it.
        blockHandler_       = blockHandler;
        parentBlockHandler_ = parentBlockHandler;
        parentTable_        = parentTable;
        String attribName = blockHandler.getBlockRuleName();
        // This is read once per load. deleteSelectedInstances relies on it to refuse to remove the
        // last remaining instance.
        required_ = parentBlockHandler_.attributeIsRequired(attribName);

        //-------------------------------------------------------
        // Initialize ourselves
        //-------------------------------------------------------
        viewport_.removeAll();
        // Clear every collection together. They must always hold the same thumbnails, or selection
        // and deletion would act on stale entries.
        icons_.removeAllElements();
        thumbNails_.clear();
        selectedThumbNails_.removeAllElements();

        //-------------------------------------------------------
        // Cycle through our blockNames, creating and adding a
        // new ThumbNail for each one
        //-------------------------------------------------------
        for (int i = 0; i < list.length; i++) {
            ThumbNail tn = new ThumbNail(list[i], blockHandler.getBlockRuleName(), config_);
            tn.addThumbNailListener(this);
            // The thumbnail is the key and its block name is the value, so a rename can look up
            // the old name from the widget itself.
            thumbNails_.put(tn, list[i]);
            icons_.addElement( tn );
            gbc.gridy = i;
            // Only the last row gets weighty 1, so it takes all the spare height and the list
            // stays packed at the top. With an empty list nothing is added, and the tool bar falls
            // back to NONE_SELECTED.
            if (i == list.length - 1) {
                gbc.weighty   = 1;
            }
            else {
                gbc.weighty   = 0;
            }
            viewport_.add(tn, gbc);
        }

        //-------------------------------------------------------
        // Update the tool bar
        //-------------------------------------------------------
        updateToolBar();
    }

    /**
     * Returns the BlockHandler of our ThumbNails
     *
     * @return This is the BlockHandler
     */
    Config.BlockHandler getBlockHandler() {
        return blockHandler_;
    }

    /**
     * This returns the parent BlockHandler
     *
     * @return This is the parent BlockHandler
     */
    Config.BlockHandler getParentBlockHandler() {
        return parentBlockHandler_;
    }

    /**
     * This returns the parent Hashtable
     *
     * @return The Parent Hashtable
     */
    Hashtable getParentTable() {
        return parentTable_;
    }

    /**
     * This gets called whenever one of our ThumbNails has changed.  That could be
     * because the user clicked on one (multiple selection?), it could be because
     * the user started editing its name, etc ...
     *
     * @param tne The ThumbNailEvent object which describes the action
     */
    public void thumbNailSelected(ThumbNailEvent tne) {
        ThumbNail source;

        try {
            // The flag tests run in order. A rename (0x10) wins over a double click (8), then
            // remove (1), add (2) and range (4). Flags of 0 mean a plain click, which replaces the
            // whole selection.
            source = (ThumbNail)tne.getSource();
            byte flags    = tne.getFlags();
            if (flags == 0) {
                selectedThumbNails_.removeAllElements();
                selectedThumbNails_.addElement(source);
            } else {
                if ((flags & 0x10) != 0) {
                    // The name was edited
                    String oldName = (String)thumbNails_.get(source);
                    String newName = source.toString();
                    thumbNails_.put(source, newName);
                    // Rename and double click return early and leave the selection as it was. The
                    // finally block still refreshes the tool bar.
                    broadcastRename(oldName, newName);
                    return;
                } else if ((flags & 8) != 0) {
                    // Double click opens the instance
                    broadcastDoubleClick( source.toString() );
                    return;
                } else if ((flags & 1) != 0) {
                    // Remove from the selection
                    if ( selectedThumbNails_.contains(source) ) {
                        selectedThumbNails_.removeElement(source);
                    }
                } else if ((flags & 2) != 0) {
                    // Add to the selection
                    selectedThumbNails_.addElement(source);
                } else if ((flags & 4) != 0) {
                    // Select the range between the first selected one and this one
                    ThumbNail firstSelected;
                    // With nothing selected, the range starts at the first thumbnail in the list.
                    if (selectedThumbNails_.size()==0) {
                        firstSelected = (ThumbNail)icons_.firstElement();
                    } else {
                        firstSelected = (ThumbNail)selectedThumbNails_.firstElement();
                    }
                    if (firstSelected == null) {
                        selectedThumbNails_.addElement(source);
                    } else {
                        selectedThumbNails_.removeAllElements();
                        // The range is the box between the two corners. The swaps below order each
                        // axis, so clicking above or below the anchor gives the same result. For
                        // example, an anchor at y 40 and a click at y 10 select every thumbnail
                        // with y from 10 to 40.
                        int source_x = source.getX();
                        int source_y = source.getY();
                        int dest_x   = firstSelected.getX();
                        int dest_y   = firstSelected.getY();
                        if ( source_x > dest_x ) {
                            int tmp = source_x;
                            source_x = dest_x;
                            dest_x = tmp;
                        }
                        if ( source_y > dest_y ) {
                            int tmp = source_y;
                            source_y = dest_y;
                            dest_y = tmp;
                        }
                        Enumeration enumerations = thumbNails_.keys();
                        while ( enumerations.hasMoreElements() ) {
                            ThumbNail tn = (ThumbNail)enumerations.nextElement();
                            int x = tn.getX();
                            int y = tn.getY();
                            if ((x >= source_x) && (x <= dest_x) && (y >= source_y) && (y <= dest_y)) {
                                selectedThumbNails_.addElement(tn);
                            }
                        }
                    }
                }
            }

            // Unselect first, then select. Each widget then ends in the state that
            // selectedThumbNails_ records.
            Enumeration enumerations = thumbNails_.keys();
            while ( enumerations.hasMoreElements() ) {
                ThumbNail tn = (ThumbNail)enumerations.nextElement();
                if (!selectedThumbNails_.contains(tn)) {
                    tn.unselect();
                }
            }

            for (int i = 0; i < selectedThumbNails_.size(); i++) {
                ((ThumbNail)selectedThumbNails_.elementAt(i)).select();
            }
        } finally {
            // This runs in finally, so the button state follows the selection count even after an
            // early return.
            updateToolBar();
        }
    }

    /**
     * This updates our tool bar
     */
    private void updateToolBar() {
        /*
         * Update our toolbar based on the number of selected ThumbNails
         */
        byte mode = 0;
        // Zero, one or many selected thumbnails map to the three tool bar modes.
        switch (selectedThumbNails_.size()) {
        case 0:
            mode = InstancePanelToolBar.NONE_SELECTED;
            break;
        case 1:
            mode = InstancePanelToolBar.ONE_SELECTED;
            break;
        default:
            mode = InstancePanelToolBar.MULTIPLE_SELECTED;
            break;
        }
        ipToolBar_.setButtonMode(mode);
    }

    /**
     * Add a new blockHandler instance.  This is where the InstancePanelToolBar tells
     * us that the 'New' button has been pressed
     */
    void addInstance() {
        // Get a new Block Name
        String newName = config_.generateBlockName(blockHandler_.getBlockRuleName(), true);
        // A null name aborts the add, and nothing in the panel changes.
        if (newName == null) return; // No name was generated

        // Create a new ThumbNail for it
        ThumbNail tn = new ThumbNail(newName, blockHandler_.getBlockRuleName(), config_);
        tn.addThumbNailListener(this);
        thumbNails_.put(tn, newName);
        icons_.addElement(tn);

        // If we used to have something as the last Element, then it will now NOT be
        // the last Element so we have to go back and change its gridbagconstraints
        // to shrink up in size
        adjustLastAdded(false);

        // Add this new BlockHandlerIcon as the last one in our list
        gbc.gridy = icons_.size()-1;
        gbc.weighty = 1;
        viewport_.add(tn, gbc);

        // Scroll to this instance
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    viewport_.scrollRectToVisible(tn.getBounds());
                }
            }
        );

        // Make sure our BlockHandlerListeners hear about this
        broadcastNewInstance(newName);

        // Display the widget
        invalidate();
        validate();
        repaint();
    }

    /**
     * Someone has modified the number of Widgets we have, so we need to make certain that
     * the last Widget has the proper gridbagconstraints
     *
     * @param fillRest This is true if the last component should use up the rest of the space
     *                 and false if it shouldn't
     */
    private void adjustLastAdded(boolean fillRest) {

        if (viewport_.getComponentCount() == 0 )
            return;

        Component lastAdded = viewport_.getComponent(viewport_.getComponentCount()-1);
        // GridBagLayout hands back a copy of the constraints, so the change has effect only once
        // it is set back.
        GridBagConstraints curConst = gbl.getConstraints(lastAdded);
        curConst.weighty = fillRest ? 1 : 0;
        gbl.setConstraints(lastAdded, curConst);
    }

    /**
     * Open the selected BlockHandler
     */
    void openSelectedInstance() {
        // The tool bar enables Open only when exactly one thumbnail is selected, so element 0 is
        // that one.
        broadcastDoubleClick( selectedThumbNails_.elementAt(0).toString() );
    }

    /**
     * Look in our list of thumbnails to see if the specified name already exists
     *
     * @param name  This is the name we are looking for
     * @return  true if it already exists, false if it does not exists
     */
    private boolean exists(String name) {
        Enumeration en = thumbNails_.elements();
        while (en.hasMoreElements()) {
            // The match ignores case, so a copy never differs from an existing name by case alone.
            if (((String)en.nextElement()).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rename the selected BlockHandler
     */
    void renameSelectedInstance() {
        ThumbNail tn = (ThumbNail)selectedThumbNails_.elementAt(0);
        tn.edit();
    }

    /**
     * Copy the selected blocks, naming each copy COPY_OF_ followed by the
     * original name, with a number inserted after COPY_ while that name is taken
     */
    void copySelectedInstances() {
        int num_selected = selectedThumbNails_.size();
        final Vector newOnes = new Vector();
        for (int i=0;i<num_selected;i++) {
            String newName = null;
            int knt = 1;
            // Names are tried until exists finds none. For example, "COPY_OF_A" becomes
            // "COPY_2_OF_A", then "COPY_3_OF_A". The number always sits after the first
            // underscore.
            do {
                // Create a new name for this thumbnail
                if (newName == null) {
                    newName = "COPY_OF_" + ((ThumbNail)selectedThumbNails_.elementAt(i)).toString();
                } else {
                    // We need to increment our tag number each time around until we get the
                    // latest tag
                    int ndx = newName.indexOf("_");
                    if ( !Character.isDigit(newName.charAt(ndx+1)) ) {
                        newName = newName.substring(0,ndx+1) + "2_" + newName.substring(ndx+1);
                    }
                    else {
                        int ndx2 = newName.indexOf("_", ndx+1);
                        String num = newName.substring(ndx+1, ndx2);
                        int nextNum = (Integer.parseInt(num) + 1);
                        newName = newName.substring(0,ndx+1) + nextNum + newName.substring(ndx2);
                    }
                }
            } while (exists(newName));

            // Create a new ThumbNail for our new instance
            ThumbNail tn = new ThumbNail(newName, blockHandler_.getBlockRuleName(), config_);
            newOnes.addElement( tn );
            tn.addThumbNailListener(this);
            thumbNails_.put(tn, newName);
            icons_.addElement(tn);

            // If we used to have something as the last Element, then it will now NOT be
            // the last Element so we have to go back and change its gridbagconstraints
            // to shrink up in size
            adjustLastAdded(false);

            // Add this new BlockHandlerIcon as the last one in our list
            gbc.gridx = 0;
            gbc.gridy = icons_.size()-1;
            viewport_.add(tn, gbc);

            // Make sure our BlockHandlerListeners hear about this
            broadcastNewInstance(newName);
        }

        // Scroll to our new instances
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    Rectangle totalRec = null;
                    for (int i=0;i<newOnes.size();i++) {
                        JComponent comp = (JComponent)newOnes.elementAt(i);
                        if (totalRec == null) totalRec = new Rectangle( comp.getBounds() );
                        else                  totalRec.add(comp.getBounds());
                    }
                    viewport_.scrollRectToVisible(totalRec);
                }
            }
        );

        // Forget the last clicked ThumbNail
        ThumbNail.lastClicked_ = null;

        // Select the new ones instead of the old ones
        for (int i=0;i<newOnes.size();i++ ) {
            // The first copy is sent with flags 0, which replaces the old selection. The others
            // use flag 2 to add to it, so only the copies end up selected.
            ThumbNailEvent tne = new ThumbNailEvent( (ThumbNail)newOnes.elementAt(i), (i==0) ? (byte) 0 : (byte) 2 );
            thumbNailSelected( tne );
        }

        // Display the widget
        invalidate();
        validate();
        repaint();
    }

    /**
     * Delete the currently selected BlockHandler instances
     */
    void deleteSelectedInstances() {
        int num_selected = selectedThumbNails_.size();
        int num_total    = thumbNails_.size();
        // If this block type is required and every instance is selected, deleting would leave
        // none, so the whole delete is refused.
        if ((num_total == num_selected) && required_) {
            JOptionPane.showMessageDialog(this, "One Instance Required To Remain",
                "Cannot Delete", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Continue until there are no selected Thumbnails left
        while (selectedThumbNails_.size() > 0) {
            // Always take element 0. Each pass removes it, so the loop ends once the selection is
            // empty.
            ThumbNail tn = (ThumbNail)selectedThumbNails_.elementAt(0);
            selectedThumbNails_.removeElementAt(0);
            tn.removeThumbNailListener(this);
            // Read the name before removing the entry, because it is needed for the delete
            // broadcast.
            String name = (String)thumbNails_.get(tn);
            thumbNails_.remove(tn);
            icons_.removeElement(tn);
            viewport_.remove(tn);
            // After each removal the row that is now last gets the spare height back.
            adjustLastAdded(true);

            // Broadcast this delete message out
            broadcastDeleteInstance(name);
        }

        // And finally update our toolbar
        updateToolBar();

        // Display the widget
        invalidate();
        validate();
        repaint();
    }

    /**
     * This adds a InstancePanelListener
     *
     * @param icl The InstancePanelListener we are adding
     */
    void addInstancePanelListener(InstancePanelListener icl) {
        synchronized(listeners_) {
            // A listener is kept at most once, so it never gets the same event twice.
            if (!listeners_.contains(icl)) {
                listeners_.addElement(icl);
            }
        }
    }

    /**
     * Remove an InstancePanelListener
     *
     * @param icl The InstancePanelListener we are removing
     */
    void removeInstancePanelListener(InstancePanelListener icl) {
        synchronized(listeners_) {
            if (listeners_.contains(icl)) {
                listeners_.removeElement(icl);
            }
        }
    }

    /**
     * Tell our InstancePanelListeners that we have created a new instance
     *
     * @param blockName The block we just created
     */
    private void broadcastNewInstance(String blockName) {
        InstancePanelEvent ipe;
        ipe = new InstancePanelEvent(this, InstancePanelEvent.NEW_INSTANCE, blockName);
        broadcastEvent(ipe);
    }

    /**
     * Tell our InstancePanelListeners that we have deleted an instance
     *
     * @param blockName The block we just deleted
     */
    private void broadcastDeleteInstance(String blockName) {
        InstancePanelEvent ipe;
        ipe = new InstancePanelEvent(this, InstancePanelEvent.DELETE_INSTANCE, blockName);
        broadcastEvent(ipe);
    }

    /**
     * Tell our InstancePanelListeners that we have double clicked on an instance
     *
     * @param blockName The block we just double clicked
     */
    private void broadcastDoubleClick(String blockName) {
        InstancePanelEvent ipe;
        ipe = new InstancePanelEvent(this, InstancePanelEvent.OPEN_INSTANCE, blockName);
        broadcastEvent(ipe);
    }

    /**
     * Tell our InstancePanelListeners that we have renamed a block
     *
     * @param oldName   The old block name
     * @param newName   The new block name
     */
    private void broadcastRename(String oldName, String newName) {
        InstancePanelEvent ipe;

        ipe = new InstancePanelEvent(this, InstancePanelEvent.RENAME_INSTANCE, newName, oldName);
        broadcastEvent(ipe);
    }

    /**
     * Send a InstancePanelEvent to all of our InstancePanelListeners
     *
     * @param ipe The InstancePanelEvent
     */
    private void broadcastEvent(InstancePanelEvent ipe) {
        InstancePanelListener ipl;

        // Listeners are called in the order they were added, on the caller's thread.
        for (int i = 0; i < listeners_.size(); i++) {
            ipl = (InstancePanelListener)listeners_.elementAt(i);
            ipl.instanceModified(ipe);
        }
    }
}
