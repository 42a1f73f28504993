package com.dalnelin.gui.beans.table.attributiveCellTable;

/**
 * Attributes of the cells of an AttributiveCellTableModel. CellSpan is the kind the header reads.
 */
public interface CellAttribute {
}
