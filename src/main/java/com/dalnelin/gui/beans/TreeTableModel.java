package com.dalnelin.gui.beans;

import javax.swing.tree.TreeModel;

/**
 * Tree model that also supplies table columns, so every tree node can act as a table row.
 */
public interface TreeTableModel extends TreeModel {

    /**
     * Returns the number of available columns.
     */
    int getColumnCount();

    /**
     * Returns the name for a particular column 
     */
    String getColumnName(int column);

    /**
     * Returns the type for a particular column 
     */
    Class getColumnClass(int column);

    /**
     * Returns the value for a particular column 
     */
    Object getValueAt(Object node, int column);

    /**
     * Returns if cell is editable 
     */
    boolean isCellEditable(Object node, int column);

    /**
     * Sets the value for a particular cell
     */
    void setValueAt(Object aValue, Object node, int column);

}
