/*
 * A text field that checks, when Enter is pressed or focus leaves, that any non-empty text parses
 * as a URL; if it does not, an error dialog is shown and the field takes focus back with all its
 * text selected.
 */
package com.dalnelin.configurator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class URLTextField extends JTextField implements FocusListener, ActionListener {
  
  /**
   * Flag used to stop recursion
  */
  private boolean holdRecursion_ = false;
  
  public URLTextField(String defaultValue) {
    this();
    this.setText(defaultValue);
  }
  
  public URLTextField() {
    this.setColumns(10);
    this.addFocusListener(this);
    this.addActionListener(this);
  }
  
public void actionPerformed(ActionEvent ae) {
  checkValidity();
}

public void focusGained(FocusEvent fe) {
}

public void focusLost(FocusEvent fe) {
  checkValidity();
}

  private void checkValidity() {
    //Prevent recursion from actionPerformed
    if (holdRecursion_) {
      return;
    }
    // The flag is set before the dialog opens, since the dialog takes focus, fires focusLost and
    // would otherwise re-enter this check.
    holdRecursion_ = true;
    String text = getText();
    if (text != null && text.length() != 0) {
      try {
        //Will throw exception if this is not a valid URL
        new URL(text);
      } catch (MalformedURLException mue) {
        JOptionPane.showMessageDialog(null, "Malformed URL", "Invalid Value", JOptionPane.ERROR_MESSAGE);
        // Focus and selection are restored later on the event thread, once the dialog has closed.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            requestFocus();
            setSelectionStart(0);
            setSelectionEnd(text.length());
          }
        });
      }
    }
    holdRecursion_ = false;
  }

}
