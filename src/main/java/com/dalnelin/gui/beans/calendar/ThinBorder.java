package com.dalnelin.gui.beans.calendar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * One-pixel bevel: raised for BevelBorder.RAISED (0), lowered for any other type.
 */
public class ThinBorder extends AbstractBorder {
    private int type;

    public ThinBorder(int type) {
        this.type = type;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color light = c.getBackground().brighter();
        Color dark = c.getBackground().darker();
        // The top and left edges take the light color when raised, the bottom and right the dark.
        g.setColor(type == 0 ? light : dark);
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
        g.setColor(type == 0 ? dark : light);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(1, 1, 1, 1);
        return insets;
    }
}
