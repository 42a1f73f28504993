package com.dalnelin.gui.beans.calendar;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Paints a calendar cell as a centered label showing the value's text. A heading renderer uses a
 * CalendarTitle in the table header colors; a day renderer uses a plain label in the list colors,
 * with the list selection colors for the selected day and a line border around the focused one.
 */
public class SimpleCalendarRenderer implements CalendarRenderer {
    private boolean heading;
    private JLabel label;

    public SimpleCalendarRenderer(boolean heading) {
        this.heading = heading;
        if (heading) {
            label = new CalendarTitle("");
        } else {
            label = new JLabel("", JLabel.CENTER);
        }
        label.setOpaque(true);
    }

    public Component getCalendarRendererComponent(JComponent calendar,
                                                  Object value,
                                                  boolean focused,
                                                  boolean selected) {
        label.setText(value == null ? "" : value.toString());
        if (heading) {
            label.setBackground(UIManager.getColor("TableHeader.background"));
            label.setForeground(UIManager.getColor("TableHeader.foreground"));
        } else {
            label.setBackground(UIManager.getColor(selected ? "List.selectionBackground" : "List.background"));
            label.setForeground(UIManager.getColor(selected ? "List.selectionForeground" : "List.foreground"));
            label.setBorder(focused ? BorderFactory.createLineBorder(label.getForeground())
                    : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
        return label;
    }

    public Color getBackdrop() {
        return heading ? Color.gray : Color.lightGray;
    }
}
