/*
 * Shows an "About Configurator" dialog containing an image loaded from a classpath resource and an
 * OK button that disposes the dialog. Both constructors pass the resource path to init, which
 * reads the resource fully into a byte array, builds an ImageIcon from it, places the image and
 * the button panel, and packs the window.
 */
package com.dalnelin.configurator;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AboutDialog extends JavelinDialog
{
    AboutDialog(JFrame frame, String imageFile)
    {
        super(frame, "About Configurator", true);
        init(imageFile);
    }

    AboutDialog(JDialog frame, String imageFile)
    {
        super(frame, "About Configurator", true);
        init(imageFile);
    }

    private void init(String imageFile)
    {
        ImageIcon ii = null;

        try
        {
            // The path is resolved relative to this class's package unless it starts with '/'. If
            // the resource is missing, reading fails and the empty catch leaves ii null, so the
            // label shows no image.
            InputStream is = getClass().getResourceAsStream(imageFile);
            BufferedInputStream jars = new BufferedInputStream(is);

            ByteArrayOutputStream os = new ByteArrayOutputStream(1024);

            int size = 1024;

            byte[] buffer = new byte[size];

            int n;

            // read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
            // until the whole resource is in os.
            while((n = jars.read(buffer)) > 0)
                os.write(buffer, 0, n);

            jars.close();
            os.flush();

            buffer = os.toByteArray();

            ii = new ImageIcon(buffer);
        }
        catch(Exception e)
        {
        }

        // Added with no constraint, so the image label takes the center when the content pane uses
        // BorderLayout, with the button row to the south.
        JComponent cp = (JComponent)getContentPane();
        cp.add(new JLabel(ii));

        JButton ok = new JButton("OK");
        JPanel jp = new JPanel();
        jp.add(ok);

        ok.addActionListener(new ActionListener()
                             {
                                 public void actionPerformed(ActionEvent ae)
                                 {
                                     dispose();
                                 }
                             }
        );

        cp.add(jp, BorderLayout.SOUTH);

        // pack sizes the fixed-size window to the image plus the OK row.
        setResizable(false);
        pack();
    }
}
