/*
 * Tests the editor's file jobs on real Config windows driven through the Gui helper. The jobs are:
 * opening a file into the navigator and editors, answering Yes or No to the warning for a file
 * with errors, New with default blocks, the Save and Save As round trip, refusing to save an empty
 * required value, viewing the source, cancelling New by closing its question, and refusing an
 * unreadable file. Each test writes GOOD or ERRORS into a temporary folder, and tearDown disposes
 * the windows after each test.
 */
package com.dalnelin.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalnelin.appia.config.AppiaConfigurationData;

/**
 * Issue 3: the editor's file jobs, on the library's loader and checker with the Appia rules.
 */
public class ConfigFileTest
    {
    /**
     * Blank lines separate the blocks, and the final empty string ends the text with a newline. C1
     * has a remote_port and a repeated reject_msg_types that C2 lacks, so saving shows both forms.
     */
    static final String GOOD = String.join("\n", "[MAIN]", "file_path = /data",
        "database = [DB]", "interface_block = [IF]", "comm_server = [CS]", "connection = [C1]",
        "connection = [C2]", "", "[DB]", "database_type = JDBC", "", "[IF]",
        "interface_type = INPROC", "", "[CS]", "listener_port = 7000", "", "[C1]",
        "remote_firm_id = FIRMA", "local_firm_id = ME", "net_address = hosta", "remote_port = 9001",
        "connection_type = FIX_42", "reject_msg_types = D", "reject_msg_types = 8", "", "[C2]",
        "remote_firm_id = FIRMB", "local_firm_id = ME", "net_address = hostb",
        "connection_type = FIX_42", "");

    /** An unknown attribute, an int above its max and a connection without its remote_firm_id. */
    static final String ERRORS = String.join("\n", "[MAIN]", "bogus = 1", "log_days = 99999",
        "connection = [C9]", "[C9]", "local_firm_id = ME", "net_address = h",
        "connection_type = FIX_42", "");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown()
        {
        Gui.disposeAll();
        }

    private File write(String name, String text) throws IOException
        {
        return Gui.write(tmp.getRoot(), name, text);
        }

    /** The navigator's labels as paths from the root, sorted. */
    static List<String> tree(Config config)
        {
        // Expanding a row adds its children below it, so getRowCount grows during the loop and the
        // loop reaches every node. The paths are sorted so that the checks don't depend on node
        // order.
        return Gui.get(() ->
            {
            List<String> paths = new ArrayList<String>();
            Navigator n = navigator(config);
            for (int row = 0; row < n.getRowCount(); ++row)
                {
                n.expandRow(row);
                paths.add(Arrays.stream(n.getPathForRow(row).getPath()).map(Object::toString)
                    .collect(Collectors.joining("/")));
                }
            Collections.sort(paths);
            return paths;
            });
        }

    private static Navigator navigator(Config config)
        {
        return Gui.find(config.getFrame(), Navigator.class, null);
        }

    static Object value(Container root, String label)
        {
        // The editor next to a label is either a combo box, read as its selected item, or a text
        // field, read as its text; any other component fails the cast.
        JComponent c = Gui.editor(root, label, JComponent.class);
        return Gui.get(() -> (c instanceof JComboBox) ? ((JComboBox) c).getSelectedItem()
            : ((JTextField) c).getText());
        }

    /** File > Open, declining to save the (always dirty) current file. */
    private void open(Config config, File file)
        {
        Gui.click(config.getFrame(), "Open ...");
        Gui.answer("Appia", "No");
        Gui.choose("Open", file);
        }

    private void assertShowsGoodFile(Config config)
        {
        // Connections sit under a Connection Blocks node by block name. The other referenced
        // blocks appear under the attribute that names them, for example DB appears as database.
        assertEquals(Arrays.asList("MAIN", "MAIN/Connection Blocks", "MAIN/Connection Blocks/C1",
            "MAIN/Connection Blocks/C2", "MAIN/comm_server", "MAIN/database",
            "MAIN/interface_block"), tree(config));
        Window w = config.getFrame();
        Gui.select(config, "MAIN");
        assertEquals("/data", value(w, "File Path:"));
        Gui.select(config, "database");
        assertEquals("JDBC", value(w, "Database Type:"));
        Gui.select(config, "comm_server");
        assertEquals("7000", value(w, "Listener Port:"));
        Gui.select(config, "C1");
        assertEquals("FIRMA", value(w, "Remote Firm ID:"));
        assertEquals("9001", value(w, "Remote Port:"));
        Gui.select(config, "C2");
        assertEquals("FIRMB", value(w, "Remote Firm ID:"));
        }

    @Test
    public void openShowsTheBlocksAndTheirValues() throws IOException
        {
        File good = write("good.ini", GOOD);
        File other = write("other.ini", "[MAIN]\ncomm_server = [LISTEN]\n[LISTEN]\nlistener_port = 6000\n");
        Config config = Gui.open(good.getPath(), false);
        assertShowsGoodFile(config);

        open(config, other);
        // The title ends with the new path only once that file is loaded, so the test waits for it
        // before looking at the tree.
        Gui.waitFor(() -> Gui.title(config.getFrame()).endsWith(other.getPath()));
        assertFalse(tree(config).contains("MAIN/Connection Blocks"));
        Gui.select(config, "comm_server");
        assertEquals("6000", value(config.getFrame(), "Listener Port:"));
        }

    @Test
    public void errorsWarnOnceAndYesKeepsEditingWithoutTheUnknownAttribute() throws IOException
        {
        File bad = write("bad.ini", ERRORS);
        AtomicReference<Config> config = new AtomicReference<Config>();
        // The errors question appears during construction, so construction is started with
        // Gui.later to leave this thread free to answer it.
        Gui.later(() -> config.set(new Config("Appia", new AppiaConfigurationData(), bad.getPath(),
            null, false, false)));
        Gui.answer("Errors Detected", "Yes");
        // A second warning would block the window from showing.
        Gui.waitFor(() -> config.get() != null && config.get().getFrame().isShowing());
        // After Yes the file stays loaded. The unknown bogus is gone, the out-of-range log_days is
        // kept as written, and C9 stays without its remote_firm_id.
        assertFalse(Gui.showing("Errors Detected"));
        assertTrue(Gui.title(config.get().getFrame()).endsWith(bad.getPath()));
        assertFalse(config.get().lookupBlock("MAIN").containsKey("bogus"));
        assertEquals("99999", config.get().lookupBlock("MAIN").get("log_days"));
        assertTrue(tree(config.get()).contains("MAIN/Connection Blocks/C9"));
        }

    @Test
    public void noToTheErrorsOfAnOpenedFileGoesBackToThePreviousFile() throws IOException
        {
        File good = write("good.ini", GOOD);
        File bad = write("bad.ini", ERRORS);
        Config config = Gui.open(good.getPath(), false);
        open(config, bad);
        // No drops the bad file and restores the good one, both its title and its contents.
        Gui.answer("Errors Detected", "No");
        Gui.waitFor(() -> Gui.title(config.getFrame()).endsWith(good.getPath()));
        assertShowsGoodFile(config);
        }

    @Test
    public void newHasMainAndItsRequiredBlocksWithDefaults() throws IOException
        {
        Config config = Gui.open(write("good.ini", GOOD).getPath(), false);
        Gui.click(config.getFrame(), "New");
        // A new file gets a generated Appia<digits>.ini title. Its tree holds only the blocks MAIN
        // requires, with no connections.
        Gui.answer("Appia", "No");
        Gui.waitFor(() -> Gui.title(config.getFrame()).matches(".* - Appia\\d+\\.ini"));
        assertEquals(Arrays.asList("MAIN", "MAIN/comm_server", "MAIN/database",
            "MAIN/interface_block"), tree(config));
        Window w = config.getFrame();
        Gui.select(config, "MAIN");
        // Each editor shows its rule's default. The block also gets test_request_retries set to
        // its default of 3, even though no editor shows it here.
        assertEquals(".", value(w, "File Path:"));
        Gui.select(config, "database");
        assertEquals("FILE", value(w, "Database Type:"));
        Gui.select(config, "interface_block");
        assertEquals("INPROC", value(w, "Interface Type:"));
        Gui.select(config, "comm_server");
        assertEquals("9000", value(w, "Listener Port:"));
        assertEquals("3", config.lookupBlock("MAIN").get("test_request_retries"));
        }

    @Test
    public void saveAndSaveAsWriteTheFormatThatLoadsBack() throws Exception
        {
        File a = write("a.ini", GOOD);
        File b = new File(tmp.getRoot(), "b.ini");
        Config config = Gui.open(a.getPath(), false);
        Window w = config.getFrame();
        Gui.select(config, "comm_server");
        Gui.enter(Gui.editor(w, "Listener Port:", JTextField.class), "7001");
        Gui.click(w, "Save");
        // Save on an existing file asks before overwriting. The file is then polled until it holds
        // the new port, because the write happens after the answer.
        Gui.answer("File exists", "Yes");
        Gui.waitFor(() -> Gui.read(a).contains("listener_port = 7001"));
        String saved = Gui.read(a);
        // The saved form starts with a version comment and writes each block header directly
        // before its attributes. References are written as [NAME], a repeated attribute as
        // repeated lines, and a blank line comes before each later block, as the double newline
        // before [CS] shows.
        assertTrue(saved, saved.startsWith("# Version: "));
        for (String part : new String [] {"\n[MAIN]\nfile_path = /data\n", "\ndatabase = [DB]\n",
            "\nconnection = [C1]\nconnection = [C2]\n", "\n\n[CS]\nlistener_port = 7001\n",
            "\nreject_msg_types = D\nreject_msg_types = 8\n"})
            {
            assertTrue(saved, saved.contains(part));
            }

        Gui.click(w, "Save As ...");
        Gui.choose("Save As", b);
        Gui.waitFor(() -> b.exists() && Gui.title(config.getFrame()).endsWith(b.getPath()));
        // Save As writes the same text to the new file and retitles the frame with its path.
        assertEquals(saved, Gui.read(b));

        // Reloading the saved file and writing it to memory gives the same text, so the format
        // loads back without loss.
        Config reloaded = Gui.open(b.getPath(), false);
        assertEquals(saved, Gui.get(() ->
            {
            ByteArrayOutputStream again = new ByteArrayOutputStream();
            reloaded.saveConfig(again, false, false);
            return again.toString();
            }));
        }

    @Test
    public void saveRefusesAnEmptyRequiredValueAndOutlinesIt() throws Exception
        {
        File a = write("a.ini", GOOD);
        Config config = Gui.open(a.getPath(), false);
        Window w = config.getFrame();
        Gui.select(config, "C1");
        JTextField firmId = Gui.editor(w, "Remote Firm ID:", JTextField.class);
        // Emptying the required remote_firm_id makes Save stop with Missing Value, which names the
        // attribute in upper case along with its block.
        Gui.enter(firmId, "");
        Gui.click(w, "Save");
        Gui.answer("File exists", "Yes");
        Window dialog = Gui.window("Missing Value");
        assertNotNull(Gui.get(() -> Gui.find(dialog, JLabel.class,
            "You Must Set 'REMOTE_FIRM_ID' In The C1 Block")));
        Gui.answer("Missing Value", "OK");
        // After OK the field gets a red line border, and the file on disk still holds GOOD
        // unchanged.
        Gui.waitFor(() ->
            {
            Border b = firmId.getBorder();
            return b instanceof LineBorder && Color.red.equals(((LineBorder) b).getLineColor());
            });
        assertEquals(GOOD, Gui.read(a));
        }

    @Test
    public void viewSourceShowsTheFile() throws Exception
        {
        File a = write("a.ini", GOOD);
        Config config = Gui.open(a.getPath(), false);
        Gui.click(config.getFrame(), "Source");
        // The source window is titled with the file path plus source, and its pane holds the
        // file's lines.
        Window source = Gui.window(a.getPath() + " source");
        String text = Gui.get(() ->
            {
            JEditorPane pane = Gui.find(source, JEditorPane.class, null);
            return pane.getDocument().getText(0, pane.getDocument().getLength());
            });
        for (String line : new String [] {"[MAIN]", "connection = [C1]", "[C1]",
            "remote_firm_id = FIRMA", "reject_msg_types = 8", "listener_port = 7000"})
            {
            assertTrue(text, text.contains(line));
            }
        Gui.answer(a.getPath() + " source", "OK");
        }

    @Test
    public void closingTheSaveQuestionCancelsNew() throws IOException
        {
        File good = write("good.ini", GOOD);
        Config config = Gui.open(good.getPath(), false);
        AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        // Closing the question with the window's close event, rather than a button, must not
        // throw. Any exception on the event thread lands in thrown through this handler, and the
        // finally block clears the handler again.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.set(e));
        try
            {
            Gui.click(config.getFrame(), "New");
            Window question = Gui.window("Appia");
            Gui.now(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
            Gui.waitFor(() -> !question.isShowing());
            // Running an empty task lets pending event work finish before thrown is read.
            Gui.now(() -> { });
            assertNull(thrown.get());
            assertTrue(Gui.title(config.getFrame()).endsWith(good.getPath()));
            }
        finally
            {
            Thread.setDefaultUncaughtExceptionHandler(null);
            }
        }

    @Test
    public void anUnreadableFileIsNamedAtStartAndRefusedByOpen() throws IOException
        {
        File good = write("good.ini", GOOD);
        // A directory named like a configuration file exists but cannot be read as one.
        File unreadable = tmp.newFolder("unreadable.ini");
        AtomicReference<Config> started = new AtomicReference<Config>();
        Gui.later(() -> started.set(new Config("Appia", new AppiaConfigurationData(),
            unreadable.getPath(), null, false, false)));
        // At start the editor names the path in File Not Found, then carries on with a new-file
        // title.
        assertNotNull(Gui.get(() -> Gui.find(Gui.window("File Not Found"), JLabel.class,
            "File: " + unreadable.getPath() + " was not found")));
        Gui.answer("File Not Found", "OK");
        Gui.waitFor(() -> started.get() != null);
        Config config = started.get();
        assertTrue(Gui.title(config.getFrame()).matches(".* - Appia\\d+\\.ini"));

        open(config, good);
        Gui.waitFor(() -> Gui.title(config.getFrame()).endsWith(good.getPath()));
        // Opening that path later reports an I/O Error and keeps the good file shown.
        open(config, unreadable);
        Gui.answer("I/O Error", "OK");
        Gui.waitFor(() -> Gui.title(config.getFrame()).endsWith(good.getPath()));
        assertShowsGoodFile(config);
        }
    }
