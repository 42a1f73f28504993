/*
 * Wraps a caller-supplied attributes component in a dialog with a help toggle button at the top
 * and a Close button at the bottom, sized from the preferred size of its contents. The shared
 * Config supplies the help icon and help-mode toggle, processes the glass pane when the window
 * opens, and reports whether an error is being shown. The window close box and the Close button
 * both go through closeOutDialog. It moves focus first and defers dispose to a later event, so
 * focus-lost handlers in the contents run first and can keep the dialog open while they report an
 * error.
 */
package com.dalnelin.configurator;

import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class AdvancedAttributesDialog extends JavelinDialog
{
    private Config config_;

    AdvancedAttributesDialog(JFrame owner, String title, JComponent attributes, Config config)
    {
        super(owner, title, true);

        config_ = config;

        init(attributes);
    }

    AdvancedAttributesDialog(JDialog owner, String title, JComponent attributes, Config config)
    {
        super(owner, title, true);

        config_ = config;

        init(attributes);
    }

    private void init(JComponent attributes)
    {
        // The close box must not dispose the window directly; windowClosing routes it through
        // closeOutDialog, where disposal can be skipped.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JButton helpButton = new JButton(config_.helpIcon_);

        helpButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                { config_.toggleHelpMode(AdvancedAttributesDialog.this); }
            }
        );

        helpButton.setFocusPainted(false);

        JPanel buttonPanel = new JPanel();

        // A fixed 34x34 button in the EAST slot keeps the help toggle square and at the right edge
        // of the top row.
        helpButton.setPreferredSize(new Dimension(34, 34));

        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(helpButton, BorderLayout.EAST);

        getContentPane().add(buttonPanel, BorderLayout.NORTH);
        getContentPane().add(attributes, BorderLayout.CENTER);

        // Create a close button at the bottom.

        JButton closeButton = new JButton("Close");

        addWindowListener
        (
            new WindowAdapter()
            {
                // Runs once, when the window is first shown.
                public void windowOpened(WindowEvent we)
                { config_.processGlassPane(AdvancedAttributesDialog.this); }

                public void windowClosing(WindowEvent we)
                {
                    closeOutDialog();
                }
            }
        );

        closeButton.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    closeOutDialog();
                }
            }
        );

        JPanel bottomPanel = new JPanel();
        bottomPanel.add(closeButton);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        // Size the dialog from the preferred size of its contents.

        Dimension d = getContentPane().getPreferredSize();

        // Example: contents preferring 400x800 become 420x850, and the cap below then trims the
        // height to 700, giving 420x700.
        d.height += 50;   // Compensate for close button and title.
        d.width += 20;

        d.height = Math.min(700, d.height);

        setSize(d);
        getContentPane().validate();
        getContentPane().repaint();
    }

    private void closeOutDialog()
    {
        // Run something on the SwingDispatch thread so that any composite pieces that trigger on focus have a chance
        // to clean themselves up prior to closing the window.

        getContentPane().requestFocus();

        // invokeLater queues the check behind the focus events caused by requestFocus. If
        // getReportingError is still true, the dialog stays open and the user must close it again.
        SwingUtilities.invokeLater
        (
            new Runnable()
            {
                public void run()
                {
                    //  Do nothing if still reporting an error.
                    if (config_.getReportingError())
                        return;

                    // Once clean, free the dialogs resources.
                    dispose();
                }
            }
        );
    }
}
