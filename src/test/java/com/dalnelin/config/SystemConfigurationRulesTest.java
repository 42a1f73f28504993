/*
 * Tests SystemConfigurationRules, the loader and checker of configuration files, through a small
 * subclass that loads the Appia rules and collects every configError message in a list. Each test
 * writes its lines to a temporary file with load. The check helper then clears the collected
 * errors and runs checkRules, so only the checker's messages come back. The tests cover reading
 * the rules, parsing blocks, references, repeated attributes and comments, and the checker's
 * removal of unknown attributes, bad values, required and dependent attributes, and defaults.
 */
package com.dalnelin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalnelin.appia.config.AppiaConfigurationData;

/**
 * The loader and checker that every job of the editor rests on, used as Config uses them: the
 * Appia rules, unknown attributes not allowed, errors through configError.
 */
public class SystemConfigurationRulesTest
    {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so every test starts from freshly loaded rules
     * with no configuration.
     */
    private final Rules rules = new Rules(new AppiaConfigurationData());

    static class Rules extends SystemConfigurationRules
        {
        final List<String> errors = new ArrayList<String>();

        Rules(SystemConfigurationData data)
            {
            // The data goes into the inherited rules field before loadRules runs. Turning off
            // nonexistent attributes is the setting under which the removal test sees unknown
            // attributes dropped.
            rules = data;
            loadRules();
            setNonExistentAttribute(false);
            }

        /**
         * Keeps each message so that tests can count and compare errors exactly.
         */
        protected void configError(String s)
            {
            errors.add(s);
            }

        /**
         * Blocks are keyed by upper-case name. Each block is a raw Hashtable of lower-case
         * attribute names plus #blockname.
         */
        Hashtable block(String name)
            {
            return (Hashtable) blockTable_.get(name);
            }
        }

    private void load(Rules r, String... lines) throws IOException
        {
        File f = tmp.newFile();
        // The lines are joined with no trailing newline, so every loaded file also ends in a line
        // without a terminator.
        Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.ISO_8859_1));
        r.loadConfig(f);
        }

    /** Loads the lines as a file and returns the errors checkRules reports. */
    private List<String> check(Rules r, String... lines) throws IOException
        {
        load(r, lines);
        // Anything loadConfig reported is dropped here, so the result holds only what checkRules
        // adds.
        r.errors.clear();
        r.checkRules();
        // The result is a copy, because the next check clears the shared list.
        return new ArrayList<String>(r.errors);
        }

    private List<String> check(String... lines) throws IOException
        {
        return check(rules, lines);
        }

    private Hashtable rule(String name)
        {
        // Rules are keyed by upper-case name, for example LOG_DAYS for the log_days attribute.
        return (Hashtable) rules.configRules_.get(name);
        }

    @Test
    public void loadRulesReadsTheAppiaRules()
        {
        // Before any file is loaded, MAIN already exists and holds only its #blockname.
        assertEquals(Map.of("#blockname", "MAIN"), rules.block("MAIN"));
        // MAIN's dependency rules come back in rule order, from FILE_PATH and LOG_DAYS through to
        // CONNECTION last. A rule without dependencies and an unknown name both give an empty
        // array, not null.
        Hashtable[] main = rules.zgetDependencyRules(new String [] {"MAIN"});
        assertEquals("FILE_PATH", main[0].get("#blockname"));
        assertSame(rule("LOG_DAYS"), main[1]);
        assertEquals("CONNECTION", main[main.length - 1].get("#blockname"));
        assertEquals(0, rules.zgetDependencyRules(new String [] {"LOG_DAYS"}).length);
        assertEquals(0, rules.zgetDependencyRules(new String [] {"NO_SUCH_TYPE"}).length);
        // A block-typed rule's reference is the referenced rule object itself. A value list
        // becomes a List, and a max stays a string.
        assertSame(rule("CONNECTION"), rule("STARTUP_CONNECTIONS").get("reference"));
        assertEquals(Arrays.asList("FILE", "JDBC"), rule("DATABASE_TYPE").get("value"));
        assertEquals("3650", rule("LOG_DAYS").get("max"));
        }

    @Test
    public void loaderLinksForwardReferencesMakesListsAndKeepsRawValues() throws IOException
        {
        // Attribute names are lower-cased, so Connection and connection share one list. Block
        // names are upper-cased, so [c1] links to block C1 even though C1 comes later in the file.
        // The value keeps its inner = and # and loses only the surrounding spaces. The version
        // line, the indented comment and the blank line are skipped, which leaves MAIN with
        // #blockname, connection and disconnect_script.
        load(rules, "# Version: test", "[MAIN]", "Connection = [c1]", "connection = [C2]",
            "disconnect_script =  run.sh a=b #1 ", "   # an indented comment", "",
            "[C1]", "reject_msg_types = D", "reject_msg_types = 8", "[C2]");
        Hashtable main = rules.block("MAIN");
        assertEquals(3, main.size());
        assertEquals("run.sh a=b #1", main.get("disconnect_script"));
        Vector connections = (Vector) main.get("connection");
        assertSame(rules.block("C1"), connections.get(0));
        assertSame(rules.block("C2"), connections.get(1));
        assertEquals(Map.of("#blockname", "C2"), rules.block("C2"));
        // A repeated attribute becomes a list in file order.
        assertEquals(Arrays.asList("D", "8"), rules.block("C1").get("reject_msg_types"));

        // A new load starts from an empty MAIN: nothing of the previous file is left.
        load(rules, "[X]", "a = 1");
        // Only MAIN and X remain, two entries in all.
        assertEquals(2, rules.blockTable_.size());
        assertEquals(Map.of("#blockname", "MAIN"), rules.block("MAIN"));
        }

    @Test
    public void checkerRemovesUnknownAttributesOfLinkedBlocksOnly() throws IOException
        {
        // The checker walks from MAIN through its references. It removes and reports bogus in MAIN
        // and stray in CS, while ORPHAN, which nothing references, keeps its stray.
        List<String> errors = check("[MAIN]", "bogus = 1", "comm_server = [CS]",
            "[CS]", "listener_port = 9000", "stray = x", "[ORPHAN]", "stray = y");
        assertEquals(errors.toString(), 2, errors.size());
        assertTrue(errors.toString(), errors.contains("Unknown attribute 'bogus' removed from block MAIN"));
        assertTrue(errors.toString(), errors.contains("Unknown attribute 'stray' removed from block CS"));
        assertFalse(rules.block("MAIN").containsKey("bogus"));
        assertEquals(Map.of("#blockname", "CS", "listener_port", "9000"), rules.block("CS"));
        assertEquals("y", rules.block("ORPHAN").get("stray"));
        }

    @Test
    public void checkerReportsBadValues() throws IOException
        {
        // The first file is error-free, with log_days at its max of 3650. Each later file breaks
        // one rule once: a value above the max, a negative value, a non-number, a console value
        // outside its list and an unknown interface_type.
        assertEquals(List.of(), check("[MAIN]", "log_days = 3650", "console = off",
            "database = [DB]", "interface_block = [IF]", "[DB]", "database_type = ORACLE",
            "[IF]", "interface_type = RMI"));
        assertEquals(1, check("[MAIN]", "log_days = 3651").size());
        assertEquals(1, check("[MAIN]", "log_days = -1").size());
        assertEquals(1, check("[MAIN]", "log_days = ten").size());
        assertEquals(1, check("[MAIN]", "console = MAYBE").size());
        assertEquals(1, check("[MAIN]", "interface_block = [IF]", "[IF]", "interface_type = FOO")
            .size());
        // Two log_days lines make 2 values where 1 instance is allowed, which gives one error
        // naming both counts.
        List<String> errors = check("[MAIN]", "log_days = 1", "log_days = 2");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("2 values, at most 1"));
        }

    @Test
    public void checkerReportsMissingRequiredValuesWithoutDefault() throws IOException
        {
        // An empty value counts as missing. Only remote_firm_id, which is required and has no
        // default, is reported; the empty log_days passes.
        List<String> errors = check("[MAIN]", "log_days =", "connection = [C1]", "[C1]",
            "remote_firm_id =", "local_firm_id = ME", "net_address = host",
            "connection_type = FIX_42");
        assertEquals(List.of("Required attribute 'remote_firm_id' missing in block C1"), errors);
        }

    @Test
    public void checkerRequiresDependentValuesOnlyWhenADependencyHolds() throws IOException
        {
        // No Appia rule is required, without default, and dependent, so a small rule set shows
        // the alternatives (lines) of terms (commas) with = and !=.
        Rules r = new Rules(new SystemConfigurationData()
            {
            InputStream getRules()
                {
                return new ByteArrayInputStream(String.join("\n", "[MAIN]", "type = block",
                    "required = ON", "instances = 1", "dependency = [KIND]", "dependency = [MODE]",
                    "dependency = [HOST]", "[KIND]", "type = string", "required = OFF",
                    "instances = 1", "[MODE]", "type = string", "required = OFF", "instances = 1",
                    "[HOST]", "type = string", "required = ON", "instances = 1",
                    "dependency_attribute = kind=MQ, mode != off", "dependency_attribute = kind=RMI")
                    .getBytes(StandardCharsets.ISO_8859_1));
                }
            });
        // HOST is required when kind=MQ and mode != off, or when kind=RMI. The value mq with mode
        // on meets the first line, since case is ignored. MQ with no mode meets it too, because a
        // missing mode counts as not off. RMI meets the second line. MQ with OFF fails both lines,
        // and mode alone has no kind. With RMI the host is given, so the last three cases report
        // nothing.
        assertEquals(1, check(r, "[MAIN]", "kind = mq", "mode = on").size());
        assertEquals(1, check(r, "[MAIN]", "kind = MQ").size());
        assertEquals(1, check(r, "[MAIN]", "kind = RMI", "mode = off").size());
        assertEquals(0, check(r, "[MAIN]", "kind = MQ", "mode = OFF").size());
        assertEquals(0, check(r, "[MAIN]", "mode = on").size());
        assertEquals(0, check(r, "[MAIN]", "kind = RMI", "host = h").size());
        }

    @Test
    public void defaultsNeverOverwriteAValue()
        {
        // The Hashtable copy lets checkBlockRules write defaults, which a Map.of map would refuse.
        // A default is added only where the attribute is absent: log_days 5 and the empty console
        // stay, test_request_retries gains 3, and the other rules add nothing.
        Hashtable block = new Hashtable(Map.of("log_days", "5", "console", ""));
        for (String name : new String [] {"LOG_DAYS", "CONSOLE", "TEST_REQUEST_RETRIES",
            "ALLOW_FIELDS", "DATABASE", "STARTUP_CONNECTIONS"})
            {
            rules.checkBlockRules(block, rule(name));
            }
        assertEquals(Map.of("log_days", "5", "console", "", "test_request_retries", "3"), block);
        // A null block paired with a rule must pass without throwing.
        rules.checkBlockRules(null, rule("LOG_DAYS"));
        }
    }
