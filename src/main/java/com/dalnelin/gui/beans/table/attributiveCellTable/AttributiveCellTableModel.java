package com.dalnelin.gui.beans.table.attributiveCellTable;

import javax.swing.table.DefaultTableModel;

/**
 * Table model that carries a cell attribute, such as a CellSpan, for the table's header to read.
 */
public class AttributiveCellTableModel extends DefaultTableModel {
    private CellAttribute cellAttribute;

    public AttributiveCellTableModel(Object[][] data, Object[] columnNames,
                                     CellAttribute cellAttribute) {
        super(data, columnNames);
        this.cellAttribute = cellAttribute;
    }

    public CellAttribute getCellAttribute() {
        return cellAttribute;
    }
}
