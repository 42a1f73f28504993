/*
 * Label that centres its text and carries a ThinBorder built with 0.
 */
package com.dalnelin.gui.beans.calendar;

import javax.swing.JLabel;

public class CalendarTitle extends JLabel {
    public CalendarTitle(String s) {
        super(s);
        setHorizontalAlignment(JLabel.CENTER);
        setBorder(new ThinBorder(0));
    }
}
