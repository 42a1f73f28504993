/*
 * Static helpers that turn underscore-separated identifiers into display text. createTitle builds
 * a spaced, capitalised title and can add a trailing colon, while pluralize builds a plural noun
 * phrase. Only createTitle checks the anacronyms_ set, keeping tokens found there fully upper
 * case; pluralize never consults it.
 */
package com.dalnelin.configurator;

import java.util.HashSet;
import java.util.StringTokenizer;

class StringManip
  {
  //////////////////////////////////////////////////////////////
  // Package Static API
  //////////////////////////////////////////////////////////////
  static String createTitle(String title, boolean insertColon)
    {
    StringBuffer sb = new StringBuffer();
    // StringTokenizer skips empty tokens, so repeated, leading or trailing underscores add no
    // extra spaces. For example, "max_gc_time" with insertColon gives "Max GC Time:".
    StringTokenizer st = new StringTokenizer(title,"_");
    boolean firstTimeThru = true;
    while (st.hasMoreTokens()) {
      if (firstTimeThru) firstTimeThru = false; else sb.append(' ');
      String token = st.nextToken();
      String upperCaseToken = token.toUpperCase();
      if (anacronyms_.contains(upperCaseToken)) {
        sb.append(upperCaseToken);
      } else {
        // Any other token is lower-cased except for its first letter, so "MAX" becomes "Max".
        token = token.toLowerCase();
        char firstChar = Character.toUpperCase(token.charAt(0));
        sb.append(firstChar);
        sb.append(token.substring(1));
      }
    }
    if (insertColon) sb.append(':');
    return sb.toString();
  }

  static String pluralize(String name)
    {
    // Splits on both underscores and spaces, upper-cases only the first character of each token
    // and leaves the rest as written.
    StringTokenizer st = new StringTokenizer(name, "_ ");
    StringBuffer sb = new StringBuffer();
    for (int i=0; st.hasMoreTokens(); ++i) {
      if (i > 0) sb.append(" ");
      String token = st.nextToken();
      sb.append(Character.toUpperCase(token.charAt(0)));
      sb.append(token.substring(1));
    }
    // If the name is empty or only separators, the buffer is empty and charAt(-1) throws
    // StringIndexOutOfBoundsException.
    int lastCharLoc = sb.length() - 1;
    char lastChar = sb.charAt(lastCharLoc);
    // The suffix rules check lower-case letters only. For example, "proxy_entry" gives "Proxy
    // Entries", "box" gives "Boxes", and "ID" gives "IDs".
    if ((lastChar == 'x') || (lastChar == 's')) {
      sb.append('e');
    }
    else if (lastChar == 'y') {
      sb.setCharAt(lastCharLoc, 'i');
      sb.append('e');
    }
    sb.append('s');
    return sb.toString();
  }
  
  //////////////////////////////////////////////////////////////
  // Package Static variables
  //////////////////////////////////////////////////////////////
  private static HashSet anacronyms_ = new HashSet();
  static {
    // Tokens that createTitle writes fully upper case. The lookup uses each token's upper-cased
    // form, so "gc" in a title also matches "GC".
    anacronyms_.add("GC");
    anacronyms_.add("RMI");
    anacronyms_.add("IP"); // internet protocol
    anacronyms_.add("RV");
    anacronyms_.add("CORBA");
    anacronyms_.add("GUI");
    anacronyms_.add("EOD");
    anacronyms_.add("IIOP");
    anacronyms_.add("ACT");
    anacronyms_.add("ECN");
    anacronyms_.add("NWII");
    anacronyms_.add("MD");
    anacronyms_.add("QSR");
    anacronyms_.add("SSL");
    anacronyms_.add("DOW");
    anacronyms_.add("JMS"); // java message service
    anacronyms_.add("JNDI"); // java naming and directory interface
    anacronyms_.add("MQSI");
    anacronyms_.add("IO");
    anacronyms_.add("ORB");
    anacronyms_.add("HA");
    anacronyms_.add("INI");
    anacronyms_.add("CA");
    anacronyms_.add("CM");
    anacronyms_.add("MOM");
    anacronyms_.add("ACK");
    anacronyms_.add("ID");
    anacronyms_.add("UDF");
    anacronyms_.add("CMS");
    anacronyms_.add("DB"); // database
    anacronyms_.add("MQ");
    anacronyms_.add("API");
    anacronyms_.add("SQL");
    anacronyms_.add("TTL");
    anacronyms_.add("UTF");
    anacronyms_.add("JDBC");
    anacronyms_.add("EF");
    anacronyms_.add("XML");
    anacronyms_.add("DTD");
  }
}
