package com.dalnelin.configurator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * A ThumbNail is an element that represents a Block.
 * In the editor, you can manipulate blocks, (create, delete,
 * etc.) by their representative ThumbNail.
 */
class ThumbNail extends JPanel implements KeyListener, FocusListener, ActionListener {

  //Fields
  private static Border selectBorder_;
  private static Border unselectBorder_;
  private static Icon blockIcon_;
  private static Font font_ = new Font("Serif", Font.BOLD, 14);
  /**
   * Shared by every thumbnail: a second plain single click on the same thumbnail starts editing
   * instead of selecting.
   */
  static ThumbNail lastClicked_ = null;

  private String name_;
  private JLabel iconLabel_;
  private JLabel textLabel_;
  private JTextField jtf_;
  /**
   * Listeners are kept unique; broadcastEvent notifies them from last added to first.
   */
  private Vector listeners_ = new Vector();
  private boolean selected_ = false;
  private boolean editing_ = false;
  /**
   * Set while an error dialog is up, so the focus loss it causes does not rerun undoEdit.
   */
  private boolean reportingError_ = false;
  private String ruleName_;
  private Config config_;

  /**
   * Static fields
   */
  static {
    // The selected border is 3px line plus 5px padding and the unselected one is 1px plus 7px,
    // both 8px deep, so selecting does not shift the layout.
    Border lineBorder = BorderFactory.createLineBorder(Color.black, 3);
    Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    selectBorder_ = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
    unselectBorder_ = BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black, 1),
        BorderFactory.createEmptyBorder(7, 7, 7, 7)
    );
    //Icon the same for each block
    try {
      // On failure the icon stays null and thumbnails show no image rather than failing class
      // loading.
      blockIcon_ = doIcon("/icons/block.gif");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Constructs a thumbnail for a block
   * @param name the name of the block
   * @param ruleName the name of the rule implemented by the block
   */
  ThumbNail(String name, String ruleName, Config config) {
    name_ = name;
    ruleName_ = ruleName;
    config_ = config;
    //Use a grid bag layout
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    iconLabel_ = new JLabel(blockIcon_);
    add(iconLabel_, gbc);
    textLabel_ = new JLabel();
    textLabel_.setFont(font_);
    setText(name_);
    addLabel();
    setBorder(unselectBorder_);
    addMouseListener(
        new MouseAdapter() {
          // Right and middle clicks are ignored so they never change selection or start editing.
          public void mouseClicked(MouseEvent me) {
            int mods = me.getModifiers();
            if ((mods & InputEvent.BUTTON3_MASK) != 0 || (mods & InputEvent.BUTTON2_MASK) != 0) {
              //Don't process these
              return;
            }
            //First undo any edit
            undoEdit(true);
            //Get status and broadcast event
            //Assume single click by default
            byte flags = 0;
            // A double click only broadcasts DOUBLE_CLICK; it changes neither lastClicked_ nor the
            // selection.
            if (me.getClickCount() > 1) {
              flags = ThumbNailEvent.DOUBLE_CLICK;
            } else {
              // Shift or Control clicks never start editing, even on the thumbnail clicked last.
              if (lastClicked_ == ThumbNail.this //A second single click on the same object starts editing
                  && !me.isShiftDown() && !me.isControlDown()) {
                edit();
                // Cleared so a third click selects again instead of reopening the editor.
                lastClicked_ = null;
                return;
              } else {
                lastClicked_ = ThumbNail.this;
              }
              if (me.isShiftDown()) {
                flags |= ThumbNailEvent.INCLUSIVE;
              } else {
                if (me.isControlDown()) {
                  if (selected_) {
                    flags |= ThumbNailEvent.UNSELECT;
                  } else {
                    flags |= ThumbNailEvent.MULTIPLE;
                  }
                  //Toggle select state
                  selected_ = !selected_;
                } else {
                  selected_ = true;
                  // Never true here, because the shift case was already taken by the outer branch.
                  if (me.isShiftDown()) {
                    flags |= ThumbNailEvent.INCLUSIVE;
                  }

                }
              }
            }
            //Broadcast event
            ThumbNailEvent tne = new ThumbNailEvent(ThumbNail.this, flags);
            broadcastEvent(tne);
          }
        }
    );

  }

  /**
   * Returns the rule name
   */
  String getRuleName() {
    return ruleName_;
  }

  //Overrides
  public Dimension getMaximumSize() {
    Dimension textDim = textLabel_.getMaximumSize();
    Dimension iconDim = iconLabel_.getMaximumSize();
    // Width may grow without limit, but height is held to the icon plus 16, which matches the 8px
    // border on each side.
    return new Dimension(Integer.MAX_VALUE, iconDim.height + 16);
  }

  public String toString() {
    return textLabel_.getText();
  }

  //Privates
  private void broadcastEvent(ThumbNailEvent tne) {
    //Send the event in reverse order
    for (int i = listeners_.size() - 1; i >= 0; i--) {
      ((ThumbNailListener) listeners_.elementAt(i)).thumbNailSelected(tne);
    }
  }

  //Add for grid bag
  private void addLabel() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0, 10, 0, 0);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    add(textLabel_, gbc);
  }

  //Lets anyone listen
  void addThumbNailListener(ThumbNailListener tnl) {
    synchronized (listeners_) {
      if (!listeners_.contains(tnl)) {
        listeners_.addElement(tnl);
      }
    }
  }

  //Remove a listener
  void removeThumbNailListener(ThumbNailListener tnl) {
    synchronized (listeners_) {
      if (listeners_.contains(tnl)) {
        listeners_.removeElement(tnl);
      }
    }
  }

  //Sets the label text
  private void setText(String text) {
    textLabel_.setText(text);
  }

  //Undoes any editing
  private void undoEdit(boolean save) {
    // Safe to call at any time; it does nothing unless an editor is open.
    if (!editing_) {
      return;
    }
    if (save) {
      //Save any new text
      String text = jtf_.getText().toUpperCase().trim();
      // An empty entry keeps the old name but still closes the editor and broadcasts RENAME.
      if (text.length() > 0) {
        try {
          //Check all is legal java identifier
          if (!Character.isJavaIdentifierStart(text.charAt(0))) {
            throw new Exception();
          }
          // Index 0 is checked above as an identifier start; this loop checks every later
          // character.
          for (int i = text.length() - 1; i > 0; --i) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) {
              throw new Exception();
            }
          }
        } catch (Exception e) {
          reportingError_ = true; //Flag to avoid recursion
          JOptionPane.showMessageDialog(jtf_, "Block name contains illegal characters", "Illegal Characters", JOptionPane.ERROR_MESSAGE);
          // On an error the editor stays open with focus back in the field so the user can correct
          // it.
          jtf_.requestFocus();
          reportingError_ = false;
          return;
        }
        //Check not duplicate
        if (!name_.equalsIgnoreCase(text)) {
          //Not used already
          if (config_.lookupBlock(text) != null) {
            reportingError_ = true; //Flag to avoid recursion
            JOptionPane.showMessageDialog(this, text + " is already being used", "Duplicate Name", JOptionPane.ERROR_MESSAGE);
            jtf_.requestFocus();
            reportingError_ = false;
            return;
          }
        }
        name_ = text; //Well done
      } 
    }
    // Listeners are taken off before removal so the focus loss that remove causes cannot re-enter
    // this method.
    jtf_.removeKeyListener(this);
    jtf_.removeFocusListener(this);
    jtf_.removeActionListener(this);
    remove(jtf_);
    editing_ = false;
    //Restore label
    setText(name_);
    addLabel();
    //Revalidate parent
    getParent().invalidate();
    getParent().validate();
    getParent().repaint();
    // RENAME is sent only for a save, not when Escape cancels.
    if (save) {
      this.broadcastEvent(new ThumbNailEvent(this, ThumbNailEvent.RENAME));
    }
  }

  //Creates the editor with the current text
  private void createEditor() {
    jtf_ = new JTextField(name_, 10);
    jtf_.setSelectionStart(0);
    // The whole name starts selected so typing replaces it.
    jtf_.setSelectionEnd(name_.length());
    jtf_.addActionListener(this);
    jtf_.addFocusListener(this);
    jtf_.addKeyListener(this);
  }

  //Fired by the editor when the name field is confirmed
  public void actionPerformed(ActionEvent ae) {
    undoEdit(true);
  }

  /**
   * Leaving the field commits the edit, like pressing Enter.
   */
  public void focusLost(FocusEvent fe) {
    //Suppress if reporting error
    if (!reportingError_) {
      undoEdit(true);
    }
  }

  public void focusGained(FocusEvent fe) {
  }

  //Editor
  public void keyPressed(KeyEvent ke) {
    // Escape closes the editor and keeps the old name.
    if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
      undoEdit(false);
    }
  }

  public void keyTyped(KeyEvent ke) {
  }

  public void keyReleased(KeyEvent ke) {
  }

  //Applies selected state - called by Editor
  void select() {
    setBorder(selectBorder_);
    // Null background falls back to the parent's background.
    setBackground(Color.gray);
    selected_ = true;
  }

  //Applies unselected state - called by Editor
  void unselect() {
    setBorder(unselectBorder_);
    setBackground(null);
    selected_ = false;
  }

  /**
   * Swaps the label for a text field in the same grid cell; undoEdit reverses this. Requires a
   * parent, since the parent is revalidated.
   */
  void edit() {
    if (editing_) {
      return; //Already there
    }
    //Edit name
    editing_ = true;
    createEditor();
    remove(textLabel_);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 10, 0, 0);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    add(jtf_, gbc);
    getParent().invalidate();
    getParent().validate();
    getParent().repaint();
    jtf_.requestFocus();
  }

  //Gets an icon from the given file
  private static Icon doIcon(String fileName) throws IOException {
    //Creates image from a name
    InputStream is = ThumbNail.class.getResourceAsStream(fileName);
    BufferedInputStream in = new BufferedInputStream(is);
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
    byte[] buffer = new byte[1024];
    int n;
    // Reading stops at end of stream, when read returns -1.
    while ((n = in.read(buffer)) > 0) {
      bos.write(buffer, 0, n);
    }
    in.close();
    bos.flush();
    buffer = bos.toByteArray();
    return new ImageIcon(buffer);
  }
}
