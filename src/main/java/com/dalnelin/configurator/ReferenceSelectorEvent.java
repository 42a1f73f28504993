/*
 * Event sent to ReferenceSelectorListener objects; it carries only the ReferenceSelector whose
 * chosen values changed, as its source.
 */
package com.dalnelin.configurator;

import java.util.EventObject;

class ReferenceSelectorEvent extends EventObject
  {
  //////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////
  ReferenceSelectorEvent(ReferenceSelector rs) 
    {
    super(rs);
  }
}
