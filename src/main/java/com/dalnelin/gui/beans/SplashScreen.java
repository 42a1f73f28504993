package com.dalnelin.gui.beans;

import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Borderless window showing one class path image, centred on the screen. A missing image leaves
 * the window empty instead of failing.
 */
public class SplashScreen extends JWindow
{
  public SplashScreen(String imagePath)
  {
    getContentPane().add(new JLabel(Icons.getIconFromFileOnPath(imagePath)));
    // The window is sized to the image before centring, so the image's centre is the screen's.
    pack();
    setLocationRelativeTo(null);
  }
}
