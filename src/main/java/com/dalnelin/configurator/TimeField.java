package com.dalnelin.configurator;

import com.dalnelin.gui.beans.datetime.DateTimeEditor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * A sub class of DateTimeEditor that supports parsing values in
 * Non Java date time format
 */
class TimeField extends DateTimeEditor implements FocusListener{
  /**
   * Accepts an hour without a leading zero, e.g. "9:05:00", and formats values the same way.
   */
  private DateFormat df = new SimpleDateFormat("H:mm:ss");

  /**
   * Flag used to stop recursion
  */
  private boolean holdRecursion_ = false;
  
  TimeField(String defaultValue) {
    // Sets up the editor with arguments 0 and 2 before any default value is applied.
    this();
    //Check for a default value
    if (defaultValue != null && defaultValue.length() != 0) {
      try {
        Date d = df.parse(defaultValue);
        this.setDate(d);
      } catch (Exception e) {
        // On an unparsable default the error is shown and the field keeps its initial value.
        JOptionPane.showMessageDialog(null, "Illegal Time Format: " + defaultValue, "Illegal Format", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  TimeField() {
    super(0, 2);
  }
  
  String getText() {
    // Always formatted as H:mm:ss, the same pattern that parses the default.
    return df.format(this.getDate());
  }

  //Proxies any focus events
  private void proxyFocusEvent(FocusEvent fe) {
    // The event is reissued with this field as its source, so listeners on the field see it as
    // their own.
    processFocusEvent(new FocusEvent(this, fe.getID()));
  }

  public void focusGained(FocusEvent fe) {
    proxyFocusEvent(fe);
  }

  public void focusLost(FocusEvent fe) {
    proxyFocusEvent(fe);
  }

}
