/*
 * Swing panel that lets the user move values between an "Available" list and a chosen list with
 * ">>" and "<<" buttons, and reports each move to registered listeners. Callers set the full set
 * of choices with reload, fill both lists with setValue, and read the chosen list back with
 * getValue, which returns null when nothing is chosen. A button click moves the selected items,
 * notifies listeners, then recomputes which buttons are enabled; a selection change only
 * recomputes the buttons. Focus events and mouse enter/exit events from the two buttons and two
 * lists are re-fired on the panel itself.
 */
package com.dalnelin.configurator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ReferenceSelector extends JPanel implements ActionListener,
                                                  ListSelectionListener,
                                                  MouseListener,
                                                  FocusListener
  {
  //////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////
  ReferenceSelector(String name) 
    {
    //1 set the name
    name_ = name;

    //2 setup the GUI
    try {
      // jbInit must run before the wiring below, because it puts the lists into their scroll
      // panes. Any exception is only printed, and construction still completes.
      jbInit();
      this.removeButton_.addFocusListener(this);
      this.addButton_.addFocusListener(this);
      this.actualList_.addFocusListener(this);
      this.availableList_.addFocusListener(this);
      // The models are attached here, so the two lists always show actualListModel_ and
      // availableListModel_, which the other methods edit directly.
      this.actualList_.setModel(this.actualListModel_);
      this.availableList_.setModel(this.availableListModel_);
      this.actualList_.addListSelectionListener(this);
      this.availableList_.addListSelectionListener(this);
      this.removeButton_.addActionListener(this);
      this.addButton_.addActionListener(this);
      this.removeButton_.addMouseListener(this);
      this.addButton_.addMouseListener(this);
      this.actualList_.addMouseListener(this);
      this.availableList_.addMouseListener(this);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  //////////////////////////////////////////////////////////////
  // Package API
  //////////////////////////////////////////////////////////////
  void addReferenceSelectorListener(ReferenceSelectorListener rsl)
    {
    synchronized (listenerList_) {
      // A listener that is already registered is ignored, so it is still notified only once per
      // change.
      if (!listenerList_.contains(rsl)) listenerList_.addElement(rsl);
    }
  }

  void removeReferenceSelectorListener(ReferenceSelectorListener rsl)
    {
    synchronized (listenerList_) {
      if (listenerList_.contains(rsl)) listenerList_.removeElement(rsl);
    }
  }

  /**
   * A focus request on the panel goes to the available list instead of the panel itself.
   */
  public void requestFocus()
    {
    availableList_.requestFocus();
  }

  private void proxyFocusEventToParent(FocusEvent fe) 
    {
    // A new event is built with this panel as its source and the same ID (gained or lost), then
    // run through the panel's own focus processing, so FocusListeners on the panel hear about
    // focus changes in its parts.
    processFocusEvent(new FocusEvent(this, fe.getID()));
  }

  public void focusGained(FocusEvent fe) 
    {
    proxyFocusEventToParent(fe);
  }

  public void focusLost(final FocusEvent fe) 
    // NOTE: the focus check is deferred until pending events
    // have been processed.
    {
    // Running the check later lets the pending focus transfer finish first. If focus only moved
    // between the two buttons and two lists, one of them owns focus by then and the lost event is
    // dropped; only focus leaving all four reaches the panel's listeners.
    SwingUtilities.invokeLater
      (new Runnable() {
        public void run() {
          // Don't proxy to parent if this is a subcomponent.
          if (!removeButton_.hasFocus() &&
              !addButton_.hasFocus() &&
              !actualList_.hasFocus() &&
              !availableList_.hasFocus()) {
            proxyFocusEventToParent(fe);
          }
        }
      });
  }

  public void mouseEntered(MouseEvent me)
    {
    // The subcomponent's event is passed on unchanged, so its source and coordinates still refer
    // to the button or list under the mouse.
    processMouseEvent(me);
  }

  public void mouseExited(MouseEvent me)
    {
    processMouseEvent(me);
  }

  public void mouseReleased(MouseEvent me)
    {
  }

  public void mousePressed(MouseEvent me)
    {
  }

  public void mouseClicked(MouseEvent me)
    {
  }
  
  public void actionPerformed(ActionEvent ae) 
    {
    // Only the two buttons have this action listener, so any source other than addButton_ is the
    // remove button.
    if (ae.getSource() == this.addButton_) {
      int[] indices = this.availableList_.getSelectedIndices();
      // Selected values are copied out before anything is removed, because removing by index would
      // shift the later indices. For example, selected indices 1 and 3 in [a,b,c,d] give b and d,
      // but removing index 1 first would leave d at index 2.
      Vector v = new Vector();
      for (int i=0; i<indices.length; ++i) {
        v.addElement(this.availableListModel_.elementAt(indices[i]));
      }
      for (int i=0; i<v.size(); ++i) {
        Object o = v.elementAt(i);
        // Moved values are appended to the end of the other list in their source order;
        // removeElement drops the first equal entry.
        this.availableListModel_.removeElement(o);
        this.actualListModel_.addElement(o);
      }
    }
    else {
      int[] indices = this.actualList_.getSelectedIndices();
      Vector v = new Vector();
      for (int i=0; i<indices.length; ++i) {
        v.addElement(this.actualListModel_.elementAt(indices[i]));
      }
      for (int i=0; i<v.size(); ++i) {
        Object o = v.elementAt(i);
        this.actualListModel_.removeElement(o);
        this.availableListModel_.addElement(o);
      }
    }
    // Listeners are called only after both models are updated, then the button states are
    // recomputed from the new list contents.
    this.broadcastChange();
    this.updateButtons();
  }

  private void broadcastChange()
    {
    // One event, whose source is this panel, is shared by every listener, and listeners are called
    // in the order they were added. The event carries no values, so a listener reads the new state
    // with getValue.
    ReferenceSelectorEvent rse = new ReferenceSelectorEvent(this);
    for (int i=0; i<listenerList_.size(); ++i) {
      ((ReferenceSelectorListener)listenerList_.elementAt(i)).selectionChanged(rse);
    }
  }

  public void valueChanged(ListSelectionEvent lse)
    {
    this.updateButtons();
  }

  private void updateButtons()
    {
    // A button is enabled only when its source list is non-empty and has at least one selected
    // row.
    this.removeButton_.setEnabled(
      this.actualListModel_.size() > 0 && this.actualList_.getSelectedIndices().length > 0);
    this.addButton_.setEnabled(
      this.availableListModel_.size() > 0 && this.availableList_.getSelectedIndices().length > 0);
  }

  /**
   * Only allValues_ changes here; the lists show the change after the next setValue. A full reload
   * keeps the caller's Vector itself, so later incremental reloads append new, not-yet-present
   * values into that same object.
   */
  void reload(Vector allValues, boolean incremental)
    {
    if (!incremental) {
      this.allValues_ = allValues;
    }
    else {
      for (int i=0; i<allValues.size(); ++i) {
        Object value = allValues.elementAt(i);
        if (!this.allValues_.contains(value)) allValues_.addElement(value);
      }
    }
  }

  void setValue(Vector v)
    {
    // Both lists are rebuilt from scratch, and every known value starts out available.
    this.actualListModel_.clear();
    this.availableListModel_.clear();
    for (int i=0; i<this.allValues_.size(); ++i) {
      this.availableListModel_.addElement(this.allValues_.elementAt(i));
    }
    if (v == null) v = new Vector();
    // The loop walks the copy while entries missing from allValues_ are removed from the caller's
    // Vector v itself. For example, with allValues_ [a,b] and v [b,z], z is dropped and v becomes
    // [b]. Every element must be a String, or the cast throws.
    Vector copy = (Vector)v.clone();
    boolean found_one_to_remove = false;
    for (int i=0; i<copy.size(); ++i) {
      String elem = (String)copy.elementAt(i);
      if (!this.allValues_.contains(elem)) {
        v.removeElement(elem);
        found_one_to_remove = true;
      }
    }
    // Each remaining value is appended to the chosen list in v's order and taken out of the
    // available list. A value that appears twice in v shows up twice in the chosen list but is
    // removed from the available list only once.
    for (int i=0; i<v.size(); ++i) {
      String elem = (String)v.elementAt(i);
      this.actualListModel_.addElement(elem);
      int ndx;
      if ((ndx = this.availableListModel_.indexOf(elem)) >= 0) {
        this.availableListModel_.removeElementAt(ndx);
      }
    }
    // Listeners are told only when unknown values were dropped, because only then does the shown
    // selection differ from what the caller passed.
    if (found_one_to_remove) this.broadcastChange();
    this.updateButtons();
  }

  Vector getValue()
    {
    int size = this.actualListModel_.size();
    // An empty selection is returned as null rather than an empty Vector; setValue accepts null as
    // empty, so reading a value and setting it back still works.
    if (size == 0) return null;
    Vector v = new Vector();
    for (int i=0; i<size; ++i) {
      v.addElement(this.actualListModel_.elementAt(i));
    }
    return v;
  }
  
  //////////////////////////////////////////////////////////////
  // Package implementation details
  //////////////////////////////////////////////////////////////
  private void jbInit() throws Exception 
    {
    // Three panels are laid out left to right: the available list under its "Available" heading,
    // the button column, and the chosen list.
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.leftPanel_.setLayout(new BorderLayout());
    this.available_.setBorder(BorderFactory.createLoweredBevelBorder());
    this.available_.setHorizontalAlignment(SwingConstants.CENTER);
    this.available_.setText("Available");
    Font oldFont = this.getFont();
    // The buttons use a bold version of the font this panel has during construction.
    Font boldFont = new Font(oldFont.getName(),
                             Font.BOLD,
                             oldFont.getSize());
    this.removeButton_.setText("<<");
    this.removeButton_.setFont(boldFont);
    this.addButton_.setText(">>");
    this.addButton_.setFont(boldFont);
    this.centerPanel_.setLayout(new GridBagLayout());
    this.rightPanel_.setLayout(new BorderLayout());
    this.availableScrollPane_.setPreferredSize(new Dimension(100, 100));
    this.actualScrollPane_.setPreferredSize(new Dimension(100, 100));
    leftPanel_.add(available_, BorderLayout.NORTH);
    leftPanel_.add(availableScrollPane_, BorderLayout.CENTER);
    this.availableScrollPane_.getViewport().add(this.availableList_, null);
    GridBagConstraints gbc = new GridBagConstraints();
    // The remove button goes in row 1; the same constraints with gridy set to 0 then place the add
    // button above it. Both buttons keep their natural size with small insets.
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(3, 2, 3, 2);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    centerPanel_.add(this.removeButton_, gbc);
    gbc.gridy = 0;
    centerPanel_.add(this.addButton_, gbc);
    rightPanel_.add(this.actualScrollPane_, BorderLayout.CENTER);
    this.actualScrollPane_.getViewport().add(this.actualList_, null);
    this.add(leftPanel_);
    this.add(centerPanel_);
    this.add(rightPanel_);
  }

  //////////////////////////////////////////////////////////////
  // Package variables
  //////////////////////////////////////////////////////////////
  private JPanel leftPanel_ = new JPanel();
  private JPanel rightPanel_ = new JPanel();
  private JPanel centerPanel_ = new JPanel();
  private JLabel available_ = new JLabel();
  private JButton removeButton_ = new JButton();
  private JButton addButton_ = new JButton();
  private JList actualList_ = new JList();
  private JScrollPane availableScrollPane_ = new JScrollPane();
  private JList availableList_ = new JList();
  private JScrollPane actualScrollPane_ = new JScrollPane();
  private String name_;
  private DefaultListModel actualListModel_ = new DefaultListModel();
  private DefaultListModel availableListModel_ = new DefaultListModel();
  /**
   * Registered ReferenceSelectorListener objects; adding and removing lock on this Vector.
   */
  private Vector listenerList_ = new Vector();
  /**
   * Every value that can be chosen, as set by reload; setValue rebuilds both lists from it.
   */
  private Vector allValues_ = new Vector();
}
