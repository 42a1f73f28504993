/*
 * Tests the .dat to .ini conversion in two ways: by running DatConverter.main on a temporary file
 * and reading back the written .ini, and by opening a .dat in the editor, both at start-up and
 * through File > Open. In the editor, the navigator must list the converted blocks and Save must
 * write them. parse turns the written text into a map from block name to key to value, with
 * repeated keys joined by commas, so one assertEquals can check a whole reference list such as
 * MAIN's connections. Gui drives the editor windows, and tearDown disposes every window.
 */
package com.dalnelin.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The legacy .dat converter: on the command line, in the editor (start-up and File > Open), and
 * the branches of its ID lines, version forms and optional SECURITY / SIGNATURE blocks.
 */
public class DatConverterTest
    {
    /**
     * Each test gets fresh files under this folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Global settings, an interface, SQL persistence, encryption on a connection, debug, 3 IDs. */
    static final String DAT = String.join("\n",
        "FILEPATH /var/appia",
        "LOG_DAYS 30",
        "LOCAL_PORT 9100",
        "CONSOLE OFF",
        "INTERFACE MQSERIES",
        "MQ_HOST_NAME mqhost",
        "PERSISTENT_DB SQL",
        "SQL_URL jdbc:odbc:appia",
        "DEBUG ON",
        "REJECT_MSGTYPES D,F",
        "ID;ACME:ACM;LOCAL:ADMIN;bob+secret;10.0.0.1;9000:9001;Acme desk;Ann;30;1;FIX+420NQB",
        "ID;BETA;LOC2;joe;beta.example.com;9002;Beta desk;Bo;60; ;FIX+42+logon",
        "ID;GAMMA;LOC3;sue;gamma;9003;Gamma desk;Cy;45; ;R042", "");

    @After
    public void tearDown()
        {
        // Closes every window a finished or failed editor test left open, so the next test's
        // lookups by window title find only its own windows.
        Gui.disposeAll();
        }

    @Test
    public void commandLineConvertsDatToIni() throws Exception
        {
        // The .ini does not exist yet; the converter is expected to create it.
        File ini = new File(tmp.getRoot(), "engine.ini");
        DatConverter.main(new String[]{Gui.write(tmp.getRoot(), "engine.dat", DAT).getPath(),
            ini.getPath()});
        Map<String, Map<String, String>> b = parse(Gui.read(ini));
        // Exactly nine blocks are expected: six built from the global lines and one per ID line,
        // each named by the first part of the line's second field.
        assertEquals(Set.of("MAIN", "DATABASE", "INTERFACE", "COMM_SERVER", "SECURITY", "DEBUG",
            "ACME", "BETA", "GAMMA"), b.keySet());
        assertEquals("/var/appia", b.get("MAIN").get("file_path"));
        assertEquals("30", b.get("MAIN").get("log_days"));
        assertEquals("OFF", b.get("MAIN").get("console"));
        // MAIN's three connection lines come back joined by parse, in ID line order.
        assertEquals("[ACME],[BETA],[GAMMA]", b.get("MAIN").get("connection"));
        assertEquals("[SECURITY]", b.get("MAIN").get("security"));
        assertEquals("[DEBUG]", b.get("MAIN").get("debug"));
        // PERSISTENT_DB SQL is expected to become database type JDBC, with SQL_URL carried over as
        // sql_url.
        assertEquals("JDBC", b.get("DATABASE").get("database_type"));
        assertEquals("jdbc:odbc:appia", b.get("DATABASE").get("sql_url"));
        assertEquals("MQSERIES", b.get("INTERFACE").get("interface_type"));
        assertEquals("mqhost", b.get("INTERFACE").get("mq_host"));
        assertEquals("9100", b.get("COMM_SERVER").get("listener_port"));
        // Encryption 1 comes from the tenth field of the ACME line; the BETA and GAMMA lines hold
        // a blank there.
        assertEquals("1", b.get("SECURITY").get("encryption"));
        // DEBUG ON is expected to send debug output to the console.
        assertEquals("CONSOLE", b.get("DEBUG").get("debug_output"));
        assertEquals("10.0.0.1", b.get("ACME").get("net_address"));
        // FIX+420NQB maps to FIX_42_NQB; versionFormsGiveConnectionTypes covers the other forms.
        assertEquals("FIX_42_NQB", b.get("ACME").get("connection_type"));
        // The global REJECT_MSGTYPES line lands on the connection block; only ACME is checked
        // here.
        assertEquals("D,F", b.get("ACME").get("reject_msg_types"));
        assertEquals("Beta desk", b.get("BETA").get("description"));
        assertEquals("60", b.get("BETA").get("heartbeat_interval"));
        assertEquals("gamma", b.get("GAMMA").get("net_address"));
        assertEquals("Cy", b.get("GAMMA").get("contact"));
        }

    @Test
    public void wrongArgumentCountPrintsUsage() throws Exception
        {
        File ini = new File(tmp.getRoot(), "x.ini");
        // Zero, one and three arguments must each print the usage line on System.out, which
        // Gui.printed captures; trim drops the line end.
        for (String[] args : new String[][]{{}, {"x.dat"}, {"x.dat", ini.getPath(), "extra"}})
            {
            assertEquals("DatConverter <dat file> <ini file>", Gui.printed(false, () -> DatConverter.main(args)).trim());
            }
        // A wrong argument count must not write the output file.
        assertFalse(ini.exists());
        }

    @Test
    public void editorStartedOnDatShowsBlocksAndSavesIni() throws Exception
        {
        File dat = Gui.write(tmp.getRoot(), "engine.dat", DAT);
        File ini = new File(tmp.getRoot(), "engine.ini");
        // Opened in normal, not slave, mode, directly on the .dat file.
        Config config = Gui.open(dat.getPath(), false);
        // The title names the .ini beside the .dat, with the same base name.
        assertTrue(Gui.get(() -> Gui.title(config.getFrame())).endsWith(" - " + ini.getPath()));
        assertNavigatorShowsConvertedBlocks(config);
        assertSavesConvertedBlocks(config, ini);
        }

    @Test
    public void fileOpenOfDatConvertsIt() throws Exception
        {
        File dat = Gui.write(tmp.getRoot(), "legacy_open_test.dat", DAT);
        File ini = new File(tmp.getRoot(), "legacy_open_test.ini");
        // Starts with no file, so the conversion can only come through File > Open.
        Config config = Gui.open(null, false);
        Gui.click(config.getFrame(), "Open ...");
        // Either the chooser or a dialog titled Appia may show first; if it is the Appia dialog,
        // it is declined with No before the chooser is used.
        Gui.waitFor(() -> Gui.showing("Open") || Gui.showing("Appia"));
        if (Gui.showing("Appia"))
            {
            Gui.answer("Appia", "No");
            }
        Gui.choose("Open", dat);
        // The converted file is in place once the title ends with the .ini name derived from the
        // .dat.
        Gui.waitFor(() -> Gui.get(() -> Gui.title(config.getFrame())).endsWith(" - legacy_open_test.ini"));
        assertNavigatorShowsConvertedBlocks(config);
        assertSavesConvertedBlocks(config, ini);
        }

    @Test
    public void idLineFieldsAreSplit() throws Exception
        {
        // ADMIN_STRING supplies the logon sub ID for ID lines whose third field has no colon part.
        Map<String, Map<String, String>> b = convert(
            "ADMIN_STRING GLOBAL",
            "ID;ACME:ACM;LOCAL:ADMIN;bob+secret;10.0.0.1;9000:9001;Acme desk;Ann;30;0;FIX+42",
            "ID;BETA;LOC2;a+b+c;beta.example.com;9002;Beta desk;Bo;60;0;FIX+42",
            "ID;SHORT;LOC3;joe;host;9003;Ten fields only;30;0;FIX+42",
            "ID;NOBLANK;LOC4;joe;host;9004;desc;Cy;30;0;FIX+42");
        // In ACME's fields, "ACME:ACM" gives block ACME with remote firm ACM, "LOCAL:ADMIN" gives
        // local firm LOCAL and ADMIN for both logon sub IDs, "bob+secret" gives user and password,
        // and "9000:9001" gives the remote and local ports.
        Map<String, String> acme = b.get("ACME");
        assertEquals("ACM", acme.get("remote_firm_id"));
        assertEquals("LOCAL", acme.get("local_firm_id"));
        assertEquals("ADMIN", acme.get("logon_target_sub_id"));
        assertEquals("ADMIN", acme.get("logon_sender_sub_id"));
        assertEquals("bob", acme.get("user"));
        assertEquals("secret", acme.get("password"));
        assertEquals("9000", acme.get("remote_port"));
        assertEquals("9001", acme.get("local_port"));
        // BETA has no colons: its name doubles as the remote firm, the target sub ID falls back to
        // GLOBAL, "a+b+c" stays whole as the user, and neither a password nor a local port is set.
        Map<String, String> beta = b.get("BETA");
        assertEquals("BETA", beta.get("remote_firm_id"));
        assertEquals("LOC2", beta.get("local_firm_id"));
        assertEquals("GLOBAL", beta.get("logon_target_sub_id"));
        assertEquals("a+b+c", beta.get("user"));
        assertNull(beta.get("password"));
        assertEquals("9002", beta.get("remote_port"));
        assertNull(beta.get("local_port"));
        // Only ACME and BETA are referenced from MAIN.
        assertEquals("[ACME],[BETA]", b.get("MAIN").get("connection"));
        // SHORT has ten fields instead of eleven; NOBLANK has eleven, but its description "desc"
        // holds no space, unlike the kept lines. Neither may yield a block.
        assertFalse(b.containsKey("SHORT") || b.containsKey("NOBLANK"));
        }

    @Test
    public void versionFormsGiveConnectionTypes() throws Exception
        {
        // Ten forms, one per connection C0 to C9; C9's form 420XYZ is expected to be refused, so
        // expected lists only nine types.
        String[] forms = {"FIX+420NQB", "420CICADA", "FIX+420", "R042", "4200", "ABCD", "42",
            "FIX+42+logon", "FIXT+11", "420XYZ"};
        String[] lines = new String[forms.length];
        for (int i = 0; i < forms.length; i++)
            {
            // For i = 3 this gives "ID;C3;L;u;h;9000;Desk 3;c;30;0;R042", whose description holds
            // a space like the real lines.
            lines[i] = "ID;C" + i + ";L;u;h;9000;Desk " + i + ";c;30;0;" + forms[i];
            }
        Map<String, Map<String, String>> b = convert(lines);
        // The expected mapping is: FIX+420 gives FIX_42, R042 and 42 give FIX_4, 4200 gives
        // FIX_420, ABCD gives FIX, and FIXT+11 gives FIXT_1.
        String[] expected = {"FIX_42_NQB", "FIX_42_CICADA", "FIX_42", "FIX_4", "FIX_420", "FIX",
            "FIX_4", "FIX_4", "FIXT_1"};
        for (int i = 0; i < expected.length; i++)
            {
            // getOrDefault turns a missing block into a failed comparison that carries the form as
            // its message, instead of a NullPointerException.
            assertEquals(forms[i], expected[i], b.getOrDefault("C" + i, Map.of()).get("connection_type"));
            }
        // The third plus part of FIX+42+logon is kept as logon_user_defined.
        assertEquals("logon", b.get("C7").get("logon_user_defined"));
        // The refused form leaves neither a block nor a MAIN reference.
        assertFalse(b.containsKey("C9") || b.get("MAIN").get("connection").contains("[C9]"));
        }

    @Test
    public void securityAndSignatureKeptOrDropped() throws Exception
        {
        // SSL settings, plus one connection with encryption 3 and one with a blank encryption
        // field.
        Map<String, Map<String, String>> b = convert("SSL_SERVER_CERT server.pem",
            "SSL_CA_CERT ca.pem", "SSL_PRIVATE_KEY key.pem", "SSL_ALGORITHM SHA1withRSA",
            "ID;A;L;u;h;9000;A desk;c;30;3;FIX+42",
            "ID;B;L;u;h;9001;B desk;c;30; ;FIX+42");
        // With that mix, SECURITY holds encryption 3 and the three SSL paths, and SSL_ALGORITHM
        // yields a separate SIGNATURE block.
        assertEquals("[SECURITY]", b.get("MAIN").get("security"));
        assertEquals("3", b.get("SECURITY").get("encryption"));
        assertEquals("server.pem", b.get("SECURITY").get("ssl_server_cert"));
        assertEquals("ca.pem", b.get("SECURITY").get("ssl_ca_cert"));
        assertEquals("key.pem", b.get("SECURITY").get("ssl_private_key"));
        assertEquals("[SIGNATURE]", b.get("MAIN").get("signature"));
        assertEquals("SHA1withRSA", b.get("SIGNATURE").get("signature_algorithm"));

        // The same SSL line, but B now carries an explicit 0 beside A's 3.
        b = convert("SSL_SERVER_CERT server.pem",
            "ID;A;L;u;h;9000;A desk;c;30;3;FIX+42",
            "ID;B;L;u;h;9001;B desk;c;30;0;FIX+42");
        // Here neither SECURITY nor SIGNATURE is written, and MAIN has no reference to either.
        assertFalse(b.containsKey("SECURITY") || b.get("MAIN").containsKey("security"));
        assertFalse(b.containsKey("SIGNATURE") || b.get("MAIN").containsKey("signature"));

        // SSL settings with no ID line at all also give no SECURITY block.
        b = convert("SSL_SERVER_CERT server.pem");
        assertFalse(b.containsKey("SECURITY") || b.get("MAIN").containsKey("security"));
        }

    // Helpers

    private Map<String, Map<String, String>> convert(String... lines) throws Exception
        {
        // A new folder per call lets one test convert several times without the files colliding;
        // the final newline ends the last line.
        File dat = Gui.write(tmp.newFolder(), "in.dat", String.join("\n", lines) + "\n");
        File ini = new File(dat.getParentFile(), "out.ini");
        DatConverter.main(new String[]{dat.getPath(), ini.getPath()});
        return parse(Gui.read(ini));
        }

    /** The .ini as block name -> (key -> its values joined by ","), in file order. */
    static Map<String, Map<String, String>> parse(String ini)
        {
        // LinkedHashMap keeps blocks and keys in file order.
        Map<String, Map<String, String>> blocks = new LinkedHashMap<>();
        // Stays null until the first header, so key lines before any block are skipped.
        Map<String, String> block = null;
        // Splits on LF or CRLF, so the checks do not depend on which line ends the writer uses.
        for (String line : ini.split("\r?\n"))
            {
            if (line.startsWith("["))
                {
                block = new LinkedHashMap<>();
                // Drops the brackets, so "[MAIN]" becomes the key MAIN.
                blocks.put(line.substring(1, line.length() - 1), block);
                }
            else if (block != null && line.contains(" = "))
                {
                // Only the first " = " splits the line, so a value that contains " = " stays
                // whole.
                String[] kv = line.split(" = ", 2);
                // A repeated key is joined with a comma: connection = [ACME] followed by
                // connection = [BETA] gives "[ACME],[BETA]".
                block.merge(kv[0], kv[1], (a, c) -> a + "," + c);
                }
            }
        return blocks;
        }

    /** Save goes through Save As, since the converted file does not exist yet. */
    private static void assertSavesConvertedBlocks(Config config, File ini) throws Exception
        {
        // Gui.click only queues the click, so Gui.choose waits for the Save As chooser, sets the
        // file and approves it.
        Gui.click(config.getFrame(), "Save");
        Gui.choose("Save As", ini);
        // The write happens after the chooser closes, so the test polls for the file.
        Gui.waitFor(() -> ini.exists());
        Map<String, Map<String, String>> b = parse(Gui.read(ini));
        assertEquals("[ACME],[BETA],[GAMMA]", b.get("MAIN").get("connection"));
        assertEquals("JDBC", b.get("DATABASE").get("database_type"));
        assertEquals("1", b.get("SECURITY").get("encryption"));
        assertEquals("FIX_4", b.get("GAMMA").get("connection_type"));
        }

    private static void assertNavigatorShowsConvertedBlocks(Config config)
        {
        // The navigator labels child blocks by MAIN's keys (database, interface_block and so on)
        // but connections by block name; containsAll allows extra rows.
        List<String> labels = Gui.labels(config);
        assertTrue(labels.toString(), labels.containsAll(List.of("MAIN", "database",
            "interface_block", "comm_server", "security", "debug", "ACME", "BETA", "GAMMA")));
        }

    }
