/*
 * Read-only date field with an arrow button that drops down a JCalendar in a popup menu. A click
 * on the text or the button toggles the popup through actionPerformed. Picking a date in the
 * calendar writes it into the field through setField, notifies the registered action listeners
 * with this panel as source, and hides the popup. The calendarUp and justArmed flags together
 * decide whether a button click opens the popup or only marks it closed. Focus losses of the inner
 * parts are re-raised as focus events of this panel.
 */
package com.dalnelin.gui.beans.calendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

public class JCalendarField extends JPanel implements ActionListener, FocusListener {
    protected DateFormat formatter;

    protected BasicArrowButton calendarButton;
    protected JCalendar calendar;
    protected JPopupMenu popup;
    protected JTextField field;

    protected Calendar date;
    /**
     * calendarUp records whether the popup counts as showing; justArmed marks a button press since
     * the last toggle.
     */
    protected boolean calendarUp, justArmed;

    public JCalendarField() {
        this(Calendar.getInstance());
    }

    public JCalendarField(Calendar date) {
        formatter = DateFormat.getDateInstance(DateFormat.LONG);
        calendarUp = false;
        justArmed = false;
        // Created before any listener can be added, since addActionListener synchronizes on it.
        actionListeners = new Vector();

        setLayout(new BorderLayout());
        add("Center", field = new JTextField());
        // Selection colours equal the normal colours, so selected text shows no highlight; the
        // field's border moves to the panel so it also surrounds the button.
        field.setEditable(false);
        field.setSelectionColor(field.getBackground());
        field.setSelectedTextColor(field.getForeground());
        setBorder(field.getBorder());
        field.setBorder(null);
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                // A faked event with the field as source takes the same toggle path as the button.
                if (!calendarUp)
                    actionPerformed(new ActionEvent(field, 0, ""));
            }
        });
        field.addFocusListener(this);

        calendarButton = new BasicArrowButton(BasicArrowButton.SOUTH);
        calendarButton.addActionListener(this);
        calendarButton.addFocusListener(this);

        add("East", calendarButton);

        calendar = new JCalendar(date, 1,
                1, new DefaultListSelectionModel(),
                new SimpleCalendarRenderer(true), new SimpleCalendarRenderer(false));
        calendar.addActionListener(this);
        calendar.addFocusListener(this);

        popup = new JPopupMenu();
        popup.add(calendar);

        // Stores and shows the initial date; a null date fails on date.getTime().
        setField(date);

        // Determine when the button is off and on so that we can do this *just* right
        calendarButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                // If the popup closes after this press, popupMenuWillBecomeInvisible leaves
                // calendarUp true, and actionPerformed then only clears it instead of reopening.
                if (calendarButton.getModel().isPressed())
                    justArmed = true;
            }
        });

        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent pme) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
                // Any other close, such as after a pick, marks the popup down.
                if (!justArmed) calendarUp = false;
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
            }
        });

        addFocusListener(this); // Pass on focus events.  The calendar will take
        // focus, and if not this, then field.
    }

    // Focus Bounce Control
    private boolean internalFocusGain = false;
    private boolean internalFocusLoss = false;

    // Keep the focus bouncing out of the way.
    @Override
    public void requestFocus() {
        field.requestFocus();
    }

    public void focusGained(FocusEvent fe) {
    }

    public void focusLost(FocusEvent fe) {
        // The source check stops the panel's own re-raised loss from being re-raised again.
        if (fe.getSource() != this) proxyFocusEventToParent(fe);
    }

    private void proxyFocusEventToParent(FocusEvent fe) {
        // processFocusEvent hands the copy to this panel's focus listeners, including this one.
        processFocusEvent(new FocusEvent(this, fe.getID()));
    }

    // Event Handling
    private Vector actionListeners;

    public void addActionListener(ActionListener al) {
        synchronized (actionListeners) {
            if (!actionListeners.contains(al))
                actionListeners.addElement(al);
        }
    }

    public void removeActionListener(ActionListener al) {
        synchronized (actionListeners) {
            if (actionListeners.contains(al))
                actionListeners.removeElement(al);
        }
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == calendarButton || ae.getSource() == field) {
            field.requestFocus();
            // Clears any root-pane default button so Enter does not trigger it while the popup is
            // in use.
            getRootPane().setDefaultButton(null);
            if (calendarUp)
                calendarUp = false;
            else {
                Dimension dim = calendarButton.getSize();
                // The calendar is reset to the date last shown in the field each time it opens.
                calendar.setDate(date);
                // Right-aligns the popup with the button, just below it: a 20x20 button and a
                // 200-wide popup put it at (-180, 20) relative to the button.
                popup.show(calendarButton, dim.width - popup.getPreferredSize().width, dim.height);
                calendarUp = true;
            }
            // Every toggle consumes the armed mark.
            justArmed = false;
        }

        if (ae.getSource() == calendar) {
            // The text and stored date are updated before listeners are told.
            setField(calendar.getDate());
            ActionEvent _ae = new ActionEvent(this, 0, "");
            for (int i = 0; i < actionListeners.size(); i++)
                ((ActionListener) actionListeners.elementAt(i)).actionPerformed(_ae);
            // Hiding fires popupMenuWillBecomeInvisible, which marks the popup down when justArmed
            // is false.
            popup.setVisible(false);
            field.requestFocus();
        }
    }

    protected void setField(Calendar date) {
        this.date = date;
        field.setText(formatter.format(date.getTime()));
    }

    public void setDate(Calendar date) {
        // Passes the date to the calendar without calling setField directly.
        calendar.setDate(date);
    }

    public Calendar getDate() {
        // Reads the calendar's date rather than the date last shown in the field.
        return calendar.getDate();
    }

    public void setCalendar(JCalendar calendar) {
        popup.remove(this.calendar);
        // The replacement is wired as in the constructor and takes the old calendar's place in the
        // popup.
        this.calendar = calendar;
        calendar.addActionListener(this);
        calendar.addFocusListener(this);
        popup.add(calendar);
    }

    public JCalendar getCalendar() {
        return calendar;
    }

    public void setDateFormat(DateFormat formatter) {
        // Applies only to later setField calls; the current text keeps its old format.
        this.formatter = formatter;
    }
}
