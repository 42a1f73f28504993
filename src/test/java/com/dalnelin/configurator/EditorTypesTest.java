/*
 * Opens the fixture .ini in a fresh editor before each test. It finds each attribute editor as the
 * component placed right after its label, drives it on the event thread, and reads the stored
 * value back from the block's Hashtable through Config.lookupBlock. Advanced attributes live in
 * dialogs that open from a button with the same title and close with Close. rejected enters a bad
 * value, answers the error dialog, checks that the stored value is kept, and then restores the old
 * text.
 */
package com.dalnelin.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each attribute editor type, found by its label on an Appia block, driven as a user would, with
 * the value it stores. Fixture: MAIN with DATABASE, INTERFACE and three connections.
 */
public class EditorTypesTest
    {
    /**
     * Each connection() text ends in a newline, so the two reject_msg_types lines appended to
     * BETA's text fall inside the BETA block.
     */
    static final String INI = String.join("\n",
        "[MAIN]", "file_path = /var/appia", "database = [DATABASE]", "interface_block = [INTERFACE]",
        "comm_server = [COMM_SERVER]", "connection = [ACME]", "connection = [BETA]",
        "connection = [GAMMA]", "",
        "[DATABASE]", "database_type = FILE", "",
        "[INTERFACE]", "interface_type = INPROC", "",
        "[COMM_SERVER]", "listener_port = 9000", "",
        connection("ACME", "10.0.0.1"), connection("BETA", "beta.example.com")
        + "reject_msg_types = D\nreject_msg_types = F\n", connection("GAMMA", "gamma.example.com"));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Config config;

    @Before
    public void setUp() throws Exception
        {
        // A fresh editor for each test, since the tests change blocks in place.
        config = Gui.open(Gui.write(tmp.getRoot(), "engine.ini", INI).getPath(), false);
        }

    @After
    public void tearDown()
        {
        Gui.disposeAll();
        }

    @Test
    public void mainBlockEditors()
        {
        Gui.select(config, "MAIN");
        // Enter on the field commits its text to the block.
        Gui.enter(Gui.editor(frame(), "File Path:", JTextField.class), "/opt/appia");
        JCheckBox debug = Gui.editor(frame(), "Debug:", JCheckBox.class);
        // Ticking Debug is expected to create a debug child block, stored as a Hashtable, with its
        // own navigator node.
        Gui.now(() -> debug.doClick());
        assertTrue(block("MAIN").get("debug") instanceof Hashtable);
        assertTrue(Gui.labels(config).contains("debug"));

        // MAIN's panel must be showing for its Advanced Main Attributes button to be found.
        Gui.select(config, "MAIN");
        Window adv = openDialog("Advanced Main Attributes");
        Gui.enter(Gui.editor(adv, "Log Days:", JTextField.class), "30");
        Gui.enter(Gui.editor(adv, "Log Timezone:", JTextField.class), "America/New_York");
        choose(Gui.editor(adv, "Console:", JComboBox.class), "OFF");
        ReferenceSelector startup = Gui.editor(adv, "Startup Connections Blocks:", ReferenceSelector.class);
        Gui.now(() -> Gui.find(startup, JList.class, null).setSelectedValue("GAMMA", false));
        // GAMMA is selected in the selector's list and added with >>; the stored value is then the
        // GAMMA block itself, not its name.
        Gui.click(startup, ">>");
        TimeField timeField = Gui.editor(adv, "Log Rollover Time:", TimeField.class);
        JTextField time = Gui.get(() -> Gui.find(timeField, JTextField.class, null));
        // The field gets the focus before its text changes, as it would for a user; the stored
        // value is read only after the dialog closes.
        Gui.now(() -> time.requestFocusInWindow());
        Gui.waitFor(() -> time.isFocusOwner());
        Gui.now(() -> time.setText("06:30:00"));
        close(adv);

        Hashtable main = block("MAIN");
        assertEquals("/opt/appia", main.get("file_path"));
        assertEquals("30", main.get("log_days"));
        assertEquals("America/New_York", main.get("log_timezone"));
        assertEquals("OFF", main.get("console"));
        // The typed "06:30:00" is expected back as "6:30:00", without the leading zero on the
        // hour.
        assertEquals("6:30:00", main.get("log_rollover_time"));
        assertEquals(block("GAMMA"), main.get("startup_connections"));
        }

    @Test
    public void enumsShowDependentFields()
        {
        Gui.select(config, "interface_block");
        // MQ Port is absent while the interface type is INPROC.
        assertNull(Gui.get(() -> Gui.find(frame(), JLabel.class, "MQ Port:")));
        choose(Gui.editor(frame(), "Interface Type:", JComboBox.class), "MQSERIES");
        Gui.enter(Gui.editor(frame(), "MQ Port:", JTextField.class), "1500");
        assertEquals("MQSERIES", block("INTERFACE").get("interface_type"));
        assertEquals("1500", block("INTERFACE").get("mq_port"));

        Gui.select(config, "database");
        Window adv = openDialog("Advanced Database Attributes");
        // SQL Url is absent while the database type is FILE.
        assertNull(Gui.get(() -> Gui.find(adv, JLabel.class, "SQL Url:")));
        close(adv);
        choose(Gui.editor(frame(), "Database Type:", JComboBox.class), "JDBC");
        // Reopened after choosing JDBC; SQL Url now shows as a URLTextField.
        Window adv2 = openDialog("Advanced Database Attributes");
        Gui.enter(Gui.editor(adv2, "SQL Url:", URLTextField.class), "http://dbhost/appia");
        // An http URL passes its check without an Invalid Value dialog.
        assertFalse(Gui.showing("Invalid Value"));
        close(adv2);
        assertEquals("JDBC", block("DATABASE").get("database_type"));
        assertEquals("http://dbhost/appia", block("DATABASE").get("sql_url"));
        }

    @Test
    public void connectionEditors()
        {
        Gui.select(config, "BETA");
        Gui.enter(Gui.editor(frame(), "Remote Firm ID:", JTextField.class), "BET");
        Address address = Gui.editor(frame(), "Net Address:", Address.class);
        // Address holds more than one text field; only the showing one is typed into.
        Gui.enter(Gui.get(() -> visibleField(address)), "beta2.example.com");
        Gui.enter(Gui.editor(frame(), "Connection Type:", JTextField.class), "FIX_44_NQB");

        Window adv = openDialog("Advanced Connection Attributes");
        // The backup is stored as the GAMMA block itself.
        choose(Gui.editor(adv, "Backup Connection Block:", JComboBox.class), "GAMMA");
        InstanceList rejects = Gui.editor(adv, "Reject Msg Types:", InstanceList.class);
        Gui.now(() -> Gui.find(rejects, AbstractButton.class, null).doClick());
        Gui.now(() ->
            {
            JTable table = Gui.find(rejects, JTable.class, null);
            ((JTextField) table.getEditorComponent()).setText("G");
            // stopCellEditing commits "G" after the two values read from the file, giving D, F, G.
            table.getCellEditor().stopCellEditing();
            });
        close(adv);

        Hashtable beta = block("BETA");
        assertEquals("BET", beta.get("remote_firm_id"));
        assertEquals("beta2.example.com", beta.get("net_address"));
        assertEquals("FIX_44_NQB", beta.get("connection_type"));
        assertEquals(block("GAMMA"), beta.get("backup_connection"));
        assertEquals(List.of("D", "F", "G"), beta.get("reject_msg_types"));
        }

    @Test
    public void validatingEditorsRejectBadValues()
        {
        Gui.select(config, "ACME");
        // Each editor refuses with its own dialog title; 70000 is above 65535, the largest TCP
        // port.
        rejected(Gui.editor(frame(), "Connection Type:", JTextField.class), "42 FIX", "Illegal pattern",
            "ACME", "connection_type");
        rejected(Gui.editor(frame(), "Remote Port:", JTextField.class), "70000", "Illegal Number",
            "ACME", "remote_port");

        Gui.select(config, "BETA");
        Address address = Gui.editor(frame(), "Net Address:", Address.class);
        // A host name that starts with a digit is refused.
        rejected(Gui.get(() -> visibleField(address)), "1host", "Illegal Name", "BETA", "net_address");

        Gui.select(config, "MAIN");
        Window adv = openDialog("Advanced Main Attributes");
        // Negative log days and an unknown zone ID are refused in the dialog too.
        rejected(Gui.editor(adv, "Log Days:", JTextField.class), "-1", "Illegal Number", "MAIN", "log_days");
        rejected(Gui.editor(adv, "Log Timezone:", JTextField.class), "Mars/Olympus", "Illegal timezone",
            "MAIN", "log_timezone");
        close(adv);
        }

    // Helpers

    private static String connection(String name, String address)
        {
        return String.join("\n", "[" + name + "]", "remote_firm_id = " + name, "local_firm_id = LOCAL",
            "net_address = " + address, "remote_port = 9000", "connection_type = FIX_42",
            "heartbeat_interval = 30", "");
        }

    private Window frame()
        {
        return config.getFrame();
        }

    private Hashtable block(String name)
        {
        return Gui.get(() -> config.lookupBlock(name));
        }

    private static List<Component> all(Component c)
        {
        // The component itself comes first, then all its descendants, depth first.
        List<Component> list = new ArrayList<>(List.of(c));
        if (c instanceof Container)
            {
            for (Component child : ((Container) c).getComponents())
                {
                list.addAll(all(child));
                }
            }
        return list;
        }

    private static JTextField visibleField(Address address)
        {
        // get() throws if no text field is showing.
        return all(address).stream().filter(c -> c instanceof JTextField && c.isShowing())
            .map(c -> (JTextField) c).findFirst().get();
        }

    /** Enters a bad value: an error dialog shows and the stored value stays; then the old text. */
    private void rejected(JTextField field, String bad, String dialogTitle, String block, String key)
        {
        // Keeps the text to restore and the value that the bad text must not replace.
        String old = Gui.get(() -> field.getText());
        Object stored = block(block).get(key);
        Gui.enter(field, bad);
        Gui.answer(dialogTitle, "OK");
        // The message names the bad value, so a failure shows which check let it through.
        assertEquals(bad, stored, block(block).get(key));
        // Restores valid text, so the next step does not start from a rejected value.
        Gui.enter(field, old);
        }

    private static void choose(JComboBox combo, String item)
        {
        // Runs on the event thread; a combo box fires its action on setSelectedItem, as a user's
        // choice would.
        Gui.now(() -> combo.setSelectedItem(item));
        }

    private Window openDialog(String title)
        {
        Gui.click(frame(), title);
        // Waits until a dialog with that title shows.
        return Gui.window(title);
        }

    private static void close(Window dialog)
        {
        Gui.click(dialog, "Close");
        // Waits so that a later lookup by title cannot find this closing dialog.
        Gui.waitFor(() -> !dialog.isShowing());
        }
    }
