package com.dalnelin.gui.beans.table.attributiveCellTable;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class AttributiveCellTableHeaderUI extends javax.swing.plaf.TableHeaderUI{

    /**
     * The header that this is the UI for.
     */
    private AttributiveCellTableHeader header;

    /**
     * Used to render header cells.
     */
    private javax.swing.CellRendererPane rendererPane;

    /**
     * Listens to events for things such as column rezizing.
     */
    private javax.swing.event.MouseInputListener mouseInputListener;


    /**
     * Create the MouseInputListener that will be added to the table header
     * by installListeners().
     *
     * @see #installListeners
     */
    private javax.swing.event.MouseInputListener createMouseInputListener() {

        return new MouseInputHandler();

    }

    class MouseInputHandler implements javax.swing.event.MouseInputListener {

        private int mouseXOffset;

        public void mouseClicked(java.awt.event.MouseEvent e) {
        }

        private boolean canResize(TableColumn column) {
            return (column != null) && header.getResizingAllowed() &&
                    column.getResizable();
        }

        private TableColumn getResizingColumn(Point p) {
            return getResizingColumn(p, header.getColumnModel().getColumnIndexAtX(p.x));
        }

        /**
         * A point within 3 pixels of either edge of a column's header rectangle selects a column
         * to resize. Near the left edge it is the column to the left; near the right edge it is
         * the column itself. The left edge of the first column has no column to resize.
         */
        private TableColumn getResizingColumn(Point p, int column) {
            if (column == -1) {
                return null;
            }
            Rectangle r = header.getHeaderRect(column);
            r.grow(-3,0);
            if (r.contains(p)) {
                return null;
            }
            int midPoint = r.x+r.width/2;
            int columnIndex;
            if( p.x < midPoint) {
                columnIndex = column-1;
            } else {
                columnIndex = column;
            }
            if (columnIndex == -1) {
                return null;
            }
            return header.getColumnModel().getColumn(columnIndex);
        }

        public void mousePressed(java.awt.event.MouseEvent e) {
            // Any state left by an earlier gesture is cleared first, so a press that neither
            // resizes nor reorders leaves nothing to drag.
            header.setDraggedColumns(null);
            header.setResizingColumn(null);
            header.setDraggedDistance(0);

            Point p = e.getPoint();
            // mouseXOffset is the x position that has already been applied, so each drag event
            // only uses the change since the last handled position.
            mouseXOffset = p.x;
            // First find which header cell was hit
            // We now have that x cord we need and which column was hit
            TableColumnModel columnModel = header.getColumnModel();
            int index = columnModel.getColumnIndexAtX(p.x);
            if (index != -1) {

                // The last 3 pixels + 3 pixels of next column are for resizing
                TableColumn resizingColumn = getResizingColumn(p, index);
                if (canResize(resizingColumn)) {
                    header.setResizingColumn(resizingColumn);
                } else {
                    if (header.getReorderingAllowed()) {
                        TableColumn hitColumn = columnModel.getColumn(index);
                        AttributiveCellTableModel model = (AttributiveCellTableModel)header.getTable().getModel();
                        CellAttribute cellAtt = model.getCellAttribute();
                        int toTheLeft = 0;
                        int toTheRight = 0;
                        // When the cell attribute is a CellSpan, pressing on a column that belongs
                        // to a span drags the whole span: the counts to the left and right are
                        // looked up by model index, but the extra columns are taken by view index
                        // next to the hit column. This assumes the spanned columns sit side by
                        // side in the view.
                        if (cellAtt instanceof CellSpan){
                            CellSpan span = (CellSpan)cellAtt;
                            int actualIndex = hitColumn.getModelIndex();
                            toTheLeft = span.getNumColumnsToIncludeToTheLeft(actualIndex);
                            toTheRight = span.getNumColumnsToIncludeToTheRight(actualIndex);
                        }
                        TableColumn[] totalHitColumns = new TableColumn [toTheLeft+toTheRight+1];
                        int ndx = 0;
                        // The array holds the left neighbours, then the hit column, then the right
                        // neighbours, so it stays in ascending view order.
                        for (int i=index-toTheLeft;i<index;i++) {
                            totalHitColumns[ndx++] = columnModel.getColumn(i);
                        }
                        totalHitColumns[ndx++] = hitColumn;
                        for (int i=index+1;i<=index+toTheRight;i++) {
                            totalHitColumns[ndx++] = columnModel.getColumn(i);
                        }
                        header.setDraggedColumns(totalHitColumns);
                    }
                }
            }
        }

        private void setCursor(java.awt.Cursor c) {
            if (header.getCursor() != c) {
                header.setCursor(c);
            }
        }

        public void mouseMoved(java.awt.event.MouseEvent e) {
            if (canResize(getResizingColumn(e.getPoint()))) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        public void mouseDragged(java.awt.event.MouseEvent e) {
            // First get the new mouse position as an x cord
            int mouseX = e.getX();
            // The desired difference in the new position from the last position
            int deltaX = mouseX - mouseXOffset;
            // If it's already in the desired location then we are done
            if (deltaX == 0) {
                return;
            }
            TableColumn resizingColumn = header.getResizingColumn();
            TableColumn[] draggedColumns = header.getDraggedColumns();
            if (resizingColumn != null) {
                // Get the old width
                int oldWidth = resizingColumn.getWidth();
                // Change it by the right amount
                int newWidth = oldWidth + deltaX;
                // Set the width of the column
                resizingColumn.setWidth(newWidth);
                // find out what the width actually got set to...
                int acheivedDeltaX = resizingColumn.getWidth() - oldWidth;
                // This will be zero if the width actually got set to the old width.
                mouseXOffset += acheivedDeltaX;
            }  else if (draggedColumns != null) {
                move(e,deltaX);
                mouseXOffset = mouseX;
            } else {
                mouseXOffset = mouseX;
            }
        }

        public void mouseReleased(java.awt.event.MouseEvent e) {
            // Moving each dragged column onto its own index changes no order but fires model
            // events. It runs before the dragged columns are cleared, while they can still be
            // found.
            setDraggedDistance(0,viewIndicesForColumns(header.getDraggedColumns()));
            header.setResizingColumn(null);
            header.setDraggedColumns(null);
            header.repaint();
            header.getTable().repaint();
        }

        public void mouseEntered(java.awt.event.MouseEvent e) {
        }

        public void mouseExited(java.awt.event.MouseEvent e) {
        }

        /**
         * columns may be null when nothing was being dragged; then only the distance is reset.
         */
        private void setDraggedDistance(int draggedDistance, int[] columns) {
            header.setDraggedDistance(draggedDistance);
            if (columns != null) {
                for (int i=0;i<columns.length;i++) {
                    header.getColumnModel().moveColumn(columns[i],columns[i]);
                }
            }
        }

        private void move(java.awt.event.MouseEvent e, int delta) {
            TableColumnModel columnModel = header.getColumnModel();
            int lastColumn = columnModel.getColumnCount()-1;
            TableColumn[] draggedColumns = header.getDraggedColumns();
            int draggedDistance = header.getDraggedDistance() + delta;
            final int[] hitColumnIndices = viewIndicesForColumns(draggedColumns);

            int width;
            // Dragging left past half the width of the column just left of the group moves every
            // dragged column one place left, lowest index first so each move lands on a free slot.
            // The leftover offset is rebased onto the new position: with a 40 px neighbour and a
            // distance of -25, the group shifts and the distance becomes 40 - 25 = 15.
            if ((draggedDistance < 0) && (hitColumnIndices[0] != 0) ){
                width = columnModel.getColumn(hitColumnIndices[0] - 1).getWidth();
                if (- draggedDistance > width/2) {
                    for (int i=0;i<hitColumnIndices.length;i++) {
                        columnModel.moveColumn(hitColumnIndices[i], hitColumnIndices[i]-1);
                        hitColumnIndices[i]--;
                    }
                    draggedDistance = width + draggedDistance;
                }
            } else if ((draggedDistance > 0) && (hitColumnIndices[hitColumnIndices.length-1] != lastColumn)) {
                width = columnModel.getColumn(hitColumnIndices[hitColumnIndices.length-1] + 1).getWidth();
                if (draggedDistance > width/2) {
                    for (int i=hitColumnIndices.length-1;i>=0;i--) {
                        columnModel.moveColumn(hitColumnIndices[i], hitColumnIndices[i]+1);
                        hitColumnIndices[i]++;
                    }
                    draggedDistance = -(width - draggedDistance);
                }
            }
            // The repaint area is the union of where the group was drawn (old dragged distance)
            // and where it will be drawn (new distance), so no stale pixels remain on either side.
            Rectangle redrawRect = null;
            for (int i=0;i<hitColumnIndices.length;i++) {
                if (redrawRect == null) {
                    redrawRect = header.getHeaderRect(hitColumnIndices[i]);
                } else {
                    redrawRect.add(header.getHeaderRect(hitColumnIndices[i]));
                }
            }
            // At this point the header still holds the old dragged distance; it is replaced only
            // by setDraggedDistance at the end of this method.
            redrawRect.x += header.getDraggedDistance();
            Rectangle redrawRect2 = null;
            for (int i=0;i<hitColumnIndices.length;i++) {
                if (redrawRect2 == null) {
                    redrawRect2 = header.getHeaderRect(hitColumnIndices[i]);
                } else {
                    redrawRect2.add(header.getHeaderRect(hitColumnIndices[i]));
                }
            }
            redrawRect2.x += draggedDistance;
            redrawRect = redrawRect.union(redrawRect2);
            header.repaint(redrawRect.x, 0, redrawRect.width, redrawRect.height);
            JTable table = header.getTable();
            if (table != null) {
                int columnMargin = header.getColumnModel().getColumnMargin();
                // The table body is repainted over the same horizontal strip for all rows, since
                // dragged columns also move their cells.
                table.repaint(redrawRect.x, 0, redrawRect.width + (useMargin ? columnMargin : 0), (table.getRowHeight() + table.getIntercellSpacing().height)*table.getRowCount());
            }
            // Dragged columns are stored again in view order after the moves, keeping the array
            // sorted the way paint and later calls to move expect.
            TableColumn[] cols = new TableColumn[hitColumnIndices.length];
            for (int i=0;i<cols.length;i++) {
                cols[i] = columnModel.getColumn(hitColumnIndices[i]);
            }
            header.setDraggedColumns(cols);
            setDraggedDistance(draggedDistance, hitColumnIndices);
        }
    }


    /**
     * Installs the renderer pane, defaults and listeners on the JTableHeader.
     */
    public void installUI(javax.swing.JComponent c) {

        // This UI works only with AttributiveCellTableHeader; any other component fails this cast.
        header = (AttributiveCellTableHeader)c;

        rendererPane = new javax.swing.CellRendererPane();
        header.add(rendererPane);

        installDefaults();
        installListeners();
        installKeyboardActions();

    }

    /**
     * Sets up the appropriate defaults for the JTableHeader.
     *
     * @see #installUI
     */
    private void installDefaults() {
        javax.swing.LookAndFeel.installColorsAndFont(header,
                "TableHeader.background",
                "TableHeader.foreground",
                "TableHeader.font");
    }

    /**
     * Attaches listeners to the JTableHeader.
     *
     * @see #installUI
     */
    private void installListeners() {
        mouseInputListener = createMouseInputListener();

        header.addMouseListener(mouseInputListener);
        header.addMouseMotionListener(mouseInputListener);
    }

    /**
     * No keyboard actions are registered on the JTableHeader.
     */
    private void installKeyboardActions() {
    }

    /**
     * Detaches the UI as the UI delegate for the specified component.
     * This method executes the opposite operations of installUI().
     * @see #installUI
     */
    public void uninstallUI(javax.swing.JComponent c) {
        uninstallDefaults();
        uninstallListeners();
        uninstallKeyboardActions();

        // The header reference is cleared last because the uninstall steps above still use it.
        header.remove(rendererPane);
        rendererPane = null;
        header = null;

    }

    /**
     * Defaults installed by this class are left as they are.
     *
     * @see #uninstallUI
     */
    private void uninstallDefaults() {
    }

    private void uninstallListeners() {
        header.removeMouseListener(mouseInputListener);
        header.removeMouseMotionListener(mouseInputListener);

        mouseInputListener = null;
    }

    /**
     * No keyboard actions were installed, so there are none to remove.
     */
    private void uninstallKeyboardActions(){
    }

    private boolean first = true;
    private boolean useMargin = false;
    boolean getUseMargin(){
        return useMargin;
    }

    /**
     * Paints the header. Columns being dragged are painted last,
     * shifted by the dragged distance.
     *
     * @see javax.swing.plaf.ComponentUI#paint
     */
    public void paint(Graphics g, javax.swing.JComponent c) {
        if (header.getColumnModel().getColumnCount() <= 0) {
            return;
        }
        // On the first paint only, useMargin is set if the table width differs from the sum of the
        // column widths. Widths of cells, the header size and the repaint area then add the column
        // margin to every column. This is not checked again later.
        if (first){
            first =false;
            // this will be the default: if we don't detect use margin,
            // useMargin will be false
            int width = header.getTable().getSize().width;
            TableColumnModel cm = header.getColumnModel();
            int calc_width = 0;
            for (int i = 0; i < cm.getColumnCount(); i++)
                calc_width +=  cm.getColumn(i).getWidth();
            useMargin = header.getTable().getSize().width != calc_width;
            header.getTable().invalidate();
            header.getTable().repaint();
        }
        Rectangle clip = g.getClipBounds();
        TableColumnModel cm = header.getColumnModel();
        int cMin = cm.getColumnIndexAtX(clip.x);
        int cMax = cm.getColumnIndexAtX(clip.x + clip.width -1);
        // This should never happen.
        if (cMin == -1) {
            cMin = 0;
        }
        // If the table does not have enough columns to fill the view we'll get -1.
        // Replace this with the index of the last column.
        if (cMax == -1) {
            cMax = cm.getColumnCount()-1;
        }
        TableColumn[] draggedColumns = header.getDraggedColumns();
        // Paint the cells
        Rectangle cellRect = header.getHeaderRect(cMin);
        java.awt.Dimension size = header.getSize();
        int columnMargin = header.getColumnModel().getColumnMargin();
        // Dragged columns are skipped here and painted afterwards, on top of the others.
        for(int column = cMin; column <= cMax; column++){
            cellRect.y = 0;
            cellRect.height = size.height;
            TableColumn aColumn = cm.getColumn(column);
            int columnWidth = aColumn.getWidth();
            cellRect.width = columnWidth + (useMargin ? columnMargin : 0);

            boolean in_drag = false;
            if (draggedColumns != null) {
                for (int i=0;i<draggedColumns.length;i++) {
                    if (draggedColumns[i] == aColumn) {
                        in_drag = true;
                        break;
                    }
                }
            }
            if (!in_drag) {
                paintCell(g, cellRect, column);
            }
            cellRect.x += cellRect.width;
        }
        // Now, if there are any columns being dragged,
        // paint them from left to right.
        if (draggedColumns != null) {
            // The dragged group's original slots are filled with the parent's background, and the
            // group is then drawn shifted by the dragged distance, starting at the leftmost
            // dragged column.
            int[] draggedColumnsIndices = viewIndicesForColumns(draggedColumns);
            Rectangle draggedCellsRect = null;
            for (int i=0;i<draggedColumnsIndices.length;i++) {
                if (draggedCellsRect == null) {
                    draggedCellsRect = header.getHeaderRect(draggedColumnsIndices[i]);
                } else {
                    draggedCellsRect.add(header.getHeaderRect(draggedColumnsIndices[i]));
                }
            }
            g.setColor(header.getParent().getBackground());
            g.fillRect(draggedCellsRect.x, draggedCellsRect.y, draggedCellsRect.width, draggedCellsRect.height);
            cellRect = header.getHeaderRect(draggedColumnsIndices[0]);
            cellRect.x += header.getDraggedDistance();
            Vector draggedCellsV = new Vector();
            for (int i=0;i<draggedColumns.length;i++) {
                cellRect.y = 0;
                cellRect.height = size.height;
                int columnWidth = draggedColumns[i].getWidth();
                cellRect.width = columnWidth + (useMargin ? columnMargin : 0);
                paintCell(g, cellRect, draggedColumnsIndices[i]);
                cellRect.x += cellRect.width;
            }
        }
        // Remove all components in the rendererPane.
        rendererPane.removeAll();
    }

    /**
     * Provides a view index array sorted from least to greatest
     * indicating where the columns in the header fall relative to
     * the view.
     *
     * @param cols columns for which to get an index
     * @return array of view indices sorted from least to greatest
     */
    private int[] viewIndicesForColumns(TableColumn[] cols) {
        TableColumnModel cm = header.getColumnModel();
        if (cols == null) {
            return null;
        }
        int[] indices = new int[cols.length];
        for (int i=0;i<cols.length;i++) {
            for (int column = 0; column < cm.getColumnCount(); column++) {
                if (cm.getColumn(column) == cols[i]) {
                    indices[i] = column;
                    break;
                }
            }
        }
        Arrays.sort(indices);
        return indices;
    }

    /**
     * Paint a cell in the header
     * @param g graphics context to paint to
     * @param cellRect bounds of the cell to be painted
     * @param columnIndex index of the column of the cell to paint.
     */
    private void paintCell(Graphics g, java.awt.Rectangle cellRect, int columnIndex) {
        java.awt.Component component = getHeaderRenderer(columnIndex);
        rendererPane.add(component);
        rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y,
                cellRect.width, cellRect.height, true);
    }

    /**
     * Get the header renderer for a particular column
     * @param columnIndex column to get the header for
     * @return The component part of the header for that column
     */
    private java.awt.Component getHeaderRenderer(int columnIndex) {
        TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
        javax.swing.table.TableCellRenderer renderer = aColumn.getHeaderRenderer();
        if (renderer == null) {
            renderer = header.getDefaultRenderer();
        }
        // Row -1 tells the renderer that this is a header cell and not a body cell.
        return renderer.getTableCellRendererComponent(header.getTable(), aColumn.getHeaderValue(), false, false,-1, columnIndex);
    }

    /**
     * Get the height of the header
     * @return the height of the header
     */
    private int getHeaderHeight() {
        // The height is the tallest preferred height of any column's header renderer, and 0 when
        // there are no columns.
        int height = 0;
        TableColumnModel columnModel = header.getColumnModel();
        for(int column = 0; column < columnModel.getColumnCount(); column++){
            TableColumn aColumn = columnModel.getColumn(column);
            Component comp = getHeaderRenderer(column);
            int rendererHeight = comp.getPreferredSize().height;
            height = Math.max(height, rendererHeight);
        }
        return height;
    }

    /**
     * Get the width and height of the header
     * @param width width of the header
     * @return Width and height of the header
     */
    private java.awt.Dimension createHeaderSize(long width) {
        if (useMargin) {
            TableColumnModel columnModel = header.getColumnModel();
            // When useMargin is set, one column margin per column is added, matching the extra
            // width painted for each cell.
            width += columnModel.getColumnMargin() * columnModel.getColumnCount();
        }
        if (width > Integer.MAX_VALUE) {
            width = Integer.MAX_VALUE;
        }
        return new java.awt.Dimension((int)width, getHeaderHeight());
    }

    /**
     * Get the width and height of the header
     * @param c not used
     * @return Width and height of the header
     */
    public java.awt.Dimension getMinimumSize(javax.swing.JComponent c) {
        long width = 0;
        java.util.Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            width = width + aColumn.getMinWidth();
        }
        return createHeaderSize(width);
    }

    /**
     * Get the width and height of the header
     * @param c not used
     * @return Width and height of the header
     */
    public java.awt.Dimension getPreferredSize(javax.swing.JComponent c) {
        long width = 0;
        java.util.Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            width = width + aColumn.getPreferredWidth();
        }
        return createHeaderSize(width);
    }

    /**
     * Get the width and height of the header
     * @param c not used
     * @return Width and height of the header
     */
    public java.awt.Dimension getMaximumSize(javax.swing.JComponent c) {
        long width = 0;
        java.util.Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            width = width + aColumn.getMaxWidth();
        }
        return createHeaderSize(width);
    }

}
