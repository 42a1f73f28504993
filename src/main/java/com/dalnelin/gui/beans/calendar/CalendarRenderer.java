/*
 * Contract for producing the component that paints one calendar cell from its value, focus and
 * selection, plus a backdrop colour.
 */
package com.dalnelin.gui.beans.calendar;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;

public interface CalendarRenderer {
    Component getCalendarRendererComponent(JComponent calendar,
                                           Object value,
                                           boolean focused,
                                           boolean selected);
    Color getBackdrop();
}
