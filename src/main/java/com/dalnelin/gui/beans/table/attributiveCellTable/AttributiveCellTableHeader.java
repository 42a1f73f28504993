package com.dalnelin.gui.beans.table.attributiveCellTable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header painted and driven by AttributiveCellTableHeaderUI, whatever the look and feel.
 * Its table's model must be an AttributiveCellTableModel. Besides the resizing column and the
 * dragged distance of JTableHeader, it holds the group of columns being dragged.
 */
public class AttributiveCellTableHeader extends JTableHeader {
    private TableColumn[] draggedColumns;

    public AttributiveCellTableHeader(TableColumnModel cm) {
        super(cm);
    }

    @Override
    public void updateUI() {
        setUI(new AttributiveCellTableHeaderUI());
    }

    /**
     * The columns being dragged, in view order, or null when no drag is going on.
     */
    public void setDraggedColumns(TableColumn[] draggedColumns) {
        this.draggedColumns = draggedColumns;
    }

    public TableColumn[] getDraggedColumns() {
        return draggedColumns;
    }
}
