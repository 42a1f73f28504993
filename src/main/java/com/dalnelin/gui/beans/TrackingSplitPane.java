/*
 * Split pane that remembers its divider position as a fraction of its size and restores that
 * fraction whenever the pane is resized, so the divider moves proportionally. Every constructor
 * stores the initial fraction and registers the pane as a listener on itself. addImpl also
 * registers it on whatever component is added as the divider. A divider move recomputes the
 * fraction from the divider's centre, and a resize of the pane applies the stored fraction.
 */
package com.dalnelin.gui.beans;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JSplitPane;

public class TrackingSplitPane
    extends JSplitPane implements ComponentListener
{
  public TrackingSplitPane(double initialRatio)
  {
    init(initialRatio);
  }

  public TrackingSplitPane(int orientation, double initialRatio)
  {
    super(orientation);
    init(initialRatio);
  }

  public TrackingSplitPane(int orientation, boolean continuousLayout,
                           double initialRatio)
  {
    super(orientation, continuousLayout);
    init(initialRatio);
  }

  public TrackingSplitPane(int orientation, boolean continuousLayout,
                           Component left, Component right, double initialRatio)
  {
    super(orientation, continuousLayout, left, right);
    init(initialRatio);
  }

  public TrackingSplitPane(int orientation, Component left, Component right,
                           double initialRatio)
  {
    super(orientation, left, right);
    init(initialRatio);
  }

  private void init(double initialRatio)
  {
    ratio_ = initialRatio;
    addComponentListener(this);
  }

  @Override
  public void addImpl(Component comp, Object constraints, int index)
  {
    if ("divider".equals(constraints))
    {
      // Only one divider is tracked, so the listener is taken off any earlier one.
      if (divider_ != null)
        divider_.removeComponentListener(this);
      comp.addComponentListener(this);
      divider_ = comp;
    }
    super.addImpl(comp, constraints, index);
  }

  public void componentResized(ComponentEvent ce)
  {
    // Divider events also reach this method, so only resizes of the pane itself reapply the
    // fraction.
    if (ce.getSource() == this)
      setDividerLocation(ratio_);
  }

  public void componentHidden(ComponentEvent ce)
  {
  }

  public void componentShown(ComponentEvent ce)
  {
  }

  public void componentMoved(ComponentEvent ce)
  {
    if (ce.getSource() != divider_)
      return;
    double dividerLocation = getDividerLocation();
    double dividerSize = getDividerSize();
    int total = (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ?
        getSize().width : getSize().height;
    // Divider at 195, divider size 10 and pane width 400 give (195 + 5) / 400 = 0.5.
    double try_ratio = (dividerLocation + dividerSize / 2) / total;
    // A ratio above 1 is discarded and the previous value is kept.
    if (try_ratio > 1)
      return;
    ratio_ = try_ratio;
  }

  private double ratio_;
  private Component divider_;
}
