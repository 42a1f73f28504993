package com.dalnelin.configurator;

import java.util.EventObject;

class ThumbNailEvent extends EventObject {

  //Fields
  //Constants - to give source gui some idea of what is happening
  final static byte UNSELECT = 1;
  final static byte MULTIPLE = 1 << 1;
  final static byte INCLUSIVE = 1 << 2;
  final static byte DOUBLE_CLICK = 1 << 3;
  final static byte RENAME = 1 << 4;
  /**
   * A combination of the flag bits above; zero means a plain single click select.
   */
  private byte flags_;

  //Creator
  ThumbNailEvent(ThumbNail tn, byte flags) {
    super(tn);
    flags_ = flags;
  }

  byte getFlags() { return flags_;}
}
