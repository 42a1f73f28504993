/*
 * An event object carrying the change kind, the row index, and the current and old text of an
 * InstanceList row, with the firing InstanceList as its source. Every field is set in the
 * constructor and only read afterwards.
 */
package com.dalnelin.configurator;

import java.util.EventObject;

class InstanceListEvent 
   extends EventObject {
   
   /**
    * No constant uses the value 1; DELETE_REQUEST events carry a null current value.
    */
   final static int ROW_EDITED    = 0,
                    DELETE_REQUEST  = 2,
                    ROW_SELECTED    = 3;
   
   private int type_;
   private int row_;
   private String currentValue_,
                  oldValue_;

   InstanceListEvent(InstanceList il,
                     int type,
                     int row,
                     String currentValue,
                     String oldValue) {
      
      super(il);

      type_ = type;
      // The row is -1 when no row was selected.
      row_ = row;
      currentValue_ = currentValue;
      oldValue_ = oldValue;
   }
   
   int getType() {
      return type_;
   }
   
   int getRow() {
      return row_;
   }
   
   String getCurrentValue() {
      return currentValue_;
   }
   
   String getOldValue() {
      return oldValue_;
   }
}
