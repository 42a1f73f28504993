/*
 * Tests starting the Configurator editor: main refusing to run without a licensed loader, bad
 * arguments printing usage in a child JVM that exits with 255, and an unknown product opening
 * nothing. It also covers the splash closing before the editor frame opens, the help menu, click
 * help mode, and slave mode, where Save and exit writes the file and Exit asks to save. tearDown
 * disposes the windows after each test.
 */
package com.dalnelin.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.help.JHelpContentViewer;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalnelin.gui.beans.SplashScreen;

/**
 * Issue 2 (starting the editor, help) and the start jobs of issue 5 (splash, slave mode).
 */
public class ConfiguratorTest
    {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown()
        {
        Gui.disposeAll();
        }

    /** Runs Configurator._main in a child JVM, since it may call System.exit. */
    public static class Launch
        {
        public static void main(String[] args)
            {
            Configurator._main(args);
            }
        }

    private static void assertNoWindowShowing()
        {
        // Window.getWindows also lists hidden windows, so only showing ones fail, and each failure
        // is named by the window's title.
        for (Window w : Window.getWindows())
            {
            assertFalse(Gui.title(w), w.isShowing());
            }
        }

    /** Waits for a showing frame whose title ends with the text. */
    private static Frame frameEndingWith(String text)
        {
        // If several showing frames match, the last one that getFrames lists is returned.
        AtomicReference<Frame> found = new AtomicReference<Frame>();
        Gui.waitFor(() ->
            {
            for (Frame f : Frame.getFrames())
                {
                if (f.isShowing() && f.getTitle().endsWith(text))
                    {
                    found.set(f);
                    }
                }
            return found.get() != null;
            });
        return found.get();
        }

    @Test
    public void mainRefusesWithoutALicensedLoader()
        {
        // The captured error text must hold the refusal, and no window may be left showing.
        String err = Gui.printed(true, () -> Configurator.main(new String [] {"Appia"}));
        assertTrue(err, err.contains("No licensed Appia class loader is present"));
        assertNoWindowShowing();
        }

    @Test
    public void badArgumentsPrintUsageAndUnknownProductOpensNothing() throws Exception
        {
        // No arguments and two file names are both invalid. Each child gets this JVM's classpath
        // and headless AWT. Its error output is read to the end before waitFor, so a full pipe
        // can't stall the child.
        for (String[] args : new String [][] {{}, {"Appia", "a.ini", "b.ini"}})
            {
            List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), Launch.class.getName()));
            command.addAll(Arrays.asList(args));
            Process p = new ProcessBuilder(command).start();
            String err = new String(p.getErrorStream().readAllBytes());
            assertEquals(err, 255, p.waitFor());
            assertTrue(err, err.contains("Usage: Configurator <product> [file name]"));
            }
        // The constructor itself refuses an unknown product, printing exactly this message and
        // opening no window.
        String err = Gui.printed(true, () -> new Configurator("Nope", null, null, false));
        assertEquals("Cannot Find Configuration Data For Nope", err.trim());
        assertNoWindowShowing();
        }

    @Test
    public void startShowsTheSplashThenTheEditorWindow()
        {
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // Only the open and close events of the splash and of JFrames are kept. The list is
        // synchronized because events arrive on the event thread while this thread reads the list.
        AWTEventListener listener = e ->
            {
            int id = e.getID();
            String what = (e.getSource() instanceof SplashScreen) ? "splash "
                : (e.getSource() instanceof JFrame) ? "frame " : null;
            if (what != null && (id == WindowEvent.WINDOW_OPENED || id == WindowEvent.WINDOW_CLOSED))
                {
                events.add(what + (id == WindowEvent.WINDOW_OPENED ? "opened" : "closed"));
                }
            };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        try
            {
            Gui.later(() -> new Configurator("Appia", null, null, false));
            Frame f = frameEndingWith(".ini");
            assertTrue(f.getTitle(), f.getTitle().matches("Appia Configurator \\(.+\\) - Appia\\d+\\.ini"));
            // The frame can be showing before its WINDOW_OPENED event is delivered, so the test
            // waits for that event before comparing the whole order.
            Gui.waitFor(() -> events.contains("frame opened"));
            assertEquals(Arrays.asList("splash opened", "splash closed", "frame opened"), events);
            }
        finally
            {
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
            }
        }

    @Test
    public void helpMenuShowsTheHelpSetAndTheAboutDialog()
        {
        // The editor starts with no file. The help set must reach configuratorhelp.html, and the
        // About dialog's label must carry an icon.
        Window w = Gui.open(null, false).getFrame();
        Gui.click(w, "General Help ...");
        Window help = Gui.window("Configurator Help");
        Gui.waitFor(() ->
            {
            JHelpContentViewer viewer = Gui.find(help, JHelpContentViewer.class, null);
            return viewer.getCurrentURL().toString().endsWith("configuratorhelp.html");
            });

        Gui.click(w, "About Configurator ...");
        Window about = Gui.window("About Configurator");
        assertNotNull(Gui.get(() -> Gui.find(about, JLabel.class, null).getIcon()));
        Gui.answer("About Configurator", "OK");
        }

    @Test
    public void helpModeShowsTheDescriptionOfTheClickedAttribute()
        {
        Config config = Gui.open(null, false);
        JFrame w = (JFrame) config.getFrame();
        // Clicking the first button in the frame turns on help mode, which shows as a visible
        // glass pane.
        Gui.later(() -> Gui.find(w, JButton.class, null).doClick());
        Gui.waitFor(() -> w.getGlassPane().isVisible());
        Gui.later(() ->
            {
            // A click 5 pixels inside the File Path label, converted to root pane coordinates, is
            // dispatched to the glass pane, which then opens the FILE_PATH help.
            Point p = SwingUtilities.convertPoint(Gui.find(w, JLabel.class, "File Path:"), 5, 5,
                w.getRootPane());
            w.getGlassPane().dispatchEvent(new MouseEvent(w.getGlassPane(), MouseEvent.MOUSE_CLICKED,
                0, 0, p.x, p.y, 1, false));
            });
        Window help = Gui.window("FILE_PATH help");
        String text = Gui.get(() -> Gui.find(help, JEditorPane.class, null).getText());
        assertTrue(text, text.contains("Directory in which the engine keeps its log and data files."));
        Gui.answer("FILE_PATH help", "OK");
        // Closing the help dialog also ends help mode.
        assertFalse(w.getGlassPane().isVisible());
        }

    @Test
    public void slaveSaveAndExitWritesTheFileAndCloses() throws Exception
        {
        File file = Gui.write(tmp.getRoot(), "slave.ini", "[MAIN]\nfile_path = /old\n");
        Gui.later(() -> Configurator.slave(new String [] {"Appia", file.getPath()}, null));
        Frame w = frameEndingWith(" - " + file.getPath());
        // Slave mode offers none of the New, Open, Save or Save As items.
        for (String item : new String [] {"New", "Open ...", "Save", "Save As ..."})
            {
            assertNull(item, Gui.get(() -> Gui.find(w, JMenuItem.class, item)));
            }
        Gui.enter(Gui.editor(w, "File Path:", JTextField.class), "/new");
        Gui.click(w, "Save and exit");
        // Save and exit closes the window and writes the new value under the version header.
        Gui.waitFor(() -> !w.isShowing());
        String saved = Gui.read(file);
        assertTrue(saved, saved.startsWith("# Version: ") && saved.contains("\nfile_path = /new\n"));
        }

    @Test
    public void exitAsksToSaveChanges() throws Exception
        {
        File file = Gui.write(tmp.getRoot(), "exit.ini", "[MAIN]\nfile_path = /old\n");
        Gui.later(() -> Configurator.slave(new String [] {"Appia", file.getPath()}, null));
        Frame w = frameEndingWith(" - " + file.getPath());
        Gui.enter(Gui.editor(w, "File Path:", JTextField.class), "/new");
        Gui.click(w, "Exit");
        Window dialog = Gui.window("Appia");
        // Exit after a change asks Save changes ?, and No closes the window with the file left
        // byte for byte as it was written.
        assertNotNull(Gui.get(() -> Gui.find(dialog, JLabel.class, "Save changes ?")));
        Gui.answer("Appia", "No");
        Gui.waitFor(() -> !w.isShowing());
        assertEquals("[MAIN]\nfile_path = /old\n", Gui.read(file));
        }
    }
