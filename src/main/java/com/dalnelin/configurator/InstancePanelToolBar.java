package com.dalnelin.configurator;

import com.dalnelin.gui.beans.Icons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * This is a tool bar which exists in each instance panel for each BlockHandler.
 * There is an opportunity to 'New', 'Delete', 'Copy', 'Open' or 'Rename' a block instance
 */
class InstancePanelToolBar extends JToolBar {
    /**
     * We don't have anything currently selected
     */
    static final byte NONE_SELECTED      = 1;

    /**
     * We have one item currently selected
     */
    static final byte ONE_SELECTED       = 2;

    /**
     * We have multiple items selected
     */
    static final byte MULTIPLE_SELECTED  = 4;

    /**
     * This is the New button
     */
    private JButton newButton_;

    /**
     * This is the Delete button
     */
    private JButton deleteButton_;

    /**
     * This is the Copy button
     */
    private JButton copyButton_;

    /**
     * This is the Open button
     */
    private JButton openButton_;

    /**
     * This is the Rename Button
     */
    private JButton renameButton_;

    /**
     * This is our InstancePanel which we belong to
     */
    private InstancePanel ip_;

    /**
     * Create a new InstancePanelToolBar
     *
     * @param ip This is our InstancePanel which this tool bar belongs to
     */
    InstancePanelToolBar(InstancePanel ip) {
        // The buttons act on this panel only, which keeps one tool bar per InstancePanel.
        ip_ = ip;

        // We don't want this to float around willy nilly
        setFloatable(false);

        // Our 'New' Button
        newButton_ = new JButton("New", Icons.getIconFromFileOnPath("/icons/new_trans.gif"));
        newButton_.setHorizontalTextPosition(JButton.CENTER);
        newButton_.setVerticalTextPosition(JButton.BOTTOM);
        newButton_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ip_.addInstance();
                }
            }
        );

        // Our Delete Button
        deleteButton_ = new JButton("Delete", Icons.getIconFromFileOnPath("/icons/delete_trans.gif"));
        deleteButton_.setHorizontalTextPosition(JButton.CENTER);
        deleteButton_.setVerticalTextPosition(JButton.BOTTOM);
        // Delete, Copy, Open and Rename start disabled, which matches NONE_SELECTED before any
        // thumbnail is chosen. New is never disabled, because adding needs no selection.
        deleteButton_.setEnabled(false);
        deleteButton_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ip_.deleteSelectedInstances();
                }
            }
        );

        // Our Copy Button
        copyButton_ = new JButton("Copy", Icons.getIconFromFileOnPath("/icons/copy_trans.gif"));
        copyButton_.setHorizontalTextPosition(JButton.CENTER);
        copyButton_.setVerticalTextPosition(JButton.BOTTOM);
        copyButton_.setEnabled(false);
        copyButton_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ip_.copySelectedInstances();
                }
            }
        );

        // Our Open Button
        openButton_ = new JButton("Open", Icons.getIconFromFileOnPath("/icons/open_trans.gif"));
        openButton_.setHorizontalTextPosition(JButton.CENTER);
        openButton_.setVerticalTextPosition(JButton.BOTTOM);
        openButton_.setEnabled(false);
        openButton_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ip_.openSelectedInstance();
                }
            }
        );

        // Our Rename Button
        renameButton_ = new JButton("Rename", Icons.getIconFromFileOnPath("/icons/rename_trans.gif"));
        renameButton_.setHorizontalTextPosition(JButton.CENTER);
        renameButton_.setVerticalTextPosition(JButton.BOTTOM);
        renameButton_.setEnabled(false);
        renameButton_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    ip_.renameSelectedInstance();
                }
            }
        );

        // Add all of the buttons to our ToolBar
        add(newButton_);
        add(deleteButton_);
        add(copyButton_);
        add(openButton_);
        add(renameButton_);
    }

    /**
     * Sets the display mode of the toolbar buttons
     *
     * @param mode Indicate which buttons are enabled
     */
    void setButtonMode(byte mode) {
        // The modes are distinct bit values but are matched as single cases. Any other value
        // leaves every button as it was.
        switch (mode) {
        case NONE_SELECTED:
            deleteButton_.setEnabled(false);
            copyButton_.setEnabled(false);
            openButton_.setEnabled(false);
            renameButton_.setEnabled(false);
            break;
        case ONE_SELECTED:
            deleteButton_.setEnabled(true);
            copyButton_.setEnabled(true);
            openButton_.setEnabled(true);
            renameButton_.setEnabled(true);
            break;
        case MULTIPLE_SELECTED:
            deleteButton_.setEnabled(true);
            copyButton_.setEnabled(true);
            // Open and Rename act only on the first selected thumbnail, so they are turned off
            // when more than one is selected.
            openButton_.setEnabled(false);
            renameButton_.setEnabled(false);
            break;
        }
    }
}
