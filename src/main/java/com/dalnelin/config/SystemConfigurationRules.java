/*
 * Reads a product's rules and a configuration file into tables of blocks, checks the configuration
 * against the rules, fills defaults and indexes cross-block references. The rules field must be
 * set before loadRules, and loadRules must run before checkRules or setupAttributeRefCache,
 * because rules for a block type are looked up in configRules_. checkRules and
 * setupAttributeRefCache both start at MAIN in blockTable_ and follow linked blocks down, using
 * each block's rules to decide which attributes hold child blocks. Every problem goes through
 * configError, so it is reported and checking carries on.
 */
package com.dalnelin.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds a configuration as blocks of attributes and checks it against a product's rules. Both are
 * read from the same .ini format: "[NAME]" starts a block, "key = value" sets an attribute, a
 * value "[NAME]" links a block, and a repeated key makes a list.
 */
public class SystemConfigurationRules
    {
    /**
     * Maps upper-case block names to blocks; each block maps lower-case attribute names to a
     * String, a linked block or a Vector of these, plus its own name under "#blockname".
     */
    protected Hashtable blockTable_ = new Hashtable();
    /**
     * Same layout as blockTable_, from the rules resource; a block type's "dependency" values link
     * the rule blocks that describe its attributes (type, default, required, instances, min, max,
     * value, editable, dependency_attribute).
     */
    protected Hashtable configRules_ = new Hashtable();
    /**
     * Filled only by setupAttributeRefCache; each key is a referenced block's name and each value
     * a Vector of referencing block names.
     */
    protected Hashtable attributeRefs_ = new Hashtable();
    protected Hashtable oldAttributeList_ = new Hashtable();
    protected SystemConfigurationData rules;
    /**
     * Defaults to true, so unknown attributes are kept unless setNonExistentAttribute(false) is
     * called.
     */
    private boolean nonExistentAttribute_ = true;

    public SystemConfigurationRules()
        {
        }

    public void loadRules()
        {
        // Cleared first so that reloading does not append repeated rule lines to the old lists.
        configRules_.clear();
        try
            {
            parse(rules.getRules(), configRules_);
            }
        catch (IOException ioe)
            {
            // The IOException is wrapped in an unchecked exception, so callers of loadRules need
            // no throws clause.
            throw new IllegalStateException("Cannot read the configuration rules", ioe);
            }
        // MAIN is created in blockTable_, not in the rules, so checkRules finds a starting block
        // even before any configuration is loaded.
        getBlock("MAIN");
        }

    /**
     * With false, an attribute that has no rule in its block is reported and removed by
     * checkRules.
     */
    public void setNonExistentAttribute(boolean allowed)
        {
        nonExistentAttribute_ = allowed;
        }

    public void loadConfig(File file) throws IOException
        {
        // Values put by set() before this call are dropped along with the old configuration.
        blockTable_.clear();
        // MAIN is recreated at once, so a file without a [MAIN] heading still leaves the block
        // that checking starts from.
        getBlock("MAIN");
        FileInputStream fis = new FileInputStream(file);
        try
            {
            parse(fis, blockTable_);
            }
        finally
            {
            // Closed in finally so the file is released even when reading fails part way.
            fis.close();
            }
        }

    private void parse(InputStream is, Hashtable table) throws IOException
        {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        Hashtable block = null;
        for (String line = br.readLine(); line != null; line = br.readLine())
            {
            // Only whole-line comments are removed; a '#' after a value stays part of the value.
            line = removeComments(line).trim();
            if (line.startsWith("[") && line.endsWith("]"))
                {
                // A repeated heading reopens the same block, so its attributes merge with the
                // earlier ones.
                block = getBlock(table, line.substring(1, line.length() - 1).trim());
                continue;
                }
            int ndx = line.indexOf('=');
            // Blank lines, and lines that are neither a block nor an attribute of one, are
            // skipped.
            if (ndx < 0 || block == null)
                {
                continue;
                }
            // Names are lower-cased to match zgetAttributeName and set(); the value keeps its
            // case.
            String attribName = line.substring(0, ndx).trim().toLowerCase();
            String text = line.substring(ndx + 1).trim();
            Object value = text;
            // The length check keeps "[]" as plain text; "[S1]" links block S1, creating it if it
            // has not appeared yet, so a block may be linked before its own heading.
            if (text.length() > 2 && text.startsWith("[") && text.endsWith("]"))
                {
                value = getBlock(table, text.substring(1, text.length() - 1).trim());
                }
            // The first value is stored alone; a second turns it into a Vector: "port = 1" then
            // "port = 2" gives [1, 2], and a third "port = 3" is appended.
            Object oldValue = block.get(attribName);
            if (oldValue == null)
                {
                block.put(attribName, value);
                }
            else if (oldValue instanceof Vector)
                {
                ((Vector) oldValue).addElement(value);
                }
            else
                {
                Vector values = new Vector();
                values.addElement(oldValue);
                values.addElement(value);
                block.put(attribName, values);
                }
            }
        }

    /**
     * Walks the blocks linked from MAIN and reports through configError every attribute that
     * breaks its block's rules.
     */
    public void checkRules()
        {
        checkBlock((Hashtable) blockTable_.get("MAIN"), "MAIN");
        }

    private void checkBlock(Hashtable block, String blockType)
        {
        // Used only in messages; a linked block's name can differ from the type its rules come
        // from.
        String blockName = (String) block.get("#blockname");
        Hashtable[] blockRules = zgetDependencyRules(new String [] {blockType});
        Hashtable ruleNames = new Hashtable();
        for (int i = 0; i < blockRules.length; ++i)
            {
            // Indexes the rules by attribute name so unknown attributes can be found in one lookup
            // each.
            ruleNames.put(zgetAttributeName(blockRules[i]), blockRules[i]);
            }
        // The keys come from a clone because attributes are removed from the block during the
        // walk.
        Enumeration enumerations = ((Hashtable) block.clone()).keys();
        while (enumerations.hasMoreElements())
            {
            String attribName = (String) enumerations.nextElement();
            // Keys starting with '#' are internal entries such as the block name and are never
            // reported.
            if (!attribName.startsWith("#") && ruleNames.get(attribName) == null
                && !nonExistentAttribute_)
                {
                block.remove(attribName);
                configError("Unknown attribute '" + attribName + "' removed from block " + blockName);
                }
            }
        for (int i = 0; i < blockRules.length; ++i)
            {
            Hashtable rule = blockRules[i];
            String attribName = zgetAttributeName(rule);
            String type = (String) rule.get("type");
            // A missing attribute and an empty string both count as no values.
            Vector values = getValues(block.get(attribName));
            if (values.size() == 0)
                {
                Object defaultValue = rule.get("default");
                // A missing required attribute is reported only when it is not a child block, has
                // no non-empty default and its dependency condition holds for this block.
                if ("ON".equalsIgnoreCase((String) rule.get("required")) && !type.equals("block")
                    && (defaultValue == null || defaultValue.equals("")) && passesDependency(rule, block))
                    {
                    configError("Required attribute '" + attribName + "' missing in block " + blockName);
                    }
                continue;
                }
            // A missing or unparsable instances limit counts as 0, so every value would then be
            // over the limit: one value gives "has 1 values, at most 0 allowed".
            int instances = SystemConfiguration.castInt(rule.get("instances"));
            if (values.size() > instances)
                {
                configError("Attribute '" + attribName + "' in block " + blockName + " has "
                    + values.size() + " values, at most " + instances + " allowed");
                }
            for (int j = 0; j < values.size(); ++j)
                {
                Object value = values.elementAt(j);
                if (type.equals("block") && value instanceof Hashtable)
                    {
                    // A child block is checked against the rules of its attribute name
                    // upper-cased: "server = [S1]" checks block S1 against the rules of type
                    // SERVER.
                    checkBlock((Hashtable) value, attribName.toUpperCase());
                    }
                else if (value instanceof String)
                    {
                    String error = checkValue(rule, type, (String) value);
                    if (error != null)
                        {
                        configError("Attribute '" + attribName + "' in block " + blockName + " "
                            + error);
                        }
                    }
                }
            }
        }

    /**
     * Returns the error text to append to the attribute's message, or null when the value passes;
     * types other than int, enum and boolean always pass.
     */
    private String checkValue(Hashtable rule, String type, String value)
        {
        if (type.equals("int"))
            {
            int intValue;
            try
                {
                intValue = Integer.parseInt(value);
                }
            catch (NumberFormatException nfe)
                {
                return "must be an integer: " + value;
                }
            String min = (String) rule.get("min");
            String max = (String) rule.get("max");
            // Only the bounds present are checked: with min 1, max 10 and value 12 the text is "is
            // out of range 1 to 10: 12"; a missing bound shows as null.
            if ((min != null && intValue < SystemConfiguration.castInt(min))
                || (max != null && intValue > SystemConfiguration.castInt(max)))
                {
                return "is out of range " + min + " to " + max + ": " + value;
                }
            }
        else if (type.equals("enum"))
            {
            Vector choices = getValues(rule.get("value"));
            // Choices match case-sensitively; with editable on, any text is accepted.
            if (!choices.contains(value) && !"on".equalsIgnoreCase((String) rule.get("editable")))
                {
                return "must be one of " + choices + ": " + value;
                }
            }
        else if (type.equals("boolean"))
            {
            // ON and OFF are accepted in any case.
            if (!value.equalsIgnoreCase("ON") && !value.equalsIgnoreCase("OFF"))
                {
                return "must be ON or OFF: " + value;
                }
            }
        return null;
        }

    /**
     * Each dependency_attribute line is an alternative whose comma-separated "a=v" and "a!=v"
     * terms must all hold. An attribute with no such line always passes.
     */
    private boolean passesDependency(Hashtable rule, Hashtable block)
        {
        Vector alternatives = getValues(rule.get("dependency_attribute"));
        if (alternatives.size() == 0)
            {
            return true;
            }
        // Example: "mode=fast,level!=0" holds when mode equals fast ignoring case and level is not
        // 0; an absent attribute compares as "".
        nextAlternative:
        for (int i = 0; i < alternatives.size(); ++i)
            {
            StringTokenizer st = new StringTokenizer((String) alternatives.elementAt(i), ",");
            while (st.hasMoreTokens())
                {
                String term = st.nextToken();
                // "!=" is searched first because "a!=v" also contains '='.
                int ndx = term.indexOf("!=");
                boolean equal = (ndx < 0);
                if (equal)
                    {
                    ndx = term.indexOf('=');
                    }
                Object value = block.get(term.substring(0, ndx).trim().toLowerCase());
                String strValue = (value == null) ? "" : value.toString();
                // The comparison result differs from the expected one exactly when the term fails,
                // so this alternative is abandoned for the next.
                if (strValue.equalsIgnoreCase(term.substring(ndx + (equal ? 1 : 2)).trim()) != equal)
                    {
                    continue nextAlternative;
                    }
                }
            return true;
            }
        return false;
        }

    /**
     * A value as a list: none for null or "", the elements of a Vector, else the value alone.
     */
    private static Vector getValues(Object value)
        {
        if (value instanceof Vector)
            {
            // The stored Vector itself is returned, so callers must not change it.
            return (Vector) value;
            }
        Vector values = new Vector();
        // The empty string is dropped so an attribute set to "" counts as absent.
        if (value != null && !value.equals(""))
            {
            values.addElement(value);
            }
        return values;
        }

    /**
     * Puts the rule's default into the block unless the attribute is already there. Block and
     * reference attributes get none.
     */
    public void checkBlockRules(Hashtable block, Hashtable rule)
        {
        String type = (String) rule.get("type");
        Object defaultValue = rule.get("default");
        if (block == null || defaultValue == null || type.equals("block") || type.equals("reference"))
            {
            return;
            }
        String attribName = zgetAttributeName(rule);
        // containsKey keeps an attribute already present, even one set to the empty string.
        if (!block.containsKey(attribName))
            {
            block.put(attribName, defaultValue);
            }
        }

    /**
     * Writes to standard error; protected so a subclass can collect or show the messages instead.
     */
    protected void configError(String s)
        {
        System.err.println(s);
        }

    /**
     * Returns the block of that name, creating it when missing. Block names are upper case, but a
     * block stored under its exact name is found first.
     */
    protected Hashtable getBlock(String blockName)
        {
        return getBlock(blockTable_, blockName);
        }

    /**
     * Example: getBlock(table, "server") tries "server", then "SERVER", and creates SERVER with
     * "#blockname" SERVER.
     */
    private static Hashtable getBlock(Hashtable table, String blockName)
        {
        Hashtable block = (Hashtable) table.get(blockName);
        if (block == null)
            {
            String key = blockName.toUpperCase();
            block = (Hashtable) table.get(key);
            if (block == null)
                {
                block = new Hashtable();
                block.put("#blockname", key);
                table.put(key, block);
                }
            }
        return block;
        }

    public void set(String blockName, String attribName, Object value)
        {
        // Replaces the whole value, including a list built from repeated lines.
        getBlock(blockName).put(attribName.toLowerCase(), value);
        }

    public void set(String attribName, String value)
        {
        set("MAIN", attribName, value);
        }

    protected String removeComments(String line)
        {
        return line.trim().startsWith("#") ? "" : line;
        }

    /**
     * Gives a linked block's name, or the value itself when it is text.
     */
    protected String castHashtable(Object obj)
        {
        if (obj instanceof Hashtable)
            {
            return (String) ((Hashtable) obj).get("#blockname");
            }
        return (String) obj;
        }

    /**
     * A list is joined with single spaces: [a, b] gives "a b".
     */
    public static String castString(Object obj)
        {
        if (obj instanceof Vector)
            {
            Vector v = (Vector) obj;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < v.size(); ++i)
                {
                if (i > 0)
                    {
                    sb.append(' ');
                    }
                sb.append(v.elementAt(i));
                }
            return sb.toString();
            }
        return (String) obj;
        }

    /**
     * A rule block without a "name" attribute names its attribute by itself: rule block [PORT]
     * gives "port".
     */
    protected String zgetAttributeName(Hashtable rule)
        {
        String name = (String) rule.get("name");
        if (name == null)
            {
            name = (String) rule.get("#blockname");
            }
        return name.toLowerCase();
        }

    /**
     * The attribute rules of the given block types, in the order of their "dependency" lines.
     */
    public Hashtable[] zgetDependencyRules(String[] blockTypes)
        {
        Vector v = new Vector();
        for (int i = 0; i < blockTypes.length; ++i)
            {
            // Keys in configRules_ are upper case, so block types must be given upper case; an
            // unknown type adds no rules.
            Hashtable rule = (Hashtable) configRules_.get(blockTypes[i]);
            if (rule != null)
                {
                v.addAll(getValues(rule.get("dependency")));
                }
            }
        Hashtable[] dependencyRules = new Hashtable[v.size()];
        v.copyInto(dependencyRules);
        return dependencyRules;
        }

    /**
     * Rebuilds attributeRefs_: the name of each referenced block maps to the names of the blocks
     * that reference it.
     */
    public void setupAttributeRefCache()
        {
        attributeRefs_.clear();
        cacheReferences((Hashtable) blockTable_.get("MAIN"), "MAIN");
        }

    private void cacheReferences(Hashtable block, String blockType)
        {
        Hashtable[] blockRules = zgetDependencyRules(new String [] {blockType});
        for (int i = 0; i < blockRules.length; ++i)
            {
            String attribName = zgetAttributeName(blockRules[i]);
            String type = (String) blockRules[i].get("type");
            Vector values = getValues(block.get(attribName));
            for (int j = 0; j < values.size(); ++j)
                {
                // Text values are skipped; only linked blocks are recorded or followed.
                if (!(values.elementAt(j) instanceof Hashtable))
                    {
                    continue;
                    }
                Hashtable value = (Hashtable) values.elementAt(j);
                if (type.equals("reference"))
                    {
                    String refName = castHashtable(value);
                    Vector refs = (Vector) attributeRefs_.get(refName);
                    if (refs == null)
                        {
                        refs = new Vector();
                        attributeRefs_.put(refName, refs);
                        }
                    // Blocks A and B both holding "peer = [C]" under a reference rule leave C
                    // mapped to [A, B]; a block referencing C twice is listed twice.
                    refs.addElement(block.get("#blockname"));
                    }
                else if (type.equals("block"))
                    {
                    // Child blocks are walked with their attribute name upper-cased as the type,
                    // as checkBlock does.
                    cacheReferences(value, attribName.toUpperCase());
                    }
                }
            }
        }

    /**
     * Accepts the empty string, Java time zone IDs and custom IDs such as GMT+05:00.
     */
    public static void validateTimeZone(String zone) throws Exception
        {
        // TimeZone.getTimeZone gives GMT for an ID it does not recognise, so a GMT result for any
        // input other than "GMT" itself means the ID is unknown.
        if (zone.length() > 0 && !zone.equals("GMT") && TimeZone.getTimeZone(zone).getID().equals("GMT"))
            {
            throw new Exception("is not a valid time zone");
            }
        }
    }
