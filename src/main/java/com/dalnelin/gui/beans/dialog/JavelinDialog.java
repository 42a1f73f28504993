package com.dalnelin.gui.beans.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Dialog that centers on its parent. A modal one is made visible when show is called, any other
 * shortly after.
 */
public class JavelinDialog extends JDialog
{
  public JavelinDialog(Dialog owner)
  {
    super(owner);
  }

  public JavelinDialog(Dialog owner, boolean modal)
  {
    super(owner, modal);
  }

  public JavelinDialog(Dialog owner,
                String title)
  {
    super(owner, title);
  }

  public JavelinDialog(Dialog owner,
                String title, boolean modal)
  {
    super(owner, title, modal);
  }

  public JavelinDialog(Frame owner)
  {
    super(owner);
  }

  public JavelinDialog(Frame owner, boolean modal)
  {
    super(owner, modal);
  }

  public JavelinDialog(Frame owner,
                String title)
  {
    super(owner, title);
  }

  public JavelinDialog(Frame owner,
                String title, boolean modal)
  {
    super(owner, title, modal);
  }

  private void _show()
  {
    super.show();
  }

  @Override
  public void show()
  {
    // A dialog without a parent is left where it is.
    Component parent = getParent();
    if (parent != null)
    {
      Point parentLoc = parent.getLocation();
      Dimension parentSize = parent.getSize();
      Dimension thisSize = getSize();
      int x = parentLoc.x + (parentSize.width - thisSize.width) / 2;
      int y = parentLoc.y + (parentSize.height - thisSize.height) / 2;
      setLocation((x < 0) ? 0 : x, (y < 0) ? 0 : y);
    }

    // A modal dialog is shown at once, so this method blocks until it is closed. Any other runs
    // on the event thread after a 20 ms one-shot delay, so this method returns before it appears.
    if (isModal())
    {
      _show();
      return;
    }
    Timer t = new Timer(20, new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        _show();
      }
    });
    t.setRepeats(false);
    t.start();
  }
}
