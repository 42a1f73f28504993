/*
 * Provides a modal help dialog with an OK button. Its HTML comes either directly from the caller
 * or, for blocks, from a bundled resource page named after the block. If the page cannot be read,
 * a placeholder message is shown instead. The content is displayed in a read-only editor pane, and
 * clicking an in-page anchor link scrolls that anchor to the top of the view.
 */
package com.dalnelin.configurator;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class HelpDialog extends JavelinDialog implements HyperlinkListener {
	JEditorPane jep_;
	
	HelpDialog(JFrame f, boolean isBlock, String attribName, String data) {
		// The window title is the attribute name followed by " help", and the true argument makes
		// the dialog modal.
		super(f,attribName + " help", true);
		init(isBlock, data);
	}

	HelpDialog(JDialog d, boolean isBlock, String attribName, String data) {
		super(d,attribName + " help", true);
		init(isBlock, data);
	}

	private void init(boolean isBlock, String data) {
		JComponent cp = (JComponent)getContentPane();
		JScrollPane jsp = new JScrollPane();
		String result;
		if(!isBlock) {
		    //help text is supplied directly
		    result = data;
		}
		else {
		    // For example, data "Server" reads the resource /doc/appia/configurator/Server.html.
		    String fileName = "/doc/appia/configurator/" +data +".html";
		    try {
			InputStream is = getClass().getResourceAsStream(fileName);
			// If the resource is missing, the stream is null and the first read fails, which drops
			// into the placeholder branch.
			BufferedInputStream in = new BufferedInputStream(is);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
			  bos.write(buffer, 0, n);
			}
			in.close();
			bos.flush();
			// The bytes are decoded with the platform default charset.
			result = bos.toString();
		    }
		    catch(Exception e) {
			result = "<html><B>" + StringManip.createTitle(data, false).toUpperCase() + "</B> help under construction";
		    }
		}
jep_ = new JEditorPane("text/html", result);
		jep_.setEditable(false);
		jep_.setOpaque(true);
		jep_.addHyperlinkListener(this);
		jsp.getViewport().add(jep_);
		cp.add(jsp);
		JButton ok = new JButton("OK");
		JPanel jp = new JPanel();
		jp.add(ok);
		// OK only disposes the dialog; there is no separate cancel path.
		ok.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					dispose();
				}
			}
		);
		
		cp.add(jp, BorderLayout.SOUTH);
		// The size is fixed at 500 by 500 pixels, whatever length the help text has.
		this.setSize(500,500);
	}
	
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only activated links are handled, and only those whose description is "#" followed by
		// the name of an A tag in this document. Other links are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			HTMLDocument doc = (HTMLDocument)jep_.getDocument();
			// Every anchor is scanned, so if several anchors share a name, each of them triggers a
			// scroll and the last one wins.
			HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);
			while(iter.isValid()) {
				AttributeSet attributes = iter.getAttributes();
				String name = (String)attributes.getAttribute(HTML.Attribute.NAME);
				if(name != null && ("#" + name).equals(e.getDescription())) {
					try {
						Rectangle r = jep_.modelToView(iter.getStartOffset());
						if(r != null) {
							// we want to scroll to this.
							// first we must change r to represent the entire visible
							//area of the editor
							Rectangle vis = jep_.getVisibleRect();
							// Stretching the anchor's rectangle to the visible height makes
							// scrollRectToVisible bring the anchor to the top of the view, rather
							// than just barely into it.
							r.height = vis.height;
							jep_.scrollRectToVisible(r);
						}
					}
					catch(BadLocationException ble) {
						// An anchor offset that cannot be mapped to a screen position only
						// produces a beep.
						jep_.getToolkit().beep();
					}
				}
				iter.next();
			}
		}
	}
}
