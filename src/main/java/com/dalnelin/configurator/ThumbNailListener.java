package com.dalnelin.configurator;

import java.util.EventListener;

public interface ThumbNailListener extends EventListener{

  //Receives events fired by a ThumbNail when ever
  //its state changes
  public abstract void thumbNailSelected(ThumbNailEvent tne);
}
