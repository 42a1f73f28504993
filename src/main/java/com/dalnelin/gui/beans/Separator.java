/*
 * Panel that paints a horizontal line through its vertical middle.
 */
package com.dalnelin.gui.beans;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class Separator extends JPanel
{
  @Override
  public void paint(Graphics g)
  {
    super.paint(g);
    Dimension size = getSize();
    int width = (int) (size.width * 0.5);
    // The line covers the central half of the width: at width 200 it runs from x=50 to x=150.
    int offset = (size.width - width) / 2;
    g.drawLine(offset, size.height/2, size.width - offset, size.height/2);
  }
}
