package com.dalnelin.gui.beans.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class JavelinDialogTest {
    private static boolean within(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void modalShowWithoutOwnerWaitsUntilClosed() throws Exception {
        JavelinDialog dialog = new JavelinDialog((Dialog) null, "Modal", true);
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            dialog.show();
            returned.set(true);
        });
        assertTrue(within(dialog::isShowing));
        assertFalse(returned.get());
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertTrue(within(returned::get));
    }
}
