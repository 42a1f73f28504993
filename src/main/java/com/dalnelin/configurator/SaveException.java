/*
 * Checked exception for a failed save. It names the attribute, the block table, the block's type
 * and its parent block's type in public fields. No message is passed to Exception, so getMessage
 * returns null and handlers must read the fields.
 */
package com.dalnelin.configurator;

import java.util.Hashtable;

class SaveException extends Exception
  {
  ////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////
  SaveException(String attribName, 
                Hashtable block, 
                String blockType, 
                String parentBlockType)
    {
    this.attribName_ = attribName;
    this.block_ = block;
    this.blockType_ = blockType;
    this.parentBlockType_ = parentBlockType;
  }

  ////////////////////////////////////////////////////////////////////
  // Package variables
  ////////////////////////////////////////////////////////////////////
  public String attribName_;
  public Hashtable block_;
  public String blockType_;
  public String parentBlockType_;
}
