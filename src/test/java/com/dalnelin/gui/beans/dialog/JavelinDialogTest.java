/*
 * Checks that show() on a modal JavelinDialog with no owner blocks until the dialog is disposed.
 * show is queued on the event thread, and a second queued task runs while show is still blocked.
 * That task records whether the dialog is showing and whether show has returned, then disposes the
 * dialog.
 */
package com.dalnelin.gui.beans.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class JavelinDialogTest {
    @Test
    public void modalShowWithoutOwnerWaitsUntilClosed() throws Exception {
        JavelinDialog dialog = new JavelinDialog((Dialog) null, "Modal", true);
        AtomicBoolean returned = new AtomicBoolean();
        AtomicBoolean showing = new AtomicBoolean();
        AtomicBoolean returnedWhileShowing = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            dialog.show();
            returned.set(true);
        });
        // Queued behind show, this runs inside the modal dialog's event loop.
        SwingUtilities.invokeAndWait(() -> {
            showing.set(dialog.isShowing());
            returnedWhileShowing.set(returned.get());
            dialog.dispose();
        });
        assertTrue(showing.get());
        assertFalse(returnedWhileShowing.get());
        // An empty task flushes the queue, so the task that was blocked in show() has returned and
        // set its flag.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(returned.get());
    }
}
