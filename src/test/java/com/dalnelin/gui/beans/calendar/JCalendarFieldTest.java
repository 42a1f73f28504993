/*
 * Exercises JCalendarField in a visible frame. Each test works on the event thread. It clicks the
 * field's calendarButton to drop the calendar down and presses calendar cells with synthesized
 * mouse events. It then checks the date the calendar shows, the inner field's text and the
 * ActionEvents the listener gathered. setUp builds a fresh field dated March 15, 2024 for every
 * test, and tearDown disposes its frame.
 */
package com.dalnelin.gui.beans.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JCalendarFieldTest {
    private JFrame frame;
    private JCalendarField field;
    /**
     * Filled by the listener added in setUp; JUnit makes a new test instance per test, so each
     * test starts with an empty list.
     */
    private List<ActionEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Components are built and shown on the event thread, and invokeAndWait lets setUp return
        // only once the frame is visible.
        SwingUtilities.invokeAndWait(() -> {
            // Friday March 15, 2024, in a calendar whose weeks start on Sunday.
            Calendar date = new GregorianCalendar(2024, Calendar.MARCH, 15);
            date.setFirstDayOfWeek(Calendar.SUNDAY);
            field = new JCalendarField(date);
            field.addActionListener(events::add);
            frame = new JFrame();
            frame.add(field, "North");
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Presses the mouse on the calendar cell at the given grid row and column (row 0 is the title,
     * row 1 the weekdays); the calendar has 7 columns, 8 rows and 1 pixel gaps.
     */
    private void pressCell(int row, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JCalendar calendar = field.getCalendar();
            // Seven columns with one-pixel gaps leave eight gap pixels across, and eight rows
            // leave nine down. For a 232-pixel-wide calendar the cell width is (232 - 8) / 7 = 32,
            // and column 3 is pressed at x = 1 + 3 * 33 + 16 = 116, the cell's centre.
            int width = (calendar.getWidth() - 8) / 7;
            int height = (calendar.getHeight() - 9) / 8;
            calendar.dispatchEvent(new MouseEvent(calendar, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                    1 + column * (width + 1) + width / 2, 1 + row * (height + 1) + height / 2,
                    1, false, MouseEvent.BUTTON1));
        });
    }

    /**
     * Reads the calendar's own date, which the month-arrow test expects to differ from the field's
     * date.
     */
    private void assertCalendarAt(int month, int day) {
        Calendar shown = field.getCalendar().getDate();
        assertEquals(2024, shown.get(Calendar.YEAR));
        assertEquals(month, shown.get(Calendar.MONTH));
        assertEquals(day, shown.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void arrowOpensAtFieldDateAndPickedDayFillsField() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The calendar alone moves elsewhere; opening must bring it back to the field's date.
            field.setDate(new GregorianCalendar(2030, Calendar.JULY, 1));
            field.calendarButton.doClick();
        });
        assertTrue(field.getCalendar().isShowing());
        assertCalendarAt(Calendar.MARCH, 15);

        // March 1 is in the Friday column, so the fourth column of the third week is the 13th.
        pressCell(4, 3);

        assertFalse(field.getCalendar().isShowing());
        // The expected text uses the default locale's LONG date format, so the check follows the
        // locale the JVM runs in.
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG)
                .format(new GregorianCalendar(2024, Calendar.MARCH, 13).getTime()),
                field.field.getText());
        assertEquals(1, events.size());
        // The event's source is the field itself, not the dropped-down calendar.
        assertSame(field, events.get(0).getSource());
    }

    @Test
    public void monthArrowChangesMonthWithoutPickingOrMovingFieldDate() throws Exception {
        SwingUtilities.invokeAndWait(() -> field.calendarButton.doClick());
        // Pressing the last column of the title row is expected to move the shown date to April
        // 15, keep the popup open and fire no event.
        pressCell(0, 6);

        assertTrue(field.getCalendar().isShowing());
        assertCalendarAt(Calendar.APRIL, 15);
        assertEquals(0, events.size());

        // Hiding the popup and reopening it shows March 15 again, so the month change never
        // reached the field's date.
        SwingUtilities.invokeAndWait(() -> {
            field.popup.setVisible(false);
            field.calendarButton.doClick();
        });
        assertCalendarAt(Calendar.MARCH, 15);
    }

    @Test
    public void setCalendarDropsDownTheNewCalendarAndItsPickFillsField() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The replacement calendar starts at the current date, so the March 13, 2024 pick
            // below holds only if dropping it down moves it to the field's date.
            field.setCalendar(new JCalendar(Calendar.getInstance(), 1, 1,
                    new DefaultListSelectionModel(), new SimpleCalendarRenderer(true),
                    new SimpleCalendarRenderer(false)));
            field.calendarButton.doClick();
        });
        assertTrue(field.getCalendar().isShowing());
        pressCell(4, 3);

        assertEquals(DateFormat.getDateInstance(DateFormat.LONG)
                .format(new GregorianCalendar(2024, Calendar.MARCH, 13).getTime()),
                field.field.getText());
        assertEquals(1, events.size());
    }
}
