/*
 * Drives an AttributiveCellTableHeader whose model's CellSpan joins columns B and C. Each test
 * sends press, drag and release events to the header. It then checks the resulting column order by
 * header value, or a column's width after an edge drag.
 */
package com.dalnelin.gui.beans.table.attributiveCellTable;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AttributiveCellTableHeaderTest {
    private JFrame frame;
    private JTable table;
    private AttributiveCellTableHeader header;

    @Before
    public void setUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            CellSpan span = new CellSpan();
            // Joins columns 1 and 2 (B and C), the span the drag tests expect to move as one.
            span.combine(new int[] {1, 2});
            table = new JTable(new AttributiveCellTableModel(
                    new Object[][] {{"a", "b", "c", "d"}}, new Object[] {"A", "B", "C", "D"}, span));
            header = new AttributiveCellTableHeader(table.getColumnModel());
            table.setTableHeader(header);
            frame = new JFrame();
            frame.add(new JScrollPane(table));
            frame.setSize(400, 200);
            frame.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Each event is dispatched in its own EDT turn, so the layout a real drag gets between events
     * runs here too.
     */
    private void mouse(int id, int x) throws Exception {
        SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, id,
                System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                x, header.getHeight() / 2, 1, false, MouseEvent.BUTTON1)));
    }

    private void drag(int fromX, int distance) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, fromX);
        // Drags in 10-pixel steps: a distance of 120 gives 12 drag events ending at fromX + 120,
        // while a distance that is not a multiple of 10 stops short of it before the release.
        int step = distance > 0 ? 10 : -10;
        for (int dx = step; Math.abs(dx) <= Math.abs(distance); dx += step)
            mouse(MouseEvent.MOUSE_DRAGGED, fromX + dx);
        // Paints the header once into an off-screen image while the drag is still in progress,
        // before the release ends it.
        SwingUtilities.invokeAndWait(() -> header.paint(
                new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()));
        mouse(MouseEvent.MOUSE_RELEASED, fromX + distance);
    }

    private String order() {
        TableColumnModel cm = table.getColumnModel();
        String order = "";
        for (int i = 0; i < cm.getColumnCount(); i++)
            order += cm.getColumn(i).getHeaderValue();
        return order;
    }

    private int centre(int column) {
        Rectangle r = header.getHeaderRect(column);
        return r.x + r.width / 2;
    }

    @Test
    public void draggingSpannedColumnMovesItsSpan() throws Exception {
        drag(centre(1), 120);
        // Dragging B right moves its whole span past D, so C stays next to B.
        assertEquals("ADBC", order());
    }

    @Test
    public void draggingRightEndOfSpanLeftMovesItsSpan() throws Exception {
        drag(centre(2), -120);
        // Grabbing C, the right end of the span, still carries B with it ahead of A.
        assertEquals("BCAD", order());
    }

    @Test
    public void draggingColumnEdgeResizesIt() throws Exception {
        Rectangle a = header.getHeaderRect(0);
        // Pressing the last pixel of column A's header lands on its edge, so the drag widens A by
        // 40 and leaves the order unchanged.
        drag(a.x + a.width - 1, 40);
        assertEquals("ABCD", order());
        assertEquals(a.width + 40, table.getColumnModel().getColumn(0).getWidth());
    }
}
