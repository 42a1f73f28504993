/*
 * A cell editor that edits with a supplied JTextField, Address or JComboBox instead of its own
 * text field, replacing the delegate so values move in and out by the component's type. When
 * JTable asks for the editor component, it reports the row and the prior text to the owning
 * InstanceList and queues focus onto the component. The component's action event goes to the
 * delegate, which stops editing.
 */
package com.dalnelin.configurator;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class InstanceListDefaultCellEditor extends DefaultCellEditor {
   
   private InstanceList il_;
   private JComponent editComp_;
   
   InstanceListDefaultCellEditor(InstanceList il, JComponent comp) {
      // The superclass requires a component; this placeholder is then replaced through the
      // protected editorComponent and delegate fields.
      super(new JTextField());

      il_ = il;
      editorComponent = comp;
      this.editComp_ = comp;
      // A double click starts editing from the mouse.
      clickCountToStart = 2;
      delegate = new DefaultCellEditor.EditorDelegate() {
         
         // A null cell is shown as an empty string in every supported component.
         public void setValue(Object value) {
            if(editComp_ instanceof JTextField) {
               JTextField jtf = (JTextField)editComp_;
               jtf.setText((value != null) ? value.toString() : "");
            }
            else if(editComp_ instanceof Address) {
               Address address = (Address)editComp_;
               address.setValue((value != null) ? value.toString() : "");
            }
            else if(editComp_ instanceof JComboBox) {
               JComboBox jcb = (JComboBox)editComp_;
               jcb.setSelectedItem((value != null) ? value.toString() : "");
            }
            else {
               throw new IllegalStateException("BAD TYPE");
            }
         }
         // A combo box returns its selected item, which InstanceList casts to String.
         public Object getCellEditorValue() {
            if(editComp_ instanceof JTextField) {
               JTextField jtf = (JTextField)editComp_;
               return jtf.getText();
            }
            else if(editComp_ instanceof Address) {
               Address address = (Address)editComp_;
               return address.getValue();
            }
            else if(editComp_ instanceof JComboBox) {
               JComboBox jcb = (JComboBox)editComp_;
               return jcb.getSelectedItem();
            }
            else {
               throw new IllegalStateException("BAD TYPE");
            }
         }        
      };

      // Unsupported components, null included, throw here.
      if(comp instanceof JTextField) {
         ((JTextField)comp).addActionListener(delegate);
      }
      else if(comp instanceof JComboBox) {
         ((JComboBox)comp).addActionListener(delegate);
      }
      else if(comp instanceof Address) {
         ((Address)comp).addActionListener(delegate);
      }
      else {
         throw new IllegalStateException("NON-SUPPORTED TYPE");
      }
   }

   
   /**
    * Cell values must be String or null, since the value is cast before being stored as the old
    * value.
    */
   public Component getTableCellEditorComponent(JTable table,
                                                Object value,
                                                boolean isSelected,
                                                int row,
                                                int column) {
                        
      il_.setEditingRow(row);
      
      il_.setOldValue((String)value);
     
      // Focus is requested later because JTable adds the returned component to itself only after
      // this method returns.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            editComp_.requestFocus();
         }
      });
      
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
   }
}
