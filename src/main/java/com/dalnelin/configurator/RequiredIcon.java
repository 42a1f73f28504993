/*
 * Supplies two icons that are loaded from the class path on first use and then cached in static
 * fields. Each getter builds its icon by reading the whole resource into a byte array and wrapping
 * it in an ImageIcon. Any failure is swallowed and leaves the field null, so the getter returns
 * null and a later call tries again.
 */
package com.dalnelin.configurator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class RequiredIcon
  {
  //////////////////////////////////////////////////////////////
  // Package API
  //////////////////////////////////////////////////////////////
  static Icon getIconDelete()
    {
    if (iconDelete_ == null) {
      try {
        createIconDelete();
      } catch(Exception e) {}
    }
    return iconDelete_;
  }

  static Icon getIconNew()
    {
    if (iconNew_ == null) {
      try {
        createIconNew();
      } catch(Exception e) {}
    }
    return iconNew_;
  }

  //////////////////////////////////////////////////////////////
  // Package implementation
  //////////////////////////////////////////////////////////////
  private static void createIconDelete() throws IOException
    {
    // The class path holds the icon; a platform class such as Point no longer reaches it.
    InputStream is =
      RequiredIcon.class.getResourceAsStream("/icons/delete.gif");
    BufferedInputStream in = new BufferedInputStream(is);
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
    byte[] buffer = new byte[1024];
    int n;
    // read returns -1 at the end of the stream, which ends the loop. The 1024 sizes are only
    // starting buffers; the output stream grows to fit an icon of any size.
    while ((n = in.read(buffer)) > 0) {
      bos.write(buffer, 0, n);
    }
    in.close();
    bos.flush();
    buffer = bos.toByteArray();
    // ImageIcon decodes the image from the bytes in memory, so the stream is already closed by the
    // time the image is built.
    iconDelete_ = new ImageIcon(buffer);
  }

  private static void createIconNew() throws IOException
    {
    // Same steps as createIconDelete, applied to the other resource.
    InputStream is =
      RequiredIcon.class.getResourceAsStream("/icons/newtool.gif");
    BufferedInputStream in = new BufferedInputStream(is);
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
    byte[] buffer = new byte[1024];
    int n;
    while ((n = in.read(buffer)) > 0) {
      bos.write(buffer, 0, n);
    }
    in.close();
    bos.flush();
    buffer = bos.toByteArray();
    iconNew_ = new ImageIcon(buffer);
  }

  //////////////////////////////////////////////////////////////
  // Package variables
  //////////////////////////////////////////////////////////////
  static Icon iconDelete_;
  static Icon iconNew_;
}
