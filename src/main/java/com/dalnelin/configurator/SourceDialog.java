/*
 * Modal dialog that shows the text written to an OutputStream as read-only HTML, with an OK button
 * that disposes the dialog. Both constructors take an owner, either a frame or a dialog, title the
 * window with the file name plus " source", and then call init. Activating a link scrolls the pane
 * to the anchor whose NAME equals the link's description text.
 */
package com.dalnelin.configurator;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class SourceDialog
  extends JavelinDialog
  implements HyperlinkListener
  {
  //////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////
  SourceDialog(JFrame frame, OutputStream os, String fileName)
    {
    super(frame, 
          fileName + " source",
          true);
    this.init(os);
  }

  SourceDialog(JDialog frame, OutputStream os, String fileName)
    {
    super(frame, 
          fileName + " source",
          true);
    this.init(os);
  }

  private void init(OutputStream os)
    {
    JComponent cp = (JComponent)this.getContentPane();
    JScrollPane jsp = new JScrollPane();
    // The HTML comes from os.toString(), so content appears only for a stream whose toString
    // returns the written text, such as a ByteArrayOutputStream.
    jep_ = new JEditorPane("text/html", os.toString());
    jep_.setEditable(false);
    jep_.setOpaque(false);
    jep_.addHyperlinkListener(this);  
    jsp.getViewport().add(jep_);
    cp.add(jsp);
    JButton ok = new JButton("OK");
    JPanel jp = new JPanel();
    jp.add(ok);
    ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          SourceDialog.this.dispose();
        }
      }
      );
    cp.add(jp, BorderLayout.SOUTH);
    this.setSize(500, 500);
  }

  public void hyperlinkUpdate(HyperlinkEvent e)
    {
    // Only activation (a click) is handled; entering or leaving a link is ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      HTMLDocument doc = (HTMLDocument) jep_.getDocument();
      // Every A element is scanned, and the loop keeps going after a match, so when several
      // anchors share a name the last one decides where the pane ends up.
      HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);
      while(iter.isValid()) {
        AttributeSet attributes = iter.getAttributes();
        String name = (String) attributes.getAttribute(HTML.Attribute.NAME);
        if ((name != null) && name.equals(e.getDescription())) {
          try {
            Rectangle r = jep_.modelToView(iter.getStartOffset());
            if (r != null) {
              Rectangle vis = jep_.getVisibleRect();
              // Stretching the target rectangle to the height of the visible area brings a whole
              // screen below the anchor into view, which puts the anchor at the top when scrolling
              // down.
              r.height = vis.height;
              jep_.scrollRectToVisible(r);
            }
          } catch (javax.swing.text.BadLocationException ble) {
            // An offset that cannot be mapped to view coordinates only sounds a beep.
            jep_.getToolkit().beep();
          }
        }
        iter.next();
      }
    }
  }

  //////////////////////////////////////////////////////////////
  // Package variables
  //////////////////////////////////////////////////////////////
  JEditorPane jep_;
}
