package com.dalnelin.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
        select("MAIN");
        enter(editor(frame(), "File Path:", JTextField.class), "/opt/appia");
        JCheckBox debug = editor(frame(), "Debug:", JCheckBox.class);
        Gui.now(() -> debug.doClick());
        assertTrue(block("MAIN").get("debug") instanceof Hashtable);
        assertTrue(labels().contains("debug"));

        select("MAIN");
        Window adv = openDialog("Advanced Main Attributes");
        enter(editor(adv, "Log Days:", JTextField.class), "30");
        enter(editor(adv, "Log Timezone:", JTextField.class), "America/New_York");
        choose(editor(adv, "Console:", JComboBox.class), "OFF");
        ReferenceSelector startup = editor(adv, "Startup Connections Blocks:", ReferenceSelector.class);
        Gui.now(() -> Gui.find(startup, JList.class, null).setSelectedValue("GAMMA", false));
        Gui.click(startup, ">>");
        TimeField timeField = editor(adv, "Log Rollover Time:", TimeField.class);
        JTextField time = Gui.get(() -> Gui.find(timeField, JTextField.class, null));
        Gui.now(() -> time.requestFocusInWindow());
        Gui.waitFor(() -> time.isFocusOwner());
        Gui.now(() -> time.setText("06:30:00"));
        close(adv);

        Hashtable main = block("MAIN");
        assertEquals("/opt/appia", main.get("file_path"));
        assertEquals("30", main.get("log_days"));
        assertEquals("America/New_York", main.get("log_timezone"));
        assertEquals("OFF", main.get("console"));
        assertEquals("6:30:00", main.get("log_rollover_time"));
        assertEquals(block("GAMMA"), main.get("startup_connections"));
        }

    @Test
    public void enumsShowDependentFields()
        {
        select("interface_block");
        assertNull(Gui.get(() -> Gui.find(frame(), JLabel.class, "MQ Port:")));
        choose(editor(frame(), "Interface Type:", JComboBox.class), "MQSERIES");
        enter(editor(frame(), "MQ Port:", JTextField.class), "1500");
        assertEquals("MQSERIES", block("INTERFACE").get("interface_type"));
        assertEquals("1500", block("INTERFACE").get("mq_port"));

        select("database");
        Window adv = openDialog("Advanced Database Attributes");
        assertNull(Gui.get(() -> Gui.find(adv, JLabel.class, "SQL Url:")));
        close(adv);
        choose(editor(frame(), "Database Type:", JComboBox.class), "JDBC");
        Window adv2 = openDialog("Advanced Database Attributes");
        enter(editor(adv2, "SQL Url:", URLTextField.class), "http://dbhost/appia");
        assertFalse(Gui.showing("Invalid Value"));
        close(adv2);
        assertEquals("JDBC", block("DATABASE").get("database_type"));
        assertEquals("http://dbhost/appia", block("DATABASE").get("sql_url"));
        }

    @Test
    public void connectionEditors()
        {
        select("BETA");
        enter(editor(frame(), "Remote Firm ID:", JTextField.class), "BET");
        Address address = editor(frame(), "Net Address:", Address.class);
        enter(Gui.get(() -> visibleField(address)), "beta2.example.com");
        enter(editor(frame(), "Connection Type:", JTextField.class), "FIX_44_NQB");

        Window adv = openDialog("Advanced Connection Attributes");
        choose(editor(adv, "Backup Connection Block:", JComboBox.class), "GAMMA");
        InstanceList rejects = editor(adv, "Reject Msg Types:", InstanceList.class);
        Gui.now(() -> Gui.find(rejects, AbstractButton.class, null).doClick());
        Gui.now(() ->
            {
            JTable table = Gui.find(rejects, JTable.class, null);
            ((JTextField) table.getEditorComponent()).setText("G");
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
    public void connectionGroupAddsInstance()
        {
        select("Connection Blocks");
        List<String> names = Gui.get(() -> thumbNails());
        assertEquals(List.of("ACME", "BETA", "GAMMA"), names);
        Gui.click(frame(), "New");
        Window ask = Gui.window("Enter Name");
        Gui.now(() -> Gui.find(ask, JTextField.class, null).setText("DELTA"));
        Gui.answer("Enter Name", "OK");
        Gui.waitFor(() -> Gui.get(() -> thumbNails()).size() == 4);
        Vector connections = (Vector) block("MAIN").get("connection");
        assertEquals(4, connections.size());
        assertEquals(block("DELTA"), connections.get(3));
        assertTrue(labels().contains("DELTA"));
        }

    @Test
    public void validatingEditorsRejectBadValues()
        {
        select("ACME");
        rejected(editor(frame(), "Connection Type:", JTextField.class), "42 FIX", "Illegal pattern",
            "ACME", "connection_type");
        rejected(editor(frame(), "Remote Port:", JTextField.class), "70000", "Illegal Number",
            "ACME", "remote_port");

        select("BETA");
        Address address = editor(frame(), "Net Address:", Address.class);
        rejected(Gui.get(() -> visibleField(address)), "1host", "Illegal Name", "BETA", "net_address");

        select("MAIN");
        Window adv = openDialog("Advanced Main Attributes");
        rejected(editor(adv, "Log Days:", JTextField.class), "-1", "Illegal Number", "MAIN", "log_days");
        rejected(editor(adv, "Log Timezone:", JTextField.class), "Mars/Olympus", "Illegal timezone",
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

    /** Selects the navigator node with that label, as a click on it does. */
    private void select(String label)
        {
        Gui.now(() ->
            {
            Navigator nav = Gui.find(frame(), Navigator.class, null);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) nav.getModel().getRoot();
            for (Object o : Collections.list(root.depthFirstEnumeration()))
                {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
                if (node.toString().equals(label))
                    {
                    nav.setSelectionPath(new TreePath(node.getPath()));
                    return;
                    }
                }
            throw new AssertionError("No node " + label);
            });
        }

    private List<String> labels()
        {
        return Gui.get(() ->
            {
            Navigator nav = Gui.find(frame(), Navigator.class, null);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) nav.getModel().getRoot();
            return Collections.list(root.depthFirstEnumeration()).stream()
                .map(Object::toString).toList();
            });
        }

    private List<String> thumbNails()
        {
        Container right = (Container) Gui.find(frame(), JSplitPane.class, null).getRightComponent();
        return Arrays.stream(((InstancePanel) right).getComponents()).flatMap(c -> all(c).stream())
            .filter(c -> c instanceof ThumbNail).map(Object::toString).toList();
        }

    private static List<Component> all(Component c)
        {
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

    /** The editor placed right after the label with that text. */
    private static <T extends Component> T editor(Container root, String label, Class<T> type)
        {
        return Gui.get(() ->
            {
            JLabel l = Gui.find(root, JLabel.class, label);
            assertNotNull("No label " + label, l);
            Container panel = l.getParent();
            return type.cast(panel.getComponent(Arrays.asList(panel.getComponents()).indexOf(l) + 1));
            });
        }

    private static JTextField visibleField(Address address)
        {
        return all(address).stream().filter(c -> c instanceof JTextField && c.isShowing())
            .map(c -> (JTextField) c).findFirst().get();
        }

    /** Types the text and presses Enter; any dialog this opens is left showing. */
    private static void enter(JTextField field, String text)
        {
        Gui.later(() ->
            {
            field.setText(text);
            field.postActionEvent();
            });
        Gui.now(() -> { });
        }

    /** Enters a bad value: an error dialog shows and the stored value stays; then the old text. */
    private void rejected(JTextField field, String bad, String dialogTitle, String block, String key)
        {
        String old = Gui.get(() -> field.getText());
        Object stored = block(block).get(key);
        enter(field, bad);
        Gui.answer(dialogTitle, "OK");
        assertEquals(bad, stored, block(block).get(key));
        enter(field, old);
        }

    private static void choose(JComboBox combo, String item)
        {
        Gui.now(() -> combo.setSelectedItem(item));
        }

    private Window openDialog(String title)
        {
        Gui.click(frame(), title);
        return Gui.window(title);
        }

    private static void close(Window dialog)
        {
        Gui.click(dialog, "Close");
        Gui.waitFor(() -> !dialog.isShowing());
        }
    }
