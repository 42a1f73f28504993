package com.dalnelin.gui.beans.datetime;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel holding one text field that edits a date or a time of day. A time of day reads
 * H:mm:ss on the 24 hour clock; a date is in a java.text.DateFormat style of the root locale. It
 * starts at the current date and time.
 */
public class DateTimeEditor extends JPanel
{
  /**
   * kind 0 edits a time of day, any other value a date; style is the DateFormat style of the
   * date.
   */
  public DateTimeEditor(int kind, int style)
  {
    if (kind == 0)
      format_ = new SimpleDateFormat("H:mm:ss");
    else
      format_ = DateFormat.getDateInstance(style, Locale.ROOT);
    setLayout(new BorderLayout());
    add(field_, BorderLayout.CENTER);
    // A subclass that listens for focus hears the inner field's focus changes, not this panel's,
    // so it can re-fire them as its own without hearing them again.
    if (this instanceof FocusListener)
      field_.addFocusListener((FocusListener) this);
    setDate(new Date());
  }

  public void setDate(Date date)
  {
    date_ = date;
    field_.setText(format_.format(date));
  }

  /**
   * Takes up any edit in the field first. Edited text that does not parse is replaced by the last
   * good date, which is returned.
   */
  public Date getDate()
  {
    String text = field_.getText();
    // Untouched text keeps the date as set, including the parts the format does not show.
    if (!text.equals(format_.format(date_)))
    {
      try
      {
        date_ = format_.parse(text);
      } catch (ParseException e)
      {
        field_.setText(format_.format(date_));
      }
    }
    return date_;
  }

  private DateFormat format_;
  private JTextField field_ = new JTextField();
  private Date date_;
}
