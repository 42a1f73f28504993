/*
 * Callback interface: ReferenceSelector calls selectionChanged each time its chosen values change.
 */
package com.dalnelin.configurator;

import java.util.EventListener;

public interface ReferenceSelectorListener extends EventListener
  {
  //////////////////////////////////////////////////////////////
  // Package methods
  //////////////////////////////////////////////////////////////
  void selectionChanged(ReferenceSelectorEvent event);
}
