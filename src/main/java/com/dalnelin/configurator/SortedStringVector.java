/*
 * Vector of strings kept in ascending String.compareTo order, as long as elements are added only
 * through addElementSorted.
 */
package com.dalnelin.configurator;

import java.util.Vector;

class SortedStringVector extends Vector
  {
  //////////////////////////////////////////////////////////////
  // Package API
  //////////////////////////////////////////////////////////////
  public synchronized void addElementSorted(Object o)
    {
    // Non-strings are rejected. The linear scan stops at the first element not less than the new
    // one, so a duplicate goes before its equal; for example, adding "b" to [a,b,c] inserts it at
    // index 1.
    if (!(o instanceof String)) throw new IllegalStateException();
    String str = (String)o;
    int i = 0;
    for (; i<this.size(); ++i) {
      String elem = (String)this.elementAt(i);
      if (elem.compareTo(str) >= 0) break;
    }
    this.insertElementAt(o, i);
  }
}
