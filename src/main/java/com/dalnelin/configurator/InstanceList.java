/*
 * A Swing panel that shows a headerless one-column table of string instances under a header
 * holding a pluralized label and new/delete buttons, and lets the user add, edit and remove rows.
 * The constructor picks an editor component from the type string and wraps it in an
 * InstanceListDefaultCellEditor, which writes the edited row and its prior text back through
 * setEditingRow and setOldValue. Selection changes, finished non-empty edits and deletions each
 * become an InstanceListEvent carrying editingRow_, the current cell text and oldValue_, sent to
 * every registered listener. Boolean flags coordinate the re-entrant focus, editing-stopped and
 * button callbacks so that an empty row is deleted or ignored rather than looping.
 */
package com.dalnelin.configurator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class InstanceList
   extends JPanel
   implements FocusListener, ActionListener, ListSelectionListener {

   private DefaultTableModel dtm_;

   /**
    * The flag is set only while super.removeEditor runs; requestFocus reads it to skip focusing,
    * and the editingStopped listener reads it to turn an empty value into a delete.
    */
   private JTable instanceList_ = new JTable() {
      
      // overidden so that if row is empty, the "null" cell is not highlighted
      public void removeEditor() {
         
         removingEditor_ = true;
         
         super.removeEditor();
         
         removingEditor_ = false;
      }
      
      // overridden so that "null" cell is not "focussed"           
      public void requestFocus() {
         
         if(!removingEditor_) {
            super.requestFocus();
         }
      }
   };
      
   private JButton     newButton_    = new JButton(RequiredIcon.getIconNew());   
   private JButton     deleteButton_ = new JButton(RequiredIcon.getIconDelete());
      
   private Component spacer_;

   private JComponent editor_ = null;
   
   private InstanceListDefaultCellEditor ildce_;

   /**
    * Shared index of the row being edited and the row selected; valueChanged sets it to -1 when
    * nothing is selected, and the delete path moves it after removing a row.
    */
   private int editingRow_;

   /**
    * Add and remove lock this vector, but broadcastEvent iterates it without the lock.
    */
   private Vector listenerList_ = new Vector();

   /**
    * oldValue_ holds the text when editing began or just before a delete; currentValue_ is
    * recomputed on every broadcast.
    */
   private String name_, oldValue_, currentValue_;

   private boolean oneInstanceRequired_;

   /**
    * The new-button handler refuses another row when the row count equals this value.
    */
   private int maxAmt_;

   private boolean holdFocusRecursion_                = false,
                   holdEditingStoppedRecursion_ = false,
                   cancelEvent_ = false,
                   removingEditor_ = false;

   public InstanceList(String name, Object rowData[],
                boolean oneInstanceRequired, int maxAmt) {

      // A null type selects a plain JTextField editor and no enum values.
      this(name, rowData, oneInstanceRequired, maxAmt, null, null);
     
   }
   

   public InstanceList(String name, Object rowData[], boolean oneInstanceRequired,
                int maxAmt, String type, Vector parameterValues) { 
      
      setLayout(new BoxLayout(this,
                              BoxLayout.Y_AXIS));
      
      // Any other type string leaves editor_ null, and the cell editor constructor then throws
      // IllegalStateException outside the try block.
      if((type == null) || (type.equals("string"))) { 
         editor_ = new JTextField();
      }
      else if(type.equals("int")) {
         editor_ = new NumericTextField();
      }
      else if(type.equals("address")) {
         editor_ = new Address(true);
      }
      else if(type.equals("enum")) {
         editor_ = new JComboBox(parameterValues);
      }
      
      name_ = name;
      
      oneInstanceRequired_ = oneInstanceRequired;
      
      maxAmt_ = maxAmt;

      ildce_ = new InstanceListDefaultCellEditor(this, editor_);                   
            
      // Any exception during setup is only printed, leaving the panel partly built.
      try {
         jbInit();
               
         instanceList_.setTableHeader(null);
      
         instanceList_.setRowSelectionAllowed(true);
         instanceList_.setColumnSelectionAllowed(false);
         instanceList_.setCellSelectionEnabled(false);
         
         // No listeners exist yet and the selection listener is added later, so this first
         // ROW_SELECTED reaches nobody.
         reload(rowData);
      
         // Leaving the editor commits the edit through focusLost.
         editor_.addFocusListener(this);
         
         // Every cell uses the custom editor, since the table's column class is Object.
         instanceList_.setDefaultEditor(Object.class, ildce_);
         
         ildce_.addCellEditorListener(new CellEditorListener() {

            public void editingCanceled(ChangeEvent ce) {}

            // Three outcomes: non-empty text sends ROW_EDITED and reselects the row; empty text
            // while the editor is being removed deletes the row; otherwise empty text arms
            // cancelEvent_ once per event-queue pass.
            public void editingStopped(ChangeEvent ce) {

               String value = (String)dtm_.getValueAt(editingRow_, 0);

               if((value != null) && (value.length() != 0)) {
                  broadcastEvent(InstanceListEvent.ROW_EDITED);

                  // this reselects the row after editing         
                  instanceList_.setRowSelectionInterval(editingRow_, editingRow_);

                  return;
               }

               // come here if NULL value entered
               if(removingEditor_) {
                  // A synthetic delete-button action routes the empty row through the normal
                  // delete path, including the one-instance check and the DELETE_REQUEST
                  // broadcast.
                  actionPerformed(new ActionEvent(deleteButton_, 0, ""));
                 
                  return;
               }
                 
               // guard against infinite recursion if user hits ENTER on a null cell row
               if(holdEditingStoppedRecursion_) {
                  return;
               }
               else {
                  // The flag stays set until the queued Runnable runs, so further stops in the
                  // same dispatch return at once.
                  holdEditingStoppedRecursion_ = true;
                  // cancelEvent_ makes the next new-button action return without adding a row; the
                  // delete path also clears it.
                  cancelEvent_ = true;
                  
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        holdEditingStoppedRecursion_ = false;
                     }
                  });
               }
            }
         });
         
         instanceList_.getSelectionModel().addListSelectionListener(this);
       
         newButton_.addActionListener(this);
         deleteButton_.addActionListener(this);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   } 
   
   
   // -------------- internal "push" methods ---------------
   

   void setEditingRow(int row) {
      editingRow_ = row;
   }

   
   void setOldValue(String value) {
      oldValue_ = value;
   }
   
      
   void setOneInstanceRequired(boolean b) {
      oneInstanceRequired_ = b;
   }
   
   
   /**
    * JTable throws IllegalArgumentException if i is outside the current rows.
    */
   void setSelectedIndex(int i) {
      instanceList_.setRowSelectionInterval(i,i);
   }

   
   /**
    * Resizes the model to rowData.length by removing rows from the top or appending blank rows,
    * then overwrites every cell; for example 5 rows and 3 values remove row 0 twice before the 3
    * values are written.
    */
   void reload(Object rowData[]) {

      if(dtm_ == null) {
         dtm_ = new DefaultTableModel(rowData.length, 1);
      }
      else {
         
         int rowCount = dtm_.getRowCount();
         
         if(rowCount > rowData.length) {
            for(int i=0; i<(rowCount-rowData.length); i++) {
               dtm_.removeRow(0);
            }
         }
         else if(rowCount < rowData.length) {
            for(int i=0; i<(rowData.length-rowCount); i++) {
               dtm_.addRow(new String[] { "" });
            }                  
         }

      }
      
      for(int i=0; i<rowData.length; i++) {
         dtm_.setValueAt(rowData[i], i, 0);
      }

      // Installs the model on the first call; later calls pass the same model again.
      instanceList_.setModel(dtm_);

      // Once the selection listener is attached, changing the selection here can also fire
      // valueChanged, so a listener may get ROW_SELECTED twice.
      if(rowData.length > 0) {
         instanceList_.setRowSelectionInterval(0,0);
         broadcastEvent(InstanceListEvent.ROW_SELECTED);
      }
   }

   
   /**
    * Only null cells are skipped; empty strings are returned as instances.
    */
   Vector getInstances() {

      Vector instances = new Vector();

      for(int i = 0 ; i< dtm_.getRowCount(); i++) {
         Object o = dtm_.getValueAt(i,0);
         if (o != null) {
            instances.addElement(dtm_.getValueAt(i,0));
         }
      }

      return instances;
   }
   
   
   // -------------- event broadcast methods ---------------
   
   
   private void broadcastEvent(int type) {

      // A delete reports no current value because the row is already gone; the event's row is the
      // index it had before removal.
      if(type == InstanceListEvent.DELETE_REQUEST) {
         currentValue_ = null;
      }
      else {

         // With editingRow_ at -1 the current value is null.
         if(editingRow_ >= 0) {
            currentValue_ = (String)dtm_.getValueAt(editingRow_, 0);
         }
         else {
            // no row is selected
           currentValue_ = null; 
         }
      }

      InstanceListEvent event = new InstanceListEvent(InstanceList.this,
                                                      type,
                                                      editingRow_,
                                                      currentValue_,
                                                      oldValue_);

      InstanceListListener il;
                                                      
      for(int i = 0 ; i< listenerList_.size(); i++) {

         il = (InstanceListListener)listenerList_.elementAt(i);
         il.stateChanged(event);
      }
   }
   
   
   // -------------- standard methods --------------

   void addInstanceListListener(InstanceListListener il) {

      // Duplicates are ignored, and the following valueChanged sends every listener, the new one
      // included, a ROW_SELECTED for the current selection.
      synchronized (listenerList_) {
         if(!listenerList_.contains(il)) {
            listenerList_.addElement(il);
         }
      }

      valueChanged(null);
   }
   
   
   void removeInstanceListListener(InstanceListListener il) {

      synchronized (listenerList_) {
         if(listenerList_.contains(il)) {
            listenerList_.removeElement(il);
         }
      }
   }


   public void actionPerformed(ActionEvent ae) {

      final Object source = ae.getSource();

      if(source == newButton_) {

         if(cancelEvent_) {
            // this catches the 'ENTER' from a null cell when tabbing out of field
            cancelEvent_ = false;
            return;
         }

         //-------------- check for NOT over MAX instances
      
         int rowCount = dtm_.getRowCount();
     
         // With maxAmt_ at 3 and 3 rows, a dialog is shown and no row is added.
         if(rowCount == maxAmt_) {
      
            JOptionPane.showMessageDialog(null,
                                          "No More Instances Permitted",
                                          "No More Instances",
                                          JOptionPane.ERROR_MESSAGE);
      
            return;
         }

         // The new row's index is the old count; with 2 rows it lands at index 2, so the rectangle
         // starts at y = 2 × row height.
         dtm_.addRow(new String[] { "" });
                  
         // guarantees that cell row is scrolled into view
         instanceList_.scrollRectToVisible(new Rectangle(0,
                                                         rowCount * instanceList_.getRowHeight(0),
                                                         1,
                                                         instanceList_.getRowHeight(0)));
         // Called without an event, editCellAt starts editing despite clickCountToStart, and the
         // cell editor records this row with an empty old value.
         instanceList_.editCellAt(rowCount, 0);         
      }
      else if(source == deleteButton_) {

         cancelEvent_ = false;
         
         // editingRow_ is -1 when no row is selected.
         if(editingRow_ < 0) {
            // no row is selected
            return;
         }
     
         //-------------  check for NOT UNDER minimum instances
         
     
         if((dtm_.getRowCount() == 1) &&
            (oneInstanceRequired_)) {
     
            // Only the last remaining row is protected, and only while oneInstanceRequired_ is
            // set.
            JOptionPane.showMessageDialog(null,
                                          "At Least 1 Instance Required",
                                          "One Instance Required",
                                          JOptionPane.ERROR_MESSAGE);
     
            return;
         }

         // The old text is captured before removal so the DELETE_REQUEST event carries it.
         oldValue_ = (String)dtm_.getValueAt(editingRow_, 0);
         
         dtm_.removeRow(editingRow_);
         
         broadcastEvent(InstanceListEvent.DELETE_REQUEST);

         // Deleting the last row moves the index up: with 3 rows, deleting row 2 leaves 2 rows and
         // index 1; deleting the only row gives -1 and no selection.
         if(editingRow_ == dtm_.getRowCount()) {
            editingRow_--;
         }

         if(editingRow_ >= 0) {
            instanceList_.setRowSelectionInterval(editingRow_, editingRow_);
         }

         // Re-reads the selected row and broadcasts ROW_SELECTED for it.
         valueChanged(null);            
      }
   }


   public void focusLost(FocusEvent fe) { 
      
      // The flag blocks re-entry while stopCellEditing runs; Address and combo-box editors return
      // before clearing it, so later focus losses return here immediately.
      if(holdFocusRecursion_) return;

      holdFocusRecursion_ = true;

      if((editor_ instanceof Address) || (editor_ instanceof JComboBox)) {
         return;
      }
      
      // Commits or ends the edit, which fires the editingStopped listener.
      ildce_.stopCellEditing();

      holdFocusRecursion_ = false;
   }
          
   
   public void focusGained(FocusEvent fe) {
   }
   
              

   /**
    * Also called directly with null; getSelectedRow gives -1 when no row is selected.
    */
   public void valueChanged(ListSelectionEvent lse) {

      // occurs when user selects a new row after editing

      editingRow_ = instanceList_.getSelectedRow();

      broadcastEvent(InstanceListEvent.ROW_SELECTED);
   }

   
   
   private void jbInit() throws Exception {

      // The -1 empty border subtracts one pixel from each side of the bevel's insets.
      Border buttonCompoundBorder = BorderFactory.createCompoundBorder(
                                       BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                                                                       Color.white,
                                                                       Color.white,
                                                                       new Color(134,134,134),
                                                                       new Color(93,93,93)),
                                       BorderFactory.createEmptyBorder(-1,-1,-1,-1));

      spacer_ = Box.createVerticalStrut(1);

      JPanel instanceHeader = new JPanel();
      instanceHeader.setLayout(new BorderLayout());
      
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);
            
      deleteButton_.setMaximumSize(new Dimension(18, 18));
      deleteButton_.setMinimumSize(new Dimension(18, 18));
      deleteButton_.setPreferredSize(new Dimension(18, 18));
      deleteButton_.setToolTipText("Delete");
      deleteButton_.setContentAreaFilled(false);             
            
      newButton_.setMaximumSize(new Dimension(18, 18));
      newButton_.setMinimumSize(new Dimension(18, 18));;
      newButton_.setPreferredSize(new Dimension(18, 18));
      newButton_.setToolTipText("New");
      newButton_.setContentAreaFilled(false);
      newButton_.setHorizontalTextPosition(SwingConstants.LEADING);
      
      instanceHeader.setBorder(buttonCompoundBorder);

      instanceHeader.add(toolBar, BorderLayout.EAST);
      
      // The label shows the name after StringManip.pluralize.
      String plural = StringManip.pluralize(name_);
      JLabel jLabel1 = new JLabel(plural);

      instanceHeader.add(jLabel1, BorderLayout.CENTER);

      // The label's text width sizes the header.
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(jLabel1.getFont());

      int width = fm.stringWidth(plural);

      Insets headerInsets = instanceHeader.getInsets();
      Insets labelInsets = jLabel1.getInsets();
      // The toolbar insets here are taken from newButton_.
      Insets toolBarInsets = newButton_.getInsets();

      JScrollPane instanceListScroller = new JScrollPane();

      // 36 covers the two 18-pixel buttons; with text width 60 and zero insets this gives 96, then
      // raised to the editor width plus scrollbar width if larger, for example 120 + 17 = 137.
      int paneWidth = (36) +
                               width +
                               headerInsets.left +
                               headerInsets.right +
                               labelInsets.left +
                               labelInsets.right +
                               toolBarInsets.left +
                               toolBarInsets.right;

      paneWidth = Math.max(paneWidth,
                           editor_.getPreferredSize().width +
                           instanceListScroller.getVerticalScrollBar().getPreferredSize().width);

      // A matching maximum size keeps BoxLayout from stretching the header past 24 pixels.
      instanceHeader.setPreferredSize(new Dimension(paneWidth, 24));
      instanceHeader.setMaximumSize(new Dimension(paneWidth, 24));
      
      toolBar.add(newButton_);
      toolBar.add(deleteButton_);
      
      instanceListScroller.setPreferredSize(new Dimension(paneWidth, 50));
      instanceListScroller.getViewport().add(instanceList_);
      
      add(instanceHeader);
      add(spacer_);
      add(instanceListScroller);
   }
}
