/*
 * Loads an image resource looked up relative to this class on the classpath, reads all of its
 * bytes into memory and builds an ImageIcon from them; on any exception it prints a message naming
 * the resource and returns null.
 */
package com.dalnelin.gui.beans;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

public class Icons
{

  public static ImageIcon getIconFromFileOnPath(String fileSpec)
  {
    try
    {
      InputStream is = Icons.class.getResourceAsStream(fileSpec);
      BufferedInputStream in = new BufferedInputStream(is);
      ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
      byte[] buffer = new byte[1024];
      int n;
      // read returns -1 at end of stream, which ends the loop.
      while ((n = in.read(buffer)) > 0)
      {
        bos.write(buffer, 0, n);
      }
      in.close();
      bos.flush();
      buffer = bos.toByteArray();
      return new ImageIcon(buffer);
    } catch (Exception e)
    {
      System.out.println("Can't find icon '" + fileSpec + "' on classpath");
      return null;
    }
    //TODO: default icon should be returned here incase there's no file to return on the classpath? 
  }

}
