/*
 * Drives the navigator tree, the instance panel to its right, the File > Open chooser and the time
 * field, using synthetic mouse and key events and the Gui helpers. ini writes a valid file with
 * connections A and B. labels expands every row and reads the renderer's text, so row counts
 * include all nested blocks. Changes to instances are made through the navigator's popup or the
 * panel's buttons and checked in three places: the navigator rows, MAIN's connection list and
 * Config.lookupBlock. One test reads the private reference index by reflection to count its
 * listeners.
 */
package com.dalnelin.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.MenuSelectionManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalnelin.appia.config.AppiaConfigurationData;

/**
 * Issue 5's window jobs, driven through the editor's window: the navigator and its instance
 * panel, the file filters of File > Open, and the time field.
 */
public class NavigatorTest
    {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown()
        {
        Gui.disposeAll();
        }

    /** A valid file: MAIN with the given lines, its required child blocks and connections A, B. */
    private File ini(String name, String mainLines) throws Exception
        {
        // Fields that A and B share; each gets its own remote_firm_id, which tells them apart on
        // screen.
        String connection = "local_firm_id = L\nnet_address = 127.0.0.1\nconnection_type = FIX_42\n";
        // A non-empty mainLines must end in a newline, since "database = " follows it directly.
        return Gui.write(tmp.getRoot(), name, "[MAIN]\n" + mainLines
            + "database = [DATABASE]\ninterface_block = [INTERFACE]\ncomm_server = [COMM_SERVER]\n"
            + "connection = [A]\nconnection = [B]\n\n[DATABASE]\ndatabase_type = FILE\n\n"
            + "[INTERFACE]\ninterface_type = INPROC\n\n[COMM_SERVER]\nlistener_port = 9000\n\n"
            + "[A]\nremote_firm_id = RA\n" + connection + "\n[B]\nremote_firm_id = RB\n" + connection);
        }

    private static JTree navigator(Config config)
        {
        return Gui.get(() -> Gui.find(config.getFrame(), Navigator.class, null));
        }

    /** The labels of all rows of the expanded navigator, as its cell renderer draws them. */
    private static List<String> labels(JTree nav)
        {
        return Gui.get(() ->
            {
            List<String> labels = new ArrayList<String>();
            // getRowCount is read on each pass: expanding row i adds its children as the rows
            // after i, and the loop then reaches them, so every level is listed.
            for (int i = 0; i < nav.getRowCount(); i++)
                {
                nav.expandRow(i);
                Object node = nav.getPathForRow(i).getLastPathComponent();
                // The drawn text rather than toString, so the checks cover what the renderer
                // shows.
                labels.add(((JLabel) nav.getCellRenderer().getTreeCellRendererComponent(nav, node,
                    false, true, false, i, false)).getText());
                }
            return labels;
            });
        }

    /** Presses the mouse on the navigator row with that label; button 3 is the popup trigger. */
    private static void press(JTree nav, String label, boolean popup)
        {
        // labels also expands the tree, so the row is sure to exist.
        int row = labels(nav).indexOf(label);
        assertTrue("no row " + label, row >= 0);
        Gui.later(() ->
            {
            // Takes the centre of the row, computed on the event thread.
            Rectangle r = nav.getRowBounds(row);
            // Button 3 with the popup flag set makes the tree treat the press as a popup trigger.
            nav.dispatchEvent(new MouseEvent(nav, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
                r.x + r.width / 2, r.y + r.height / 2, 1, popup,
                popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
            });
        }

    /** Clicks the item of the navigator's popup menu now showing. */
    private static void clickPopup(String item)
        {
        // A popup is showing once the menu selection path is non-empty; the path's first element
        // is the popup menu.
        Gui.waitFor(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
        Gui.click((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0], item);
        }

    /** What the split pane shows right of the navigator. */
    private static Container rightPane(Config config)
        {
        // The right component changes with the selection, so callers fetch it again after each
        // change.
        return Gui.get(() -> (Container) Gui.find(config.getFrame(), JSplitPane.class, null)
            .getRightComponent());
        }

    /** Whether a label or text field below c shows that text. */
    private static boolean shows(Component c, String text)
        {
        return Gui.get(() -> texts(c).contains(text));
        }

    private static List<String> texts(Component c)
        {
        List<String> texts = new ArrayList<String>();
        // Labels and text components are read as leaves; a JTextComponent is also a Container, but
        // it is read for its text, not searched.
        if (c instanceof JLabel)
            {
            texts.add(((JLabel) c).getText());
            }
        else if (c instanceof JTextComponent)
            {
            texts.add(((JTextComponent) c).getText());
            }
        else if (c instanceof Container)
            {
            for (Component child : ((Container) c).getComponents())
                {
                texts.addAll(texts(child));
                }
            }
        return texts;
        }

    /** Clicks the instance panel's thumbnail of that name once with the left button. */
    private static void clickThumbNail(Config config, String name)
        {
        Container right = rightPane(config);
        Gui.later(() ->
            {
            // Thumbnails are matched by toString; a name with no thumbnail dispatches nothing, so
            // a later wait times out.
            for (Component c : ((Container) Gui.find(right, JViewport.class, null).getView()).getComponents())
                {
                if (c.toString().equals(name))
                    {
                    // One left click at (5, 5), inside the thumbnail.
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                    }
                }
            });
        }

    /** Starts a rename in the instance panel and types the name into the thumbnail's field. */
    private static void rename(Config config, String from, String to)
        {
        clickThumbNail(config, from);
        Container right = rightPane(config);
        Gui.click(right, "Rename");
        // The panel shows a text field only once a rename begins.
        Gui.waitFor(() -> Gui.get(() -> Gui.find(right, JTextField.class, null)) != null);
        Gui.later(() ->
            {
            JTextField field = Gui.find(right, JTextField.class, null);
            field.setText(to);
            // Enter commits the name; any dialog it raises is left for the caller.
            field.postActionEvent();
            });
        }

    /** Types a name into the "Enter Name" dialog that a new instance asks for. */
    private static void enterName(String name, String button)
        {
        Window w = Gui.window("Enter Name");
        // The name is set on the event thread; answer then presses the button once the dialog
        // holds the focus.
        Gui.now(() -> Gui.find(w, JTextField.class, null).setText(name));
        Gui.answer("Enter Name", button);
        }

    /** How many listeners the editor's reference index holds. */
    private static int indexListeners(Config config) throws Exception
        {
        // referenceIndex_ is private, so it is read by reflection; the size is taken on the event
        // thread.
        Field index = Config.class.getDeclaredField("referenceIndex_");
        index.setAccessible(true);
        return Gui.get(() -> ((ReferenceIndex) index.get(config)).listeners_.size());
        }

    private static List<?> connections(Config config)
        {
        // MAIN's connection value holds the block Hashtables, so membership is checked with
        // lookupBlock.
        return (List<?>) config.lookupBlock("MAIN").get("connection");
        }

    @Test
    public void navigatorListsTheBlocksAndSelectingOneShowsItsPanel() throws Exception
        {
        Config config = Gui.open(ini("a.ini", "").getPath(), false);
        JTree nav = navigator(config);
        assertTrue(nav.getCellRenderer() instanceof NavigatorCellRenderer);
        List<String> labels = labels(nav);
        // Seven rows: MAIN, database, interface_block, comm_server, Connection Blocks, A and B.
        assertEquals(7, labels.size());
        int group = labels.indexOf("Connection Blocks");
        assertEquals(Arrays.asList("Connection Blocks", "A", "B"), labels.subList(group, group + 3));
        // Each pair is a row and a text its panel must show; A and B show their remote firm IDs,
        // and the group row shows thumbnail names.
        String[][] rowAndShownText = {{"MAIN", "File Path:"}, {"database", "Database Type:"},
            {"interface_block", "Interface Type:"}, {"comm_server", "Listener Port:"},
            {"A", "RA"}, {"B", "RB"}, {"Connection Blocks", "A"}};
        for (String[] r : rowAndShownText)
            {
            press(nav, r[0], false);
            Gui.waitFor(() -> shows(rightPane(config), r[1]));
            }
        // The loop ends on the group row, so the right pane is the instance panel holding both
        // thumbnails.
        assertTrue(rightPane(config) instanceof InstancePanel);
        assertTrue(shows(rightPane(config), "B"));
        }

    @Test
    public void openListsIniAndDatFiles() throws Exception
        {
        Config config = Gui.open(ini("a.ini", "").getPath(), false);
        Gui.click(config.getFrame(), "Open ...");
        // Open ... first shows a dialog titled Appia, declined with No, before the chooser
        // appears.
        Gui.answer("Appia", "No");
        JFileChooser chooser = Gui.get(() -> Gui.find(Gui.window("Open"), JFileChooser.class, null));
        List<FileFilter> filters = Gui.get(() -> new ArrayList<FileFilter>(
            Arrays.asList(chooser.getChoosableFileFilters())));
        // The accept-all filter is left out, since it accepts every name.
        filters.remove(chooser.getAcceptAllFileFilter());
        assertTrue(chooser.getFileFilter().accept(new File(tmp.getRoot(), "a.ini")));
        assertTrue(filters.stream().anyMatch(f -> f.accept(new File(tmp.getRoot(), "b.dat"))));
        assertFalse(filters.stream().anyMatch(f -> f.accept(new File(tmp.getRoot(), "c.txt"))));
        // Every filter lets directories through, so folders can be browsed.
        assertTrue(filters.stream().allMatch(f -> f.accept(tmp.getRoot())));
        Gui.answer("Open", "Cancel");
        }

    @Test
    public void timeFieldShowsTheTimeAndStoresAndSavesAnEdit() throws Exception
        {
        // The time in the file has a one-digit hour.
        File file = ini("t.ini", "log_rollover_time = 9:05:00\n");
        Config config = Gui.open(file.getPath(), false);
        Gui.click(config.getFrame(), "Advanced Main Attributes");
        Window dialog = Gui.window("Advanced Main Attributes");
        JTextField field = Gui.get(() -> Gui.find(Gui.find(dialog, TimeField.class, null),
            JTextField.class, null));
        String shown = Gui.get(() -> field.getText());
        // Focus first, then text; the value reaches the block only after Close, hence the wait.
        Gui.now(() -> field.requestFocusInWindow());
        Gui.waitFor(() -> Gui.get(() -> field.isFocusOwner()));
        Gui.now(() -> field.setText("18:45:30"));
        Gui.click(dialog, "Close");
        Gui.waitFor(() -> "18:45:30".equals(config.lookupBlock("MAIN").get("log_rollover_time")));
        Gui.waitFor(() -> !dialog.isShowing());
        Gui.click(config.getFrame(), "Save");
        // Saving over the opened file asks whether to overwrite it; Yes writes it.
        Gui.answer("File exists", "Yes");
        Gui.waitFor(() -> Gui.read(file).contains("log_rollover_time = 18:45:30\n"));
        // Checked last so that a wrong display does not hide the edit and save above.
        assertEquals("9:05:00", shown);
        }

    @Test
    public void unparsableTimeInTheFileIsReported() throws Exception
        {
        File file = ini("bad.ini", "log_rollover_time = bogus\n");
        // Built with Gui.later instead of Gui.open, which would wait for the frame to show, so
        // this thread stays free to answer the error dialog first.
        Gui.later(() -> new Config("Appia", new AppiaConfigurationData(), file.getPath(), null,
            false, false));
        assertTrue(shows(Gui.window("Illegal Format"), "Illegal Time Format: bogus"));
        Gui.answer("Illegal Format", "OK");
        // After OK, the frame still opens on the file, with a title ending in its path.
        Gui.waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing()
            && f.getTitle().endsWith(file.getPath())));
        }

    @Test
    public void connectionInstancesAreAddedDeletedAndRenamed() throws Exception
        {
        Config config = Gui.open(ini("a.ini", "").getPath(), false);
        JTree nav = navigator(config);
        // A right click on the group row opens its popup, where New asks for a name.
        press(nav, "Connection Blocks", true);
        clickPopup("New");
        enterName("C", "OK");
        Gui.waitFor(() -> labels(nav).contains("C"));
        // The new block joins MAIN's connection list as a third entry.
        assertEquals(3, connections(config).size());
        assertTrue(connections(config).contains(config.lookupBlock("C")));

        // A left click shows the group's instance panel, where Delete acts on the clicked
        // thumbnail.
        press(nav, "Connection Blocks", false);
        Gui.waitFor(() -> shows(rightPane(config), "C"));
        clickThumbNail(config, "C");
        Gui.click(rightPane(config), "Delete");
        Gui.waitFor(() -> !labels(nav).contains("C"));
        // Deleting removes the block from the editor, not only its row.
        assertNull(config.lookupBlock("C"));
        assertFalse(shows(rightPane(config), "C"));

        // A rename keeps the block's contents and its place in MAIN's connections, under the new
        // name.
        rename(config, "A", "D");
        Gui.waitFor(() -> labels(nav).contains("D"));
        assertFalse(labels(nav).contains("A"));
        assertNull(config.lookupBlock("A"));
        assertEquals("RA", config.lookupBlock("D").get("remote_firm_id"));
        assertTrue(connections(config).contains(config.lookupBlock("D")));
        }

    @Test
    public void missingFilesAndBadOrTakenNamesAreRefused() throws Exception
        {
        Config config = Gui.open(ini("a.ini", "").getPath(), false);
        File missing = new File(tmp.getRoot(), "missing.ini");
        Gui.click(config.getFrame(), "Open ...");
        Gui.answer("Appia", "No");
        Gui.choose("Open", missing);
        // A path that does not exist is refused with a message naming it, and the chooser stays
        // open.
        assertTrue(shows(Gui.window("File Does Not Exist"), missing.getPath() + " does not exist"));
        Gui.answer("File Does Not Exist", "OK");
        Gui.answer("Open", "Cancel");
        // Cancelling leaves the first file loaded.
        assertTrue(Gui.title(config.getFrame()).endsWith("a.ini"));

        JTree nav = navigator(config);
        press(nav, "Connection Blocks", false);
        Gui.waitFor(() -> rightPane(config) instanceof InstancePanel);
        Gui.click(rightPane(config), "New");
        // "x y" is refused as a name; the Enter Name dialog then stays up until it is cancelled.
        enterName("x y", "OK");
        Gui.answer("Illegal name", "OK");
        Gui.answer("Enter Name", "Cancel");
        // B is already taken, so the rename is refused and its field stays open.
        rename(config, "A", "B");
        Gui.answer("Duplicate Name", "OK");
        Container right = rightPane(config);
        Gui.now(() ->
            {
            JTextField field = Gui.find(right, JTextField.class, null);
            // Escape ends the rename without a change.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            });
        // Nothing moved: A is still shown, the navigator has seven rows, MAIN has two connections,
        // and B keeps its own data.
        assertTrue(shows(right, "A"));
        assertTrue(labels(nav).contains("A"));
        assertEquals(7, labels(nav).size());
        assertEquals(2, connections(config).size());
        assertEquals("RB", config.lookupBlock("B").get("remote_firm_id"));
        }

    @Test
    public void selectingBlocksAgainAddsNoIndexListeners() throws Exception
        {
        Config config = Gui.open(ini("a.ini", "").getPath(), false);
        // Visiting A and B first builds their panels, so the count taken next is the baseline
        // after each first visit.
        Gui.select(config, "A");
        Gui.select(config, "B");
        int listeners = indexListeners(config);
        Gui.select(config, "A");
        Gui.select(config, "MAIN");
        Gui.select(config, "B");
        // Returning to panels seen before must not register more listeners on the reference index.
        assertEquals(listeners, indexListeners(config));
        }

    @Test
    public void deletingTheLastInstanceForgetsItsNode() throws Exception
        {
        Config config = Gui.open(ini("a.ini", "").getPath(), false);
        JTree nav = navigator(config);
        for (String name : new String [] {"A", "B"})
            {
            press(nav, name, true);
            clickPopup("Delete");
            Gui.waitFor(() -> !labels(nav).contains(name));
            }
        // With no connection left, the group row goes too.
        assertFalse(labels(nav).contains("Connection Blocks"));
        // selectNode on a deleted name is expected to fall back to selecting MAIN.
        Gui.now(() -> ((Navigator) nav).selectNode("B"));
        assertEquals("MAIN", Gui.get(() -> nav.getSelectionPath().getLastPathComponent().toString()));
        }
    }
