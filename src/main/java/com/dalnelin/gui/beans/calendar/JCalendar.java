package com.dalnelin.gui.beans.calendar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

/**
 * Month calendar drawn on a grid of 7 columns and 8 equal rows: a title row (previous-month
 * arrow, month and year, next-month arrow), a row of weekday headings, then six rows of days.
 * Cells are separated by horizontal and vertical gaps through which the renderers' backdrops
 * show. Heading cells are painted by the heading renderer, day cells by the day renderer. The
 * selection model holds the selected day as its day of month - 1. Clicking a day selects it and
 * fires an action event from this calendar; clicking an arrow changes the month without one.
 */
public class JCalendar extends JComponent {
    private static final int COLUMNS = 7;
    private static final int ROWS = 8;

    private Calendar date;
    private int hgap, vgap;
    private ListSelectionModel selectionModel;
    private CalendarRenderer headingRenderer, dayRenderer;
    private CellRendererPane rendererPane;
    private SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy");
    private String[] weekdays = new DateFormatSymbols().getShortWeekdays();

    public JCalendar(Calendar date, int hgap, int vgap, ListSelectionModel selectionModel,
                     CalendarRenderer headingRenderer, CalendarRenderer dayRenderer) {
        this.hgap = hgap;
        this.vgap = vgap;
        this.selectionModel = selectionModel;
        this.headingRenderer = headingRenderer;
        this.dayRenderer = dayRenderer;
        add(rendererPane = new CellRendererPane());
        setDate(date);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                pick(me.getPoint());
            }
        });
    }

    /**
     * Shows the month of the given date with its day selected. The calendar keeps a copy, so
     * later changes on either side do not reach the other.
     */
    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
        int index = this.date.get(Calendar.DAY_OF_MONTH) - 1;
        selectionModel.setSelectionInterval(index, index);
        repaint();
    }

    public Calendar getDate() {
        return (Calendar) date.clone();
    }

    public void addActionListener(ActionListener al) {
        listenerList.add(ActionListener.class, al);
    }

    private void pick(Point p) {
        int months = cellRect(0, 0).contains(p) ? -1 : cellRect(0, COLUMNS - 1).contains(p) ? 1 : 0;
        if (months != 0) {
            // Calendar.add keeps the day inside the new month: January 31 becomes the last of February.
            Calendar month = getDate();
            month.add(Calendar.MONTH, months);
            setDate(month);
            return;
        }
        int days = date.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            if (dayRect(day).contains(p)) {
                date.set(Calendar.DAY_OF_MONTH, day);
                setDate(date);
                ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
                ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].actionPerformed(ae);
                return;
            }
        }
    }

    /**
     * The cells share out the current size after the gaps, so the grid fills the component.
     */
    private Rectangle cellRect(int row, int column) {
        int width = (getWidth() - (COLUMNS + 1) * hgap) / COLUMNS;
        int height = (getHeight() - (ROWS + 1) * vgap) / ROWS;
        return new Rectangle(hgap + column * (width + hgap), vgap + row * (height + vgap),
                width, height);
    }

    /**
     * Day 1 sits under its weekday heading; the columns start at the date's first day of week.
     */
    private Rectangle dayRect(int day) {
        Calendar first = (Calendar) date.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
        return cellRect(2 + cell / COLUMNS, cell % COLUMNS);
    }

    private String weekday(int column) {
        return weekdays[(date.getFirstDayOfWeek() - 1 + column) % 7 + 1];
    }

    @Override
    public Dimension getPreferredSize() {
        // Every cell gets the size of the largest heading or day; the title spans five cells.
        Dimension cell = new Dimension();
        for (int column = 0; column < COLUMNS; column++)
            grow(cell, headingRenderer, weekday(column), 0);
        grow(cell, headingRenderer, "<", 0);
        grow(cell, dayRenderer, Integer.valueOf(28), 0);
        grow(cell, headingRenderer, titleFormat.format(date.getTime()), 4 * hgap);
        return new Dimension(COLUMNS * cell.width + (COLUMNS + 1) * hgap,
                ROWS * cell.height + (ROWS + 1) * vgap);
    }

    private void grow(Dimension cell, CalendarRenderer renderer, Object value, int titleGaps) {
        Dimension size = renderer.getCalendarRendererComponent(this, value, false, false)
                .getPreferredSize();
        if (titleGaps > 0)
            cell.width = Math.max(cell.width, (size.width - titleGaps + 4) / 5);
        else
            cell.width = Math.max(cell.width, size.width);
        cell.height = Math.max(cell.height, size.height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int split = cellRect(2, 0).y;
        g.setColor(headingRenderer.getBackdrop());
        g.fillRect(0, 0, getWidth(), split);
        g.setColor(dayRenderer.getBackdrop());
        g.fillRect(0, split, getWidth(), getHeight() - split);

        paintCell(g, headingRenderer, "<", false, false, cellRect(0, 0));
        paintCell(g, headingRenderer, titleFormat.format(date.getTime()), false, false,
                cellRect(0, 1).union(cellRect(0, COLUMNS - 2)));
        paintCell(g, headingRenderer, ">", false, false, cellRect(0, COLUMNS - 1));
        for (int column = 0; column < COLUMNS; column++)
            paintCell(g, headingRenderer, weekday(column), false, false, cellRect(1, column));
        int days = date.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            boolean focused = hasFocus() && selectionModel.getLeadSelectionIndex() == day - 1;
            paintCell(g, dayRenderer, Integer.valueOf(day), focused,
                    selectionModel.isSelectedIndex(day - 1), dayRect(day));
        }
        rendererPane.removeAll();
    }

    private void paintCell(Graphics g, CalendarRenderer renderer, Object value, boolean focused,
                           boolean selected, Rectangle r) {
        Component c = renderer.getCalendarRendererComponent(this, value, focused, selected);
        rendererPane.paintComponent(g, c, this, r.x, r.y, r.width, r.height, true);
    }
}
