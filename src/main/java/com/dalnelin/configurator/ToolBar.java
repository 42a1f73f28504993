/*
 * Builds a fixed toolbar with the configurator icon filling the centre and a help button on the
 * east edge; pressing the button passes the toolbar's enclosing window to config's toggleHelpMode.
 */
package com.dalnelin.configurator;

import com.dalnelin.gui.beans.Icons;
import com.dalnelin.gui.beans.JavelinColors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

class ToolBar extends JToolBar {

  //Fields
  private JLabel configuratorLabel = new JLabel();
  private Config config_;

  //Constructor
  ToolBar(Config config) {
    this.config_ = config;
    this.setLayout(new BorderLayout());
    this.setFloatable(false);
    configuratorLabel.setIcon(Icons.getIconFromFileOnPath("/icons/Configurator.SM.gif"));
    add(configuratorLabel, BorderLayout.CENTER);
    JButton helpButton = new JButton(config.helpIcon_);
    // The button asks for two pixels more than the help icon each way, so a 16x16 icon gives an
    // 18x18 button.
    helpButton.setPreferredSize(new Dimension(config.helpIcon_.getIconWidth() + 2, config.helpIcon_.getIconHeight() + 2));
    helpButton.setFocusPainted(false);
    helpButton.addActionListener(
        new ActionListener() {
          //Toggle help mode
          public void actionPerformed(ActionEvent ae) {
            // The enclosing window is looked up at click time, because at construction the toolbar
            // has no parent yet.
            config_.toggleHelpMode((Window)getTopLevelAncestor());
          }
        }
    );
    add(helpButton, BorderLayout.EAST);
    this.setBackground(JavelinColors.beige);
  }



}
