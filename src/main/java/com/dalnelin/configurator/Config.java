/*
 * Edits block-structured configuration files in Swing and writes them back as text. Blocks are
 * Hashtables in the inherited blockTable_, keyed by block name, with the name also stored under
 * "#blockname". The constructor loads the rules, then the file (or converts a .dat file), then
 * builds the window. initialize() then links the tables to the cached BlockHandler objects, fills
 * defaults and the reference index, and rebuilds the navigator tree. Editors on each handler's
 * panels write through MonitoringHashtable, which sets dirty_. saveConfig walks blockTable_
 * breadth-first from MAIN. Rule errors reach configError, which asks the user once per check
 * whether to keep the file.
 */
package com.dalnelin.configurator;

import com.dalnelin.appia.Version;
import com.dalnelin.config.SystemConfiguration;
import com.dalnelin.config.SystemConfigurationData;
import com.dalnelin.config.SystemConfigurationRules;
import com.dalnelin.gui.beans.Icons;
import com.dalnelin.gui.beans.Separator;
import com.dalnelin.gui.beans.SplashScreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/* package */
class Config extends SystemConfigurationRules
    implements NavigatorListener, InstancePanelListener, Serializable
    {
    /**
     * Static, so every Config instance sees the rule data passed to the most recent constructor;
     * the constructor also stores it in the inherited rules field.
     */
    static SystemConfigurationData atr_;
    private Window frame_;
    private Navigator navigator_;
    private JSplitPane splitPane_;
    private InstancePanel instancePanel_;
    private ConfigMenuBar configMenuBar_;
    private JTextField statusArea_;
    private String product_;
    private Font font_;

    /**
     * Per block-type counter for generated names: the first name generated for a type gets suffix
     * 0, the next 1, and so on. Cleared whenever a new or replacement file is started, so
     * numbering restarts.
     */
    private Hashtable nameGenerator_ = new Hashtable();
    /**
     * One BlockHandler per ChildParentPair of (rule name, parent rule name), with a null parent
     * for MAIN. save() must build the same key to find the handler that owns a missing value.
     */
    private Hashtable blockNameToBlockHandler_ = new Hashtable();
    /**
     * Filled by BlockHandler.categorizeAttributes and read by passesDependencyCheck. The key is
     * the lower-case rule name and the value is a Vector with one DependencyAttrib[] per
     * dependency string. The map is shared by every handler, so a later put for the same attribute
     * name replaces an earlier one.
     */
    private Hashtable attributeNameToDependencyAttribVector_ = new Hashtable();
    private ReferenceIndex referenceIndex_ = new ReferenceIndex();
    /**
     * Set by MonitoringHashtable.put and remove on any edit, and cleared only after save() writes
     * the file. exit() and checkSaveCurrent() offer to save only while it is set.
     */
    private boolean dirty_ = false;
    /**
     * Next suffix tried by getFile. It only grows, so a name handed out earlier is never offered
     * again in this run, even if that file was never written.
     */
    private int fileNumber_ = 1;
    private File currentFile_ = null;
    private String currentFileName_ = null;
    /**
     * Work queue for saveConfig. processAttribute appends each owned child block, so blocks are
     * written level by level instead of nested.
     */
    private Vector blockTracker_ = new Vector();
    private Border redBorder_;
    /**
     * Holds the original border of whichever field currently shows redBorder_. It is one slot
     * shared by every editor, and each editor puts it back and nulls it when its value is
     * accepted.
     */
    private Border oldBorder_ = null;
    private JFileChooser fileChooser_;
    private javax.swing.filechooser.FileFilter iniFileFilter_ = new IniFileFilter();
    private javax.swing.filechooser.FileFilter datFileFilter_ = new DatFileFilter();
    private DatConverter datConverter_ = new DatConverter(this);
    /**
     * True while BlockHandler.insertDefaults runs rule checks, so configError drops the errors
     * those checks raise instead of prompting.
     */
    private boolean insertingDefaults_ = false;
    /**
     * True only inside initialize(). BlockHandler.addBlock then generates child names silently
     * instead of opening the name prompt.
     */
    private boolean initializing_ = false;
    private boolean slaveMode_;
    /**
     * Set by the first configError of a check, so the warning dialog appears once per check. While
     * it is set, checkSaveCurrent skips its save prompt.
     */
    private boolean foundError_;
    /**
     * True from the moment a field queues its error dialog until that dialog closes. Every field
     * processor returns early meanwhile, so the focus change caused by the dialog does not
     * validate again or write a value. exit() also skips its prompt then.
     */
    private boolean reportingError = false;
    /**
     * Static, so a toggle in one window affects any other Config in the same JVM.
     */
    private static boolean helpMode_ = false;
    private ContextSensitiveHelp contextSensitiveHelp_ = new ContextSensitiveHelp(this);
    /**
     * One shared parser for every int editor, limited to integers by the static block below.
     */
    private static NumberFormat nf_ = NumberFormat.getInstance();

    ImageIcon helpIcon_;
    private ImageIcon deprecatedIcon_;
    private Cursor helpCursor_;
    private JFrame defaultOwner_ = null;
    private boolean convertMode_ = false;

    static
        {
        // Integer-only parsing stops at a decimal point. "12.5" yields 12 with the parse position
        // at 2, not 4, and the int editor then reports "must be an integer" because text is left
        // over.
        nf_.setParseIntegerOnly(true);
        }

    /**
     * Order matters: rules must be loaded before any file is read, and the GUI is built only after
     * blockTable_ holds either the loaded file or an empty MAIN. In convertMode the constructor
     * returns before any window exists. In slaveMode, declining a file with errors also returns
     * before the window is built.
     */
    Config(String product, SystemConfigurationData scd, String currentFileName,
           Window owner, boolean slaveMode, boolean convertMode)
        {
        super();
        boolean fileNotFound = false;
        slaveMode_ = slaveMode;
        convertMode_ = convertMode;
        String unlocatableFile = null;
        SplashScreen ss = null;
        // The splash is created only outside convertMode; every later use of ss comes after a
        // point where convertMode has already returned.
        if (!convertMode)
            {
            ss = new SplashScreen("/icons/AppiaConfigurator.gif");
            ss.setVisible(true);
            if (slaveMode)
                {
                // In slave mode the splash is painted at once on the calling thread instead of
                // waiting for a repaint request.
                ss.paint(ss.getGraphics());
                }
            }

        product_ = product;
        atr_ = scd;
        // The inherited rules field and atr_ point at the same data before loadRules reads it.
        rules = atr_;
        loadRules();
        setNonExistentAttribute(false);
        currentFileName_ = currentFileName;
        if (currentFileName_ == null)
            {
            // With no file name given, only a fresh unused name is chosen, and nothing is read
            // from disk.
            newFile();
            }
        else
            {
            currentFile_ = new File(currentFileName_);
            if (currentFile_.exists())
                {
                try
                    {
                    // A .dat file is read by DatConverter, which was built with this Config. The
                    // name is then switched to .ini at the same position, e.g. "site.dat" becomes
                    // "site.ini", so a later save writes an .ini file beside the original.
                    if (currentFileName_.toLowerCase().endsWith(".dat"))
                        {
                        datConverter_.convertConfigFile(currentFile_);
                        int ndx = currentFileName_.lastIndexOf(".dat");
                        currentFileName_ = currentFileName_.substring(0, ndx) + ".ini";
                        currentFile_ = new File(currentFileName_);
                        }
                    else
                        {
                        loadConfig(currentFile_);
                        }
                    try
                        {
                        // checkRules clears foundError_ and runs the inherited checks. Any
                        // configError they raise may prompt the user, and the user's No comes back
                        // as the ConfiguratorException caught below.
                        checkRules();
                        }
                    catch (ConfiguratorException ce)
                        {
                        // There were problems with the file. Warn the user.
                        // If the user wishes to edit the file anyway then use it.
                        // If user does not wish to edit file, open up a new
                        // configuration file
                        if (slaveMode_)
                            {
                            ss.setVisible(false);
                            ss.dispose();
                            return;
                            }
                        // Declining the file resets to an empty configuration. foundError_ is
                        // cleared so the next check can warn again, the name counters restart, and
                        // blockTable_ is emptied before MAIN is recreated through getBlock.
                        foundError_ = false;
                        nameGenerator_.clear();
                        newFile();
                        blockTable_.clear();
                        getBlock("MAIN");
                        }
                    }
                catch (Exception e)
                    {
                    // Any other load failure, including a ConfiguratorException from
                    // initialization, is reported as "not found" and a new file is opened.
                    fileNotFound = true;
                    unlocatableFile = currentFileName_;
                    newFile();
                    blockTable_.clear();
                    getBlock("MAIN");
                    }
                }
            else
                {
                // A missing file is not an error here: a new name is picked and the warning is
                // shown once the window is visible.
                fileNotFound = true;
                unlocatableFile = currentFileName_;
                newFile();
                }
            }
        if (convertMode)
            {
            return;
            }
        // setupGUI creates fileChooser_, so the two filter calls below depend on it having run
        // first.
        setupGUI(owner, slaveMode);
        updateFrameTitle();

        fileChooser_.addChoosableFileFilter(iniFileFilter_);
        fileChooser_.setFileFilter(iniFileFilter_);

        // The splash is removed only after the frame is fully built, just before the frame is
        // shown.
        ss.setVisible(false);
        ss.dispose();

        frame_.setSize(900, 700);
        frame_.invalidate();
        frame_.validate();
        frame_.setVisible(true);

        // The not-found warning waits until frame_ is visible so the dialog has a showing parent.
        if (fileNotFound)
            {
            JOptionPane.showMessageDialog(frame_,
                new String [] {"File: " + unlocatableFile + " was not found", "",
                "Configurator has opened a new .ini file"}, "File Not Found",
                JOptionPane.WARNING_MESSAGE);
            }
        }

    /**
     * w must be a JFrame or a JDialog, because any other Window takes the JDialog cast. The dialog
     * is built with the matching owner type and then shown.
     */
    static void showHelp(Window w, boolean isBlock, String attribName, String data)
        {
        HelpDialog hd;
        if (w instanceof JFrame)
            {
            hd = new HelpDialog((JFrame) w, isBlock, attribName, data);
            }
        else
            {
            hd = new HelpDialog((JDialog) w, isBlock, attribName, data);
            }
        hd.show();
        }

    boolean getReportingError()
        {
        return reportingError;
        }

    Window getFrame()
        {
        return frame_;
        }

    /**
     * Reads the first line of the /version.txt resource and passes it through
     * Version.convertVersion. If the resource is missing or reading it fails, the first class path
     * entry containing "debug" is returned instead, e.g. "lib/a.jar:build/debug/classes" gives
     * "build/debug/classes". With no such entry the fixed text is returned. It runs on every title
     * update and every save.
     */
    String getBuildVersion()
        {
        InputStream is = getClass().getResourceAsStream("/version.txt");

        if (is != null)
            {
            try
                {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String version = br.readLine();
                br.close();
                return Version.convertVersion(version);
                }
            catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        // The class path is split with File.pathSeparator, so the scan works with both ':' and ';'
        // separated lists.
        String cp = System.getProperty("java.class.path");

        StringTokenizer tok = new StringTokenizer(cp, File.pathSeparator);
        String version = null;
        while ((tok.hasMoreTokens()) && (version == null))
            {
            version = tok.nextToken();
            if (version.indexOf("debug") == -1)
                {
                version = null;
                }
            }
        if (version == null)
            {
            version = "local build directory";
            }
        return version;
        }

    /**
     * Picks the AboutDialog constructor that matches the frame type, since frame_ is a JDialog in
     * slave mode and a JFrame otherwise.
     */
    void about()
        {
        AboutDialog ad;
        if (frame_ instanceof JFrame)
            {
            ad = new AboutDialog((JFrame) frame_, "/icons/AppiaConfigurator.gif");
            }
        else
            {
            ad = new AboutDialog((JDialog) frame_, "/icons/AppiaConfigurator.gif");
            }
        ad.show();
        }

    /**
     * The preview renders with ignoreErrors and htmlMarkup both true. Missing required values are
     * skipped instead of raising SaveException, and block names become anchors that link to each
     * other. An exception is only printed, and whatever was written before it is still shown.
     */
    void view()
        {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
            {
            saveConfig(baos, true, true);
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        SourceDialog sd;
        if (frame_ instanceof JFrame)
            {
            sd = new SourceDialog((JFrame) frame_, baos, currentFileName_);
            }
        else
            {
            sd = new SourceDialog((JDialog) frame_, baos, currentFileName_);
            }
        sd.show();
        }

    /**
     * Handlers are created lazily and cached, because building one parses its rules and builds two
     * panels. The same rule name under different parent rules gets separate handlers, e.g. "port"
     * under "server" and "port" under "client".
     */
    BlockHandler getBlockHandler(String attrib, BlockHandler parentBlockHandler)
        {
        ChildParentPair cpp = new ChildParentPair(attrib,
            (parentBlockHandler == null) ? null :
            parentBlockHandler.getBlockRuleName());
        BlockHandler bh = (BlockHandler) blockNameToBlockHandler_.get(cpp);
        if (bh == null)
            {
            bh = new BlockHandler(attrib, parentBlockHandler);
            blockNameToBlockHandler_.put(cpp, bh);
            }
        return bh;
        }

    // BEGIN Command Action Handlers

    private void newFile()
        {
        // Only the name changes: currentFile_ becomes the first unused product+N.ini in the
        // working directory, and currentFileName_ keeps just its bare name. Callers clear
        // blockTable_ themselves.
        currentFile_ = getFile();
        currentFileName_ = currentFile_.getName();
        }

    /**
     * With nothing unsaved, the window closes at once; the JVM exits unless in slave mode, where
     * control returns to the host. Otherwise the prompt is deferred, as below.
     */
    void exit()
        {
        if (!dirty_)
            {
            if (frame_ != null)
                {
                frame_.dispose();
                }
            if (slaveMode_)
                {
                return;
                }
            System.exit(0);
            }

        ((RootPaneContainer) frame_).getContentPane().requestFocus();
        // The content pane took focus just before this call, so a focused editor's focusLost
        // commits or rejects its text first. invokeLater lets that happen before the prompt; if
        // the editor opened an error dialog, the prompt is skipped.
        SwingUtilities.invokeLater(new Runnable()
            {
            public void run()
                {
                if (getReportingError())
                    {
                    return;
                    }
                String text;
                if (slaveMode_)
                    {
                    text = "Save changes ?";
                    }
                else
                    {
                    text = "Save changes to " + currentFile_ + " ?";
                    }
                int rc = JOptionPane.showConfirmDialog(frame_, text,
                    product_, JOptionPane.YES_NO_CANCEL_OPTION);
                switch (rc)
                    {
                    // A successful save falls through to the NO case and closes the window. In
                    // slave mode NO falls on into the empty cancel case, so only the window is
                    // disposed.
                    case JOptionPane.YES_OPTION:
                        if (!save(false))
                            {
                            break;
                            }
                    case JOptionPane.NO_OPTION:
                        frame_.dispose();
                        if (!slaveMode_)
                            {
                            System.exit(0);
                            }
                    case JOptionPane.CANCEL_OPTION:
                    default:
                    }
                }
            });
        }

    /**
     * Offers to save first and stops if the user cancels. Then it resets error state, name
     * counters and file name, and rebuilds MAIN. initialize() brings the tree and panels in line
     * with the empty table.
     */
    void new_()
        {
        if (!checkSaveCurrent())
            {
            return;
            }
        foundError_ = false;
        nameGenerator_.clear();
        newFile();
        updateFrameTitle();
        blockTable_.clear();
        getBlock("MAIN");
        initialize();
        }

    /**
     * The prompt is skipped when nothing changed, or when foundError_ shows the user already
     * accepted a file with errors. YES saves and then falls through to NO; a failed save counts as
     * cancel.
     */
    private boolean checkSaveCurrent()
        {
        if (dirty_ && !foundError_)
            {
            int rc = JOptionPane.showConfirmDialog(frame_, "Save Changes To " + currentFile_ + " ?",
                product_, JOptionPane.YES_NO_CANCEL_OPTION);
            switch (rc)
                {
                case JOptionPane.YES_OPTION:
                    if (!save(false))
                        {
                        return false;
                        }
                case JOptionPane.NO_OPTION:
                    break;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    return false;
                // showConfirmDialog with YES_NO_CANCEL returns only the four cases above, so any
                // other value is treated as impossible.
                default:
                    throw new IllegalStateException("checkSaveCurrent");
                }
            return true;
            }
        return true;
        }

    /**
     * The outer loop repeats the chooser until the user picks an existing file or cancels. The
     * inner loop loads the chosen file. If loading fails or the user declines a file with errors,
     * it reloads the previous file from disk with continue; if the previous file was never saved,
     * it starts a new configuration. The finally block takes the .dat filter off again however the
     * method ends.
     */
    void open()
        {
        if (!checkSaveCurrent())
            {
            return;
            }
        try
            {
            // Only for the one product name tested here is the .dat filter offered; .ini stays the
            // default filter.
            if (product_.equals("Appia"))
                {
                fileChooser_.addChoosableFileFilter(datFileFilter_);
                fileChooser_.setFileFilter(iniFileFilter_);
                }
            fileChooser_.setDialogTitle("Open");
            fileChooser_.setSelectedFile(null);
            for (;;)
                {
                int i = fileChooser_.showOpenDialog(frame_);
                if (i != JFileChooser.APPROVE_OPTION)
                    {
                    return;
                    }
                File openFile = fileChooser_.getSelectedFile();
                // The .ini suffix is appended only to the message text; the chooser then opens
                // again.
                if (!openFile.exists())
                    {
                    String name = openFile.getAbsolutePath();
                    if (!name.endsWith(".ini"))
                        {
                        name += ".ini";
                        }
                    JOptionPane.showMessageDialog(frame_, name + " does not exist", "File Does Not Exist",
                        JOptionPane.ERROR_MESSAGE);
                    continue;
                    }
                // oldFile is kept so a failed or declined load can fall back to it.
                File oldFile = currentFile_;
                currentFile_ = openFile;
                for (;;)
                    {
                    // Here currentFileName_ is the bare name. A converted .dat file therefore
                    // becomes File("x.ini") relative to the working directory, e.g. "/data/x.dat"
                    // becomes "x.ini".
                    currentFileName_ = currentFile_.getName();
                    updateFrameTitle();
                    // Clearing blockTable_ first means the loaded file replaces every block
                    // instead of merging with the old ones.
                    blockTable_.clear();
                    if (currentFileName_.toLowerCase().endsWith(".dat"))
                        {
                        datConverter_.convertConfigFile(currentFile_);
                        int ndx = currentFileName_.lastIndexOf(".dat");
                        currentFileName_ = currentFileName_.substring(0, ndx) + ".ini";
                        currentFile_ = new File(currentFileName_);
                        updateFrameTitle();
                        }
                    else
                        {
                        try
                            {
                            loadConfig(currentFile_);
                            }
                        catch (Exception e)
                            {
                            // A file that cannot be read is refused like a file with errors.
                            JOptionPane.showMessageDialog(frame_, "I/O Error Reading " +
                                currentFile_.getAbsolutePath(), "I/O Error", JOptionPane.ERROR_MESSAGE);
                            // The retry loads the previous file from disk again, so any edits the
                            // user chose not to save are dropped.
                            if (oldFile.exists())
                                {
                                currentFile_ = oldFile;
                                continue;
                                }
                            new_();
                            return;
                            }
                        }
                    try
                        {
                        checkRules();
                        }
                    catch(ConfiguratorException ce)
                        {
                        // There were problems with the file. Warn the user.
                        // If the user wishes to edit the file anyway then use it.
                        // If user does not wish to edit file, open up the old
                        // configuration file
                        if (oldFile.exists())
                            {
                            currentFile_ = oldFile;
                            continue;
                            }
                        new_();
                        }
                    // Reached after a good load or a new_() reset; it relinks handlers, fills
                    // defaults and rebuilds the tree for the loaded tables.
                    initialize();
                    return;
                    }
                }
            }
        finally
            {
            if (product_.equals("Appia"))
                {
                fileChooser_.removeChoosableFileFilter(datFileFilter_);
                }
            }
        }

    /**
     * The superclass is in another package, so repeating these protected methods here makes them
     * callable from the other classes in this package.
     */
    protected Hashtable getBlock(String blockName)
        {
        return super.getBlock(blockName);
        }

    /**
     * A plain lookup that returns null when the block name is absent; nothing is created.
     */
    Hashtable lookupBlock(String blockName)
        {
        return (Hashtable) blockTable_.get(blockName);
        }

    Hashtable removeBlock(String blockName)
        {
        return (Hashtable) blockTable_.remove(blockName);
        }

    protected String removeComments(String s)
        {
        return super.removeComments(s);
        }

    /**
     * Reads the inherited oldAttributeList_.
     */
    Object getOldAttribute(String attribName)
        {
        return oldAttributeList_.get(attribName);
        }

    protected String castHashtable(Object obj)
        {
        return super.castHashtable(obj);
        }

    protected String zgetAttributeName(Hashtable ht)
        {
        return super.zgetAttributeName(ht);
        }

    /**
     * Closes the window only when the save succeeded. It does not exit the JVM.
     */
    void saveAndExit()
        {
        if (save(false))
            {
            frame_.dispose();
            }
        }

    /**
     * Returns true only when the file was written. A file that does not yet exist always goes
     * through the Save As chooser. The data is written to a "~" file beside the target, and the
     * target is replaced only after the write finished. A SaveException moves the user to the
     * block and field that lack a required value.
     */
    boolean save(boolean as)
        {
        if (!currentFile_.exists())
            {
            as = true;
            }
        if (as)
            {
            // Inside this branch as is always true, so the title is always "Save As".
            fileChooser_.setDialogTitle(as ? "Save As" : "Save");
            fileChooser_.setSelectedFile(currentFile_);
            int i = fileChooser_.showSaveDialog(frame_);
            if (i != JFileChooser.APPROVE_OPTION)
                {
                return false;
                }
            File f = fileChooser_.getSelectedFile();
            if (!confirmFileOverwrite(f))
                {
                return false;
                }
            currentFile_ = f;
            updateFrameTitle();
            }
        else
            {
            // A plain Save still asks before overwriting the existing file, except in slave mode,
            // where confirmFileOverwrite never asks.
            if (!confirmFileOverwrite(currentFile_))
                {
                return false;
                }
            }

        // Writing to "name~" first means a failure while writing leaves the existing file
        // untouched.
        File tempFile = new File(currentFile_.getAbsolutePath() + "~");
        try
            {
            FileOutputStream fos = new FileOutputStream(tempFile);

            try
                {
                saveConfig(fos, false, false);
                fos.flush();
                }
            finally
                {
                fos.close();
                }
            // The old file is deleted and the temporary file renamed onto it; the finally block
            // then deletes the "~" name.
            currentFile_.delete();
            tempFile.renameTo(currentFile_);
            dirty_ = false;
            }
        catch (IOException ioe)
            {
            JOptionPane.showMessageDialog(frame_, "I/O Error Writing " +
                currentFile_.getAbsolutePath(), "I/O Error", JOptionPane.ERROR_MESSAGE);
            return false;
            }
        catch (SaveException se)
            {
            // se.block_ is the block table that failed; its "#blockname" value selects the
            // navigator node.
            JOptionPane.showMessageDialog(frame_, "You Must Set '" +
                se.attribName_.toUpperCase() + "' In The " + ((String) se.block_.get(Config.getBlockNameAttribute())).toUpperCase() + " Block",
                "Missing Value", JOptionPane.ERROR_MESSAGE);
            navigator_.selectNode(((String) se.block_.get(Config.getBlockNameAttribute())).toUpperCase());
            // saveConfig seeds its queue with MAIN as its own parent, but the handler cache keys
            // MAIN with a null parent. The parent is mapped back to null so the lookup below finds
            // the right handler.
            if (se.blockType_.equals("MAIN") && se.parentBlockType_.equals("MAIN"))
                {
                se.parentBlockType_ = null;
                }
            BlockHandler bh = (BlockHandler) blockNameToBlockHandler_.
                get(new ChildParentPair(se.blockType_, se.parentBlockType_));
            bh.highlightMissingValue(se.attribName_);
            return false;
            }
        finally
            {
            tempFile.delete();
            }
        return true;
        }

    /**
     * Returns true when the file is new, when in slave mode, or when the user answers Yes;
     * answering No or closing the dialog returns false.
     */
    private boolean confirmFileOverwrite(File f)
        {
        if (f.exists() && (!slaveMode_))
            {
            int answer = JOptionPane.showConfirmDialog(frame_,
            new String [] {f.getName() + " exists", "", "", "Do you wish to overwrite it ?"},
                "File exists", JOptionPane.YES_NO_OPTION);
            return (answer == JOptionPane.YES_OPTION);
            }
        return true;
        }

    // END Command Action Handlers

    void saveConfig(OutputStream os, boolean ignoreErrors, boolean htmlMarkup)
        throws SaveException, IOException
        {
        // Writes a version header and then drains blockTracker_. Each block written may queue its
        // child blocks, so output is breadth-first. For example, MAIN with children A and B, where
        // A has child C, is written as MAIN, A, B, C, with a blank line before every block after
        // the first. pw.close() also closes the stream passed in.
        PrintWriter pw = new PrintWriter(os);
        pw.println("# Version: " + getBuildVersion());
        if (htmlMarkup)
            {
            pw.print("<br><br>");
            }
        pw.println();
        // The queue is reset so a save interrupted by SaveException leaves nothing behind for the
        // next save.
        blockTracker_.removeAllElements();
        blockTracker_.addElement(new BlockRuleNamePair((Hashtable) blockTable_.get("MAIN"), "MAIN", "MAIN"));
        boolean firstTime = true;
        while (blockTracker_.size() > 0)
            {
            if (firstTime)
                {
                firstTime = false;
                }
            else
                {
                if (htmlMarkup)
                    {
                    pw.print("<br>");
                    }
                pw.println();
                }
            BlockRuleNamePair brnp = (BlockRuleNamePair) blockTracker_.elementAt(0);
            dumpBlock(brnp.block_, brnp.ruleName_, brnp.parentBlockName_, pw, ignoreErrors, htmlMarkup);
            blockTracker_.removeElementAt(0);
            }
        pw.flush();
        pw.close();
        }

    /**
     * Writes "[NAME]" and then one line per rule of this block type, in the order
     * zgetDependencyRules returns them. A rule is skipped when its dependencies fail on this
     * block. A required rule with no default and a missing or empty value throws SaveException,
     * unless ignoreErrors is set; in that case it is skipped.
     */
    private void dumpBlock(Hashtable block, String blockType, String parentBlockType, PrintWriter pw,
        boolean ignoreErrors, boolean htmlMarkup)
        throws SaveException
        {
        String blockName = (String) block.get(Config.getBlockNameAttribute());

        if (htmlMarkup)
            {
            pw.print("<b><a href=\"");
            pw.print(blockName);
            pw.print("_Definition\" id=\"");
            pw.print(blockName);
            pw.print("\" name=\"");
            pw.print(blockName);
            pw.print("\">");
            }
        pw.print('[');
        pw.print(blockName);
        pw.print(']');
        if (htmlMarkup)
            {
            pw.print("</a></b><br>");
            }
        pw.println();
        // Every rule table is expected to hold "required", "type" and "#blockname", since each is
        // read without a null check.
        Hashtable[] rules = zgetDependencyRules(new String []{blockType.toUpperCase()});
        for (int i = 0; i < rules.length; ++i)
            {
            String name = (String) rules[i].get("name");
            String defaultValue = (String) rules[i].get(Config.getDefaultAttribute());
            boolean required = (((String) rules[i].get("required")).equalsIgnoreCase("ON"));
            String type = (String) rules[i].get(Config.getTypeAttribute());
            String ruleName = (String) rules[i].get(Config.getBlockNameAttribute());
            boolean reference = ((String) rules[i].get(Config.getTypeAttribute())).equalsIgnoreCase("reference");
            ruleName = ruleName.toLowerCase();

            // The dependency check uses the lower-case rule name, the key under which
            // categorizeAttributes stored it. The value itself is then read under the alternate
            // "name" when the rule has one.
            if (!passesDependencyCheck(ruleName, block))
                {
                continue;
                }

            if (name == null)
                {
                name = ruleName;
                }
            name = name.toLowerCase();
            Object actualValue = block.get(name);
            // A non-empty default satisfies a required rule even when no value is stored.
            if (required)
                {
                if (((defaultValue == null) || defaultValue.length() == 0) &&
                    (actualValue == null ||
                    (((actualValue instanceof String) && ((String) actualValue).length() == 0))))
                    {
                    if (!ignoreErrors)
                        {
                        throw new SaveException(name, block, blockType, parentBlockType);
                        }
                    continue;
                    }
                }
            processAttribute(blockType, name, type, required, actualValue, defaultValue,
                reference, htmlMarkup, pw);
            }
        }

    /**
     * Decides how a single stored value is written. Strings are written unless they match the
     * default of a non-required rule or are empty with no default. Vectors are written element by
     * element with no default, so every listed value appears. Hashtables are written as "[NAME]",
     * and owned (non-reference) blocks are queued so their own contents are written later.
     */
    private void processAttribute(String blockType, String name, String type, boolean required,
        Object val, String defaultValue, boolean reference, boolean htmlMarkup, PrintWriter pw)
        {
        // An empty string under a block-type attribute is the placeholder insertDefaults leaves
        // for a required child, and it produces no line.
        if (type.equals("block") && (val instanceof String) && ((String) val).length() == 0)
            {
            return;
            }
        if (val instanceof String)
            {
            // For example, timeout = "30" with default "30" on a non-required rule is left out, so
            // the file holds only values that differ from their defaults.
            if ((defaultValue != null) && (val.equals(defaultValue)) && (!required))
                {
                return;
                }
            if (defaultValue == null && ((String) val).length() == 0)
                {
                return;
                }
            outputAttribute(name, (String) val, false, htmlMarkup, pw);
            }
        else
            {
            if (val instanceof Vector)
                {
                Vector v = (Vector) val;
                for (int j = 0; j < v.size(); ++j)
                    {
                    processAttribute(blockType, name, type, required, v.elementAt(j),
                        null, reference, htmlMarkup, pw);
                    }
                }
            else if (val instanceof Hashtable)
                {
                Hashtable ht = (Hashtable) val;
                String blockName = (String) ht.get(Config.getBlockNameAttribute());
                // A child table whose name is no longer in blockTable_ was deleted and is dropped
                // from the output.
                if (blockTable_.get(blockName) == null)
                    {
                    return;
                    }
                outputAttribute(name, blockName, true, htmlMarkup, pw);
                // Referenced blocks are written by their owner, so only owned children are queued;
                // this keeps a shared block from being written twice.
                if (!reference)
                    {
                    blockTracker_.addElement(new BlockRuleNamePair(ht, name, blockType));
                    }
                }
            }
        }

    /**
     * Writes "name = value", or "name = [BLOCK]" for blocks. With markup, a block header's link
     * points to "NAME_Definition" and carries id "NAME", while a reference line's link points to
     * "NAME" and carries id "NAME_Definition", so the two jump to each other.
     */
    private void outputAttribute(String name, String val, boolean isBlock,
        boolean htmlMarkup, PrintWriter pw)
        {
        pw.print(name);
        pw.print(" = ");
        if (isBlock)
            {
            if (htmlMarkup)
                {
                pw.print("<a href=\"");
                pw.print(val);
                pw.print("\" id =\"");
                pw.print(val);
                pw.print("_Definition\" name=\"");
                pw.print(val);
                pw.print("_Definition\">");
                }
            pw.print('[');
            }
        pw.print(val);
        if (isBlock)
            {
            pw.print(']');
            }
        if (htmlMarkup)
            {
            pw.print("</a><br>");
            }
        pw.println();
        }

    /**
     * Tries product+N.ini names relative to the working directory, e.g. with product "X" and
     * fileNumber_ 1, if X1.ini exists the result is X2.ini. fileNumber_ stays at the number
     * returned.
     */
    private File getFile()
        {
        for (;;)
            {
            String fileName = product_ + fileNumber_ + ".ini";
            File f = new File(fileName);
            if (!f.exists())
                {
                return f;
                }
            ++fileNumber_;
            }
        }

    /**
     * Groups are alternatives and the conditions inside a group must all hold. The first group
     * with no failed condition returns true, and false means every group failed. An attribute with
     * no dependency entry always passes, and a null block reads every attribute as "".
     */
    private boolean passesDependencyCheck(String attribName, Hashtable block)
        {
        Vector v = (Vector) attributeNameToDependencyAttribVector_.get(attribName);
        if (v == null)    // no dependencies
            {
            return true;
            }
        // i advances only through the labelled continue, when a condition in group i fails.
        nextDependency:
        for (int i = 0; i < v.size(); )
            {
            DependencyAttrib[] da = (DependencyAttrib[]) v.elementAt(i);
            for (int j = 0; j < da.length; ++j)
                {
                // A missing attribute compares as "", so a condition such as "mode=" holds when
                // mode is unset.
                Object val = (block == null) ? null :
                    block.get(da[j].attribute_);
                String strVal = (val == null) ? "" : val.toString();
                boolean result = strVal.equalsIgnoreCase(da[j].value_);
                // categorizeAttributes builds "=" conditions with true and "!=" conditions with
                // false. After this flip, result is true exactly when the condition fails. For
                // example, with "mode=fast" and mode "FAST", the case-insensitive match gives true
                // and the flip gives false, so the condition holds.
                if (da[j].equal_)
                    {
                    result = !result;
                    }
                if (result)
                    {
                    ++i;
                    continue nextDependency;
                    }
                }
            return true;
            }
        return false;
        }

    /**
     * Returns an upper-case block name not already in blockTable_, or null when the user cancels
     * or closes the prompt. Without prompting, the name is generated from the per-type counter,
     * e.g. the first "server" becomes "SERVER0". A generated name that is taken is skipped
     * silently by looping to the next number.
     */
    String generateBlockName(String blockName, boolean toPrompt)
        {
        JPanel panel = null;
        JTextField jtf = null;

        if (toPrompt)
            {
            panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(new JLabel("Enter new " + blockName + " block name:"));
            jtf = new JTextField(20);
            panel.add(jtf);
            }
        String newBlockName = null;
        // Starting at 1 makes the no-prompt case take the generate branch on the first pass.
        int answer = 1;    // Generate Name
        promptLoop:
        for (;;)
            {
            if (toPrompt)
                {
                answer = JOptionPane.showOptionDialog(frame_, panel, "Enter Name",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                    new Object [] {"OK", "Generate Name", "Cancel"}, "OK");
                }
            // The option indexes follow the array given to showOptionDialog: 0 OK, 1 Generate
            // Name, 2 Cancel.
            if ((answer < 0) // the user closed the dialog
                || (answer == 2))    // cancel
                {
                return null;
                }
            if (answer == 0)    // OK
                {
                // jtf exists here because answer 0 can only come from the dialog, which is built
                // only when prompting.
                newBlockName = jtf.getText();
                newBlockName = newBlockName.trim();
                if (newBlockName.length() == 0)
                    {
                    JOptionPane.showMessageDialog(frame_, "You must provide a name or ask to have one generated",
                        "Illegal name", JOptionPane.ERROR_MESSAGE);
                    continue;
                    }
                // A typed name may hold only letters, digits and '_'; any other character sends
                // the user back to the prompt.
                for (int i = 0; i < newBlockName.length(); ++i)
                    {
                    char ch = newBlockName.charAt(i);
                    if (!Character.isLetterOrDigit(ch) && (ch != '_'))
                        {
                        JOptionPane.showMessageDialog(frame_, "Name contains illegal characters",
                            "Illegal name", JOptionPane.ERROR_MESSAGE);
                        continue promptLoop;
                        }
                    }
                }
            else if (answer == 1)    // Generate Name
                {
                // Once the user asks for a generated name, later passes generate without prompting
                // again.
                toPrompt = false;
                Integer i = (Integer) nameGenerator_.get(blockName);
                if (i == null)
                    {
                    nameGenerator_.put(blockName, new Integer(0));
                    }
                else
                    {
                    nameGenerator_.put(blockName, new Integer(i.intValue() + 1));
                    }
                newBlockName = blockName + nameGenerator_.get(blockName);
                }
            newBlockName = newBlockName.toUpperCase();
            if (blockTable_.get(newBlockName) == null)
                {
                return newBlockName;    // everything checks out
                }
            // A typed duplicate gets a message and the prompt opens again; a generated duplicate
            // just loops to the next counter value.
            if (answer == 0) // only show alert if we weren't generating the name
                {
                JOptionPane.showMessageDialog(frame_, newBlockName + " is already being used",
                    "Duplicate Name", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    /**
     * Installs the click handler used by help mode. While the glass pane is visible it catches
     * clicks. The handler hides it for a moment to find the real component under the pointer,
     * converts the point into that component's coordinates and passes it to contextSensitiveHelp_.
     */
    void processGlassPane(Window w)
        {
        Component glassPane;
        if (w instanceof JFrame)
            {
            glassPane = ((JFrame) w).getGlassPane();
            }
        else
            {
            glassPane = ((JDialog) w).getGlassPane();
            }
        glassPane.addMouseListener(new MouseAdapter()
            {
            public void mouseClicked(MouseEvent me)
                {
                JComponent rootPane;
                if (w instanceof JFrame)
                    {
                    rootPane = ((JFrame) w).getRootPane();
                    }
                else
                    {
                    rootPane = ((JDialog) w).getRootPane();
                    }
                int x = me.getX(), y = me.getY();
                Point pt = rootPane.getLocationOnScreen();
                // With the glass pane showing, findComponentAt would return the glass pane itself,
                // so it is hidden for the lookup and shown again.
                glassPane.setVisible(false);
                Component target = rootPane.findComponentAt(x, y);
                glassPane.setVisible(true);
                // Root-pane coordinates go to screen coordinates and then to the target's. For
                // example, root pane at (100,50), click at (20,30) and target at (110,70) gives
                // (10,10).
                x += pt.getX();
                y += pt.getY();
                pt = target.getLocationOnScreen();
                x -= pt.getX();
                y -= pt.getY();
                contextSensitiveHelp_.doHelp(target, x, y);
                }
            });
        }

    /**
     * A hidden frame created once and used as the dialog parent when errors are found before
     * frame_ exists. A missing icon is ignored.
     */
    private JFrame getDefaultOwner()
        {
        if (defaultOwner_ == null)
            {
            defaultOwner_ = new JFrame();
            try
                {
                defaultOwner_.setIconImage(Icons.getIconFromFileOnPath("/icons/x.gif").getImage());
                }
            catch (Exception e)
                {
                }
            }
        return defaultOwner_;
        }

    /**
     * A non-null owner must be a JDialog; the window is then a modal dialog, and otherwise a
     * JFrame. Closing is routed through exit() so unsaved changes are offered for saving.
     */
    private void setupGUI(final Window owner, boolean slaveMode)
        {
        fileChooser_ = new JFileChooser(new File(System.getProperty("user.dir")));
        helpIcon_ = Icons.getIconFromFileOnPath("/icons/help.gif");
        deprecatedIcon_ = Icons.getIconFromFileOnPath("/icons/deprecated.gif");
        helpCursor_ = Toolkit.getDefaultToolkit().createCustomCursor(helpIcon_.getImage(),
            new Point(3, 2), "HELP");

        if (owner != null)
            {
            frame_ = new JDialog(((JDialog) owner), true);
            }
        else
            {
            frame_ = new JFrame();
            ((JFrame) frame_).setIconImage(Icons.getIconFromFileOnPath("/icons/x.gif").getImage());
            }

        updateFrameTitle();

        configMenuBar_ = new ConfigMenuBar(this, slaveMode);
        if (frame_ instanceof JFrame)
            {
            ((JFrame) frame_).setJMenuBar(configMenuBar_);
            ((JFrame) frame_).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            }
        else
            {
            ((JDialog) frame_).setJMenuBar(configMenuBar_);
            ((JDialog) frame_).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            }

        // The glass pane handler and the 20% divider position are applied once the window is
        // actually open.
        frame_.addWindowListener(new WindowAdapter()
            {
            public void windowClosing(WindowEvent we)
                {
                exit();
                }

            public void windowOpened(WindowEvent we)
                {
                processGlassPane(frame_);
                splitPane_.setDividerLocation(0.20);
                }
            });

        // Labels use a bold version of the content pane's default font.
        Font oldFont = ((RootPaneContainer) frame_).getContentPane().getFont();
        font_ = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());

        redBorder_ = BorderFactory.createLineBorder(Color.red, 2);

        statusArea_ = new JTextField();
        statusArea_.setEditable(false);
        statusArea_.setOpaque(false);
        ((RootPaneContainer) frame_).getContentPane().setLayout(new BorderLayout());

        ((RootPaneContainer) frame_).getContentPane().add(new ToolBar(this), BorderLayout.NORTH);

        navigator_ = new Navigator(this);
        navigator_.addNavigatorListener(this);

        instancePanel_ = new InstancePanel(this);
        instancePanel_.addInstancePanelListener(this);

        splitPane_ = new JSplitPane();
        // initialize() must come after navigator_ exists, since it ends by rebuilding the
        // navigator model.
        initialize();

        final JScrollPane scrollPane = new JScrollPane(navigator_);
        // The navigator's scroll pane is laid out again whenever the divider moves or the split
        // pane resizes.
        splitPane_.addPropertyChangeListener(new PropertyChangeListener()
            {
            public void propertyChange(PropertyChangeEvent pce)
                {
                if (pce.getPropertyName().equals("lastDividerLocation"))
                    {
                    scrollPane.doLayout();
                    }
                }
            });
        splitPane_.addComponentListener(new ComponentAdapter()
            {
            public void componentResized(ComponentEvent ce)
                {
                scrollPane.doLayout();
                }
            });
        scrollPane.setMinimumSize(new Dimension(100, 100));
        splitPane_.add(scrollPane, JSplitPane.LEFT);

        ((RootPaneContainer) frame_).getContentPane().add(splitPane_, BorderLayout.CENTER);
        ((RootPaneContainer) frame_).getContentPane().add(statusArea_, BorderLayout.SOUTH);
        }

    /**
     * Help mode shows the glass pane, which then catches every click, and sets the help cursor;
     * leaving help mode reverses both.
     */
    void toggleHelpMode(Window w)
        {
        helpMode_ = !helpMode_;
        Component glassPane;
        if (w instanceof JFrame)
            {
            glassPane = ((JFrame) w).getGlassPane();
            }
        else
            {
            glassPane = ((JDialog) w).getGlassPane();
            }
        if (helpMode_)
            {
            glassPane.setVisible(true);
            w.setCursor(helpCursor_);
            }
        else
            {
            w.setCursor(Cursor.getDefaultCursor());
            glassPane.setVisible(false);
            }
        }

    /**
     * Swaps the right-hand pane while keeping the divider where the user left it. A multiple view
     * lists the instance names in instancePanel_. A single block refills its handler's editors
     * from the table and shows its simple panel.
     */
    public void nodeSelected(NavigatorEvent ne)
        {
        JComponent newRightPane;

        JComponent rightPane = (JComponent) splitPane_.getRightComponent();
        int loc = splitPane_.getDividerLocation();
        splitPane_.remove(rightPane);
        // The event carries either a single Hashtable or a Vector of them; both become a list of
        // block names.
        if (ne.isMultipleView())
            {
            Object o = ne.getTableOrTables();
            Vector instances;
            if (o instanceof Vector)
                {
                instances = (Vector) o;
                }
            else
                {
                instances = new Vector();
                instances.addElement(o);
                }
            String [] instance_array = new String [instances.size()];
            for (int i = 0; i < instance_array.length; ++i)
                {
                instance_array[i] = (String) ((Hashtable) instances.elementAt(i)).
                    get(Config.getBlockNameAttribute());
                }
            instancePanel_.loadIcons(ne.getBlockHandler(), ne.getParentBlockHandler(),
                (Hashtable) ne.getParentTableOrTables(), instance_array);
            newRightPane = instancePanel_;
            }
        else
            {
            BlockHandler bh = ne.getBlockHandler();
            bh.repopulate((Hashtable) ne.getTableOrTables());
            newRightPane = bh.getSimpleAttributePanel();
            }
        splitPane_.add(newRightPane, JSplitPane.RIGHT);
        splitPane_.setDividerLocation(loc);
        frame_.validate();
        }

    /**
     * Does nothing until setupGUI has created frame_, so the constructor can call newFile earlier
     * without a window.
     */
    private void updateFrameTitle()
        {
        if (frame_ == null)
            {
            return;
            }
        if (frame_ instanceof JFrame)
            {
            ((JFrame) frame_).setTitle(product_ + " Configurator (" + getBuildVersion() + ") - " + currentFile_);
            }
        else
            {
            ((JDialog) frame_).setTitle(product_ + " Configurator (" + getBuildVersion() + ") - " + currentFile_);
            }
        }

    /**
     * Clearing foundError_ first lets the first error of this run prompt again.
     */
    public void checkRules()
        {
        foundError_ = false;
        super.checkRules();
        }

    /**
     * In convertMode errors go straight to the superclass without prompting. While defaults are
     * inserted they are dropped entirely. Otherwise the first error of a check asks the user
     * whether to continue, on the event thread, waiting if called from elsewhere. Every error is
     * then also passed to the superclass.
     */
    protected void configError(String s)
        {
        if (convertMode_)
            {
            super.configError(s);
            return;
            }

        if (!insertingDefaults_)
            {
            if (!foundError_)
                {
                foundError_ = true;
                if (SwingUtilities.isEventDispatchThread())
                    {
                    warnForErrors();
                    }
                else
                    {
                    try
                        {
                        SwingUtilities.invokeAndWait(new Runnable()
                            {
                            public void run()
                                {
                                warnForErrors();
                                }
                            });
                        }
                    catch (InvocationTargetException ite)
                        {
                        // warnForErrors signals the user's No by throwing ConfiguratorException;
                        // invokeAndWait wraps it, so it is unwrapped and rethrown to the caller of
                        // the check.
                        throw (ConfiguratorException) ite.getTargetException();
                        }
                    catch (Exception e)
                        {
                        e.printStackTrace();
                        }
                    }
                }
            super.configError(s);
            }
        }
    /**
     * Yes or Cancel keeps the file. No, or closing the dialog (CLOSED_OPTION), throws
     * ConfiguratorException, which the constructor and open() treat as declining the file.
     */
    private void warnForErrors()
        {
        Component parent;
        if (frame_ == null)
            {
            parent = getDefaultOwner();
            }
        else
            {
            parent = frame_;
            }

        int answer = JOptionPane.showConfirmDialog(parent,
            new String [] {"There were errors detected in " + currentFile_,
            "This may not be a valid " + product_ + " configuration file",
            "Do you wish to continue ?"}
            , "Errors Detected",
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        if (answer == JOptionPane.YES_OPTION || answer == JOptionPane.CANCEL_OPTION)
            {
            return;
            }
        throw new ConfiguratorException();
        }

    /**
     * Key under which every block table stores its own name. The leading '#' is what
     * ensureReferencialIntegrity uses to skip it.
     */
    static String getBlockNameAttribute()
        {
        return "#blockname";
        }

    static String getDependencyAttribute()
        {
        return "dependency";
        }

    static String getDefaultAttribute()
        {
        return "default";
        }

    static String getTypeAttribute()
        {
        return "type";
        }

    /**
     * Walks up from comp. Whenever a grandparent is a JTabbedPane, its tab holding the parent is
     * selected, so nested tabs all switch to show comp. A null comp does nothing.
     */
    static void makeComponentVisible(Component comp)
        {
        for (Component tmp = comp; tmp != null; )
            {
            Component parent = tmp.getParent();
            if (parent == null)
                {
                break;
                }
            Component grandParent = parent.getParent();
            if (grandParent != null && grandParent instanceof JTabbedPane)
                {
                ((JTabbedPane) grandParent).setSelectedComponent(parent);
                }
            tmp = parent;
            }
        }

    /**
     * Order matters. Shared children are split apart first, so each table has one parent. Handlers
     * are then linked and missing required children created, the reference index is rebuilt from
     * the resulting tree, and only then does the navigator read it.
     */
    private void initialize()
        {
        initializing_ = true;
        referenceIndex_.clearReferences();
        Hashtable mainTable = (Hashtable) blockTable_.get("MAIN");
        HashSet blocksSeen = new HashSet();
        ensureReferencialIntegrity(mainTable, "MAIN", null, blocksSeen);
        initializeBlocks(mainTable, "MAIN", null, null);
        loadReferenceIndex(mainTable, "MAIN", null);
        navigator_.rebuildModel(mainTable);
        initializing_ = false;
        }

    /**
     * Walks the tree from block. Where the rule allows one instance, a one-element Vector is
     * unwrapped into its single table. A child block whose name was already seen elsewhere in the
     * walk is replaced by a renamed copy via checkChild, so no table is reached from two parents.
     * A replaced child's own subtree is not walked again.
     */
    private void ensureReferencialIntegrity(Hashtable block, String blockType,
        BlockHandler parentBlockHandler, HashSet blocksSeen)
        {
        BlockHandler bh = getBlockHandler(blockType, parentBlockHandler);
        Enumeration enumerations = block.keys();
        while (enumerations.hasMoreElements())
            {
            String attribName = (String) enumerations.nextElement();
            // Keys starting with '#' are bookkeeping such as "#blockname", not attributes.
            if (attribName.startsWith("#"))
                {
                continue;
                }
            Object value = block.get(attribName);
            if ((bh.getNumInstancesOf(attribName) == 1)
                && (value instanceof Vector))
                {
                Vector vec = (Vector) value;
                value = vec.elementAt(0);
                block.put(attribName, value);
                }
            if (!bh.attribIsOfTypeBlock(attribName))
                {
                continue;
                }
            if (value instanceof Vector)
                {
                Vector children = (Vector) value;
                for (int i = 0; i < children.size(); ++i)
                    {
                    Hashtable childBlock = (Hashtable) children.elementAt(i);
                    Hashtable newChild = checkChild(childBlock, attribName, blocksSeen);
                    if (newChild == null)
                        {
                        ensureReferencialIntegrity(childBlock, attribName, bh, blocksSeen);
                        }
                    else
                        {
                        children.setElementAt(newChild, i);
                        }
                    }
                }
            else if (value instanceof Hashtable)
                {
                Hashtable newChild = checkChild((Hashtable) value, attribName, blocksSeen);
                if (newChild == null)
                    {
                    ensureReferencialIntegrity((Hashtable) value, attribName, bh, blocksSeen);
                    }
                else
                    {
                    block.put(attribName, newChild);
                    }
                }
            }
        }

    /**
     * Returns null the first time a block name is met, and the caller keeps and descends into it.
     * On a repeat it returns a shallow copy under a generated name, registered in blockTable_. For
     * example, a second parent holding "LOG" under attribute "log" gets "LOG0", when that name is
     * free.
     */
    private Hashtable checkChild(Hashtable child, String attribName, HashSet blocksSeen)
        {
        String childBlockName = (String) child.get(Config.getBlockNameAttribute());
        if (!blocksSeen.contains(childBlockName))
            {
            blocksSeen.add(childBlockName);
            return null;
            }
        child = (Hashtable) child.clone();
        String newName = generateBlockName(attribName, false);
        child.put(Config.getBlockNameAttribute(), newName);
        blockTable_.put(newName, child);
        return child;
        }

    /**
     * Binds each handler to its tables and parent, from MAIN downwards. MAIN alone gets defaults
     * here, since addBlock inserts defaults for child blocks. Child attributes whose dependency
     * now fails are removed. A required child that is missing or only the "" placeholder is
     * created through getLinkage. It throws ConfiguratorException when such a child cannot be
     * created.
     */
    private void initializeBlocks(Object tableOrTables, String blockType,
        Hashtable parentBlock, BlockHandler parentBlockHandler)
        {
        BlockHandler bh = getBlockHandler(blockType, parentBlockHandler);
        bh.setLinkage(tableOrTables, parentBlock);
        if (bh.getBlockRuleName().equals("MAIN"))
            {
            bh.setCurrentTable((Hashtable) tableOrTables);
            bh.insertDefaults();
            }

        Hashtable table;
        if (tableOrTables instanceof Hashtable)
            {
            table = (Hashtable) tableOrTables;
            }
        else
            {
            // For a Vector of instances only the first table's keys are scanned, though setLinkage
            // above binds the whole Vector.
            table = (Hashtable) ((Vector) tableOrTables).elementAt(0);
            }
        Enumeration enumerations = table.keys();
        while (enumerations.hasMoreElements())
            {
            String attribName = (String) enumerations.nextElement();
            if (attribName.equals(Config.getBlockNameAttribute()))
                {
                continue;
                }
            if (!bh.attribIsOfTypeBlock(attribName))
                {
                continue;
                }
            BlockHandler childBlockHandler = getBlockHandler(attribName, bh);
            Object o = table.get(attribName);
            // The dependency is judged on bh's current table, which setLinkage or setCurrentTable
            // set just above.
            if (!bh.attributePassesDependency(attribName))
                {
                table.remove(attribName);
                continue;
                }
            if ((o instanceof Hashtable) || (o instanceof Vector))
                {
                initializeBlocks(o, attribName, table, childBlockHandler);
                continue;
                }
            if (bh.attributeIsRequired(attribName))
                {
                Object childTableOrTables = childBlockHandler.getLinkage(table);
                if (childTableOrTables == null)
                    {
                    throw new ConfiguratorException();
                    }
                table.put(attribName, childTableOrTables);
                initializeBlocks(childTableOrTables, attribName, table, childBlockHandler);
                }
            }
        }

    /**
     * Registers every block instance, MAIN included, in referenceIndex_ under its rule name,
     * descending only into child blocks actually present. The true flag marks these as part of a
     * build pass, as opposed to addBlock's false.
     */
    private void loadReferenceIndex(Object tableOrTables, String blockType,
        BlockHandler parentBlockHandler)
        {
        BlockHandler bh = getBlockHandler(blockType, parentBlockHandler);
        Vector v;
        if (tableOrTables instanceof Vector)
            {
            v = (Vector) tableOrTables;
            }
        else
            {
            v = new Vector();
            v.addElement(tableOrTables);
            }
        for (int i = 0; i < v.size(); ++i)
            {
            Hashtable ht = (Hashtable) v.elementAt(i);
            referenceIndex_.registerReference(blockType,
                (String) ht.get(Config.getBlockNameAttribute()), true);
            Enumeration enumerations = ht.keys();
            while (enumerations.hasMoreElements())
                {
                String attribName = (String) enumerations.nextElement();
                if (attribName.equals(Config.getBlockNameAttribute()))
                    {
                    continue;
                    }
                if (!bh.attribIsOfTypeBlock(attribName))
                    {
                    continue;
                    }
                Object o = ht.get(attribName);
                if ((o instanceof Hashtable) || (o instanceof Vector))
                    {
                    loadReferenceIndex(o, attribName, bh);
                    }
                }
            }
        }

    /**
     * Wraps the current block table so every edit sets dirty_. get and remove accept a null table
     * and return null. put expects a table, which putIntoCurrentActualBlock ensures by creating a
     * block first.
     */
    private class MonitoringHashtable
        {
        private Hashtable theHash_;
        private synchronized void setHashtable(Hashtable ht)
            {
            theHash_ = ht;
            }
        private Hashtable getHashtable()
            {
            return theHash_;
            }

        synchronized void put(Object key, Object value)
            {
            dirty_ = true;
            theHash_.put(key, value);
            }
        synchronized Object get(Object key)
            {
            return (theHash_ == null) ? null : theHash_.get(key);
            }
        synchronized Object remove(Object key)
            {
            dirty_ = true;
            return (theHash_ == null) ? null : theHash_.remove(key);
            }
        }

    /**
     * The parent's current table must be selected before makeNewBlock, which adds the child under
     * whatever table is current. The navigator is refreshed afterwards.
     */
    void makeNewInstance(BlockHandler parentBlockHandler, Hashtable parentTable,
        BlockHandler blockHandler, String name)
        {
        parentBlockHandler.setCurrentTable(parentTable);
        parentBlockHandler.makeNewBlock(blockHandler, name);
        parentBlockHandler.reevaluateNavigatorNodes();
        }

    /**
     * With several instances, the named one is removed, and when one remains it is stored directly
     * instead of in a Vector, e.g. [A, B] minus A leaves B. A single instance is refused when the
     * parent requires it, and is otherwise replaced by the "" placeholder. Returns false only on
     * refusal.
     */
    boolean deleteInstance(BlockHandler parentBlockHandler, Hashtable parentTable,
        BlockHandler blockHandler, String name)
        {
        Object o = parentTable.get(blockHandler.getBlockRuleName());
        if (!(o instanceof Hashtable))
            {
            Vector v = (Vector) o;
            for (int i = 0; i < v.size(); ++i)
                {
                Hashtable ht = (Hashtable) v.elementAt(i);
                if (ht.get(getBlockNameAttribute()).equals(name))
                    {
                    v.removeElement(ht);
                    break;
                    }
                }
            if (v.size() == 1)
                {
                parentTable.put(blockHandler.getBlockRuleName(), v.elementAt(0));
                }
            }
        else
            {
            if (parentBlockHandler.attributeIsRequired(blockHandler.getBlockRuleName()))
                {
                JOptionPane.showMessageDialog(frame_, "One Instance Required To Remain",
                    "Cannot Delete", JOptionPane.ERROR_MESSAGE);
                return false;
                }
            parentTable.put(blockHandler.getBlockRuleName(), "");
            }
        // The block also leaves blockTable_ and the reference index, so reference selectors drop
        // it.
        blockTable_.remove(name);
        referenceIndex_.deregisterReference(blockHandler.getBlockRuleName(), name);
        parentBlockHandler.reevaluateNavigatorNodes();
        return true;
        }

    /**
     * Finds the instance by its old name and throws when it is absent or the stored value is
     * neither a table nor a Vector. The table keeps its identity: only its "#blockname" and its
     * blockTable_ key change. The reference index and the inherited attributeRefs_ entry follow
     * the new name.
     */
    void renameInstance(BlockHandler parentBlockHandler, Hashtable parentTable,
        BlockHandler blockHandler, String oldName, String newName)
        {
        Object o = parentTable.get(blockHandler.getBlockRuleName());
        Vector v;
        if (o instanceof Vector)
            {
            v = (Vector) o;
            }
        else if (o instanceof Hashtable)
            {
            v = new Vector();
            v.addElement(o);
            }
        else
            {
            throw new IllegalStateException("WRONG TYPE");
            }
        Hashtable ht = null;
        for (int i = 0; i < v.size(); ++i)
            {
            ht = (Hashtable) v.elementAt(i);
            if (ht.get(getBlockNameAttribute()).equals(oldName))
                {
                break;
                }
            ht = null;
            }
        if (ht == null)
            {
            throw new IllegalStateException("NOT FOUND");
            }
        blockTable_.remove(oldName);
        ht.put(getBlockNameAttribute(), newName);
        blockTable_.put(newName, ht);
        referenceIndex_.renameReference(blockHandler.getBlockRuleName(), oldName, newName);

        // Rename in AttributeRef Hashtable
        o = attributeRefs_.get(oldName);
        if (o != null)
            {
            attributeRefs_.remove(oldName);
            attributeRefs_.put(newName, o);
            }

        parentBlockHandler.reevaluateNavigatorNodes();
        }

    /**
     * Event codes as dispatched here: 0 adds an instance, 1 deletes one, 2 renames one, 3 selects
     * the named node in the navigator; any other code is ignored.
     */
    public void instanceModified(InstancePanelEvent ipe)
        {
        switch (ipe.getType())
            {
            case 0:
                makeNewInstance(ipe.getParentBlockHandler(), ipe.getParentTable(),
                    ipe.getBlockHandler(), ipe.getName());
                break;
            case 1:
                deleteInstance(ipe.getParentBlockHandler(), ipe.getParentTable(),
                    ipe.getBlockHandler(), ipe.getName());
                break;
            case 2:
                renameInstance(ipe.getParentBlockHandler(), ipe.getParentTable(),
                    ipe.getBlockHandler(), ipe.getOldName(), ipe.getName());
                break;
            case 3:
                navigator_.selectNode(ipe.getName());
                break;
            default:
                break;
            }
        }

    /**
     * The copy is shallow: nested tables and Vectors are shared with src. The copy is only
     * registered in blockTable_, not attached to any parent or to the reference index.
     */
    public void cloneBlock(String src, String dest)
        {
        Hashtable ht = (Hashtable) blockTable_.get(src);
        Hashtable desHt = (Hashtable) ht.clone();
        desHt.put(getBlockNameAttribute(), dest);
        blockTable_.put(dest, desHt);

        }

    /**
     * Holds everything for one block rule under one parent rule. It keeps the rule tables, the
     * attributes sorted into required, optional and dependent lists, the instances under the
     * current parent, and a simple and an advanced panel of editors. Editors read and write the
     * instance in currentActualBlock_, so callers set it before using them.
     */
    class BlockHandler
        {
        private String blockRuleName_;
        private BlockHandler parentBlockHandler_;
        /**
         * Editors read and write this table. Reference listeners point it at each instance in turn
         * and then put the old table back.
         */
        private MonitoringHashtable currentActualBlock_ = new MonitoringHashtable();
        /**
         * The instances under parentBlock_. When the parent stores a Vector, this is that same
         * Vector, so changes here show in the parent table.
         */
        private Vector actualBlocks_ = new Vector();
        private Hashtable parentBlock_ = null;

        private SortedStringVector requiredSimpleTypeAttributes_ = new SortedStringVector();
        private SortedStringVector requiredSimpleTypeDependentAttributes_ = new SortedStringVector();
        private SortedStringVector nonRequiredSimpleTypeAttributes_ = new SortedStringVector();
        private SortedStringVector requiredBlockTypeAttributes_ = new SortedStringVector();
        private SortedStringVector requiredBlockTypeDependentAttributes_ = new SortedStringVector();
        private SortedStringVector nonRequiredBlockTypeAttributes_ = new SortedStringVector();
        private SortedStringVector nonRequiredBlockTypeDependentAttributes_ = new SortedStringVector();
        private Hashtable [] governingRules_;
        /**
         * Rules keyed by lower-case rule name; alternateGoverningRulesHash_ keys the same rules by
         * their lower-case "name" when a rule has one.
         */
        private Hashtable governingRulesHash_ = new Hashtable();
        private Hashtable alternateGoverningRulesHash_ = new Hashtable();
        private AttributePanel simpleAttributePanel_ = null;
        private AttributePanel advancedAttributePanel_ = null;
        /**
         * Keys are nameToUse, the alternate name when a rule has one, and this matches the name
         * SaveException reports to highlightMissingValue.
         */
        private Hashtable attributeNameToComponent_ = new Hashtable();
        /**
         * Every attribute named on the left of any dependency in the shared map, not just this
         * block's. Changing one of them rebuilds the panels.
         */
        private Vector triggerAttributes_ = new Vector();
        /**
         * True while a panel is rebuilt, so combo boxes created during the rebuild do not set off
         * the trigger handling again.
         */
        private boolean reevaluating_ = false;

        /**
         * Rules come from zgetDependencyRules for the upper-case rule name. Both panels are built
         * at once, which is why getBlockHandler caches handlers.
         */
        private BlockHandler(String blockRuleName, BlockHandler parentBlockHandler)
            {
            super();
            blockRuleName_ = blockRuleName;
            parentBlockHandler_ = parentBlockHandler;
            governingRules_ = Config.this.zgetDependencyRules
                (new String []{blockRuleName_.toUpperCase()});
            for (int i = 0; i < governingRules_.length; ++i)
                {
                String ruleName = (String) governingRules_[i].
                    get(Config.getBlockNameAttribute());
                governingRulesHash_.put(ruleName.toLowerCase(), governingRules_[i]);
                String alternateName = (String) governingRules_[i].get("name");
                if (alternateName != null)
                    {
                    alternateGoverningRulesHash_.put(alternateName.toLowerCase(), governingRules_[i]);
                    }
                }

            categorizeAttributes();
            simpleAttributePanel_ = new AttributePanel();
            advancedAttributePanel_ = new AttributePanel();
            buildAttributePanels();
            }

        /**
         * Required means "required" is ON and the rule's dependency passes on the current table; a
         * required attribute whose condition fails counts as optional.
         */
        boolean attributeIsRequired(String attribName)
            {
            boolean required = ((String) getRule(attribName).
                get("required")).equalsIgnoreCase("ON");

            if (!passesDependencyCheck(attribName, currentActualBlock_.getHashtable()))
                {
                required = false;
                }
            return required;
            }

        boolean attributePassesDependency(String attribName)
            {
            return passesDependencyCheck(attribName, currentActualBlock_.getHashtable());
            }

        public String toString()
            {
            return blockRuleName_;
            }

        /**
         * Two handlers are equal when their rule names match and their parent chains are equal all
         * the way up to two null parents.
         */
        public boolean equals(Object o)
            {
            if (!(o instanceof BlockHandler))
                {
                return false;
                }
            BlockHandler bh = (BlockHandler) o;
            boolean namesEqual = blockRuleName_.equals(bh.blockRuleName_);
            boolean parentsEqual = ((parentBlockHandler_ == null &&
                bh.parentBlockHandler_ == null) || ((parentBlockHandler_ != null &&
                bh.parentBlockHandler_ != null) && (parentBlockHandler_.equals(bh.parentBlockHandler_))));
            return namesEqual && parentsEqual;
            }

        private AttributePanel getSimpleAttributePanel()
            {
            return simpleAttributePanel_;
            }

        String getBlockRuleName()
            {
            return blockRuleName_;
            }

        BlockHandler getParentBlockHandler()
            {
            return parentBlockHandler_;
            }

        /**
         * Tries the rule name first and then the alternate name; returns null when neither
         * matches.
         */
        private Hashtable getRule(String attribName)
            {
            Hashtable attributeRule = (Hashtable) governingRulesHash_.get(attribName);
            if (attributeRule == null) // try alternate name
                {
                attributeRule = (Hashtable) alternateGoverningRulesHash_.get(attribName);
                }
            return attributeRule;
            }

        /**
         * An attribute without a rule or without a type makes the lookup throw, and is then
         * treated as not a block.
         */
        boolean attribIsOfTypeBlock(String attribName)
            {
            try
                {
                return
                    ((String) getRule(attribName).get(Config.getTypeAttribute()))
                    .equalsIgnoreCase("block");
                }
            catch (Exception e)
                {
                return false;
                }
            }

        int getNumInstancesOf(String attribName)
            {
            return SystemConfiguration.castInt(getRule(attribName).get("instances"));
            }

        /**
         * A Vector is adopted as-is and a Hashtable is wrapped in a new one; any other value, such
         * as the "" placeholder, leaves actualBlocks_ as it was. The current table becomes the
         * first instance either way.
         */
        private void setLinkage(Object linkage, Hashtable parentBlock)
            {
            parentBlock_ = parentBlock;
            if (linkage instanceof Vector)
                {
                actualBlocks_ = (Vector) linkage;
                }
            else if (linkage instanceof Hashtable)
                {
                actualBlocks_ = new Vector();
                actualBlocks_.addElement(linkage);
                }
            currentActualBlock_.setHashtable((Hashtable) actualBlocks_.elementAt(0));
            }

        /**
         * On a new parent table the instance list is reset. With none, one is created, possibly
         * after prompting for a name. With exactly one, the current table is returned, and with
         * more, the whole Vector, matching how parents store one or many children.
         */
        private Object getLinkage(Hashtable parentTable)
            {
            if (parentBlock_ == null || (!parentBlock_.equals(parentTable)))
                {
                actualBlocks_ = new Vector();
                }
            parentBlock_ = parentTable;
            int size = actualBlocks_.size();
            switch (size)
                {
                case 0:
                    addBlock();
                    break;
                case 1:
                    break;
                default:
                    return actualBlocks_;
                }
            return currentActualBlock_.getHashtable();
            }

        /**
         * The user is asked for a name only when the parent rule allows more than one instance and
         * initialize() is not running. Cancelling the prompt adds nothing.
         */
        private void addBlock()
            {
            String newBlockName = generateBlockName(blockRuleName_,
                (parentBlockHandler_.getNumInstancesOf(blockRuleName_) > 1) && !initializing_);

            if (newBlockName == null)
                {
                return;
                }
            addBlock(newBlockName);
            }

        /**
         * getBlock supplies the table stored under name in blockTable_. It becomes current and is
         * appended, and gets its defaults. It is registered with the building flag false, so
         * reference listeners treat it as a live change.
         */
        private void addBlock(String name)
            {
            Hashtable ht = Config.this.getBlock(name);
            currentActualBlock_.setHashtable(ht);
            actualBlocks_.addElement(ht);
            insertDefaults();
            Config.this.referenceIndex_.registerReference(blockRuleName_,
                name, false);
            }

        /**
         * Sorts each rule into one of seven lists by type (block or other), by required flag and
         * by whether it has a dependency; optional simple attributes are not split by dependency.
         * It also parses dependency strings into the shared map and collects trigger attributes.
         */
        private void categorizeAttributes()
            {
            Enumeration enumerations = governingRulesHash_.keys();
            while (enumerations.hasMoreElements())
                {
                String attribute = (String) enumerations.nextElement();
                Hashtable attributeRule = (Hashtable) governingRulesHash_.get(attribute);
                if (attributeRule == null)
                    {
                    continue;
                    }

                Vector depVector = null;
                // A dependency is one string or a Vector of strings. Each string is one group of
                // comma-separated "attr=value" or "attr!=value" conditions, and any group may
                // satisfy it.
                Object o = attributeRule.get("dependency_attribute");
                if (o != null)
                    {
                    String [] deps = null;
                    if (o instanceof String)
                        {
                        deps = new String [] {(String) o};
                        }
                    else if (o instanceof Vector)
                        {
                        Vector v = (Vector) o;
                        deps = new String [v.size()];
                        v.copyInto(deps);
                        }
                    else
                        {
                        throw new IllegalStateException("BAD DEPENDENCY ATTRIB");
                        }

                    depVector = new Vector();
                    for (int j = 0; j < deps.length; ++j)
                        {
                        Vector dependencyComponents = new Vector();
                        StringTokenizer st = new StringTokenizer(deps[j], ",");
                        while (st.hasMoreTokens())
                            {
                            String token = st.nextToken();
                            boolean notEqual = false;
                            // "!=" is searched first, because searching for "=" alone would find
                            // the '=' inside "!=".
                            int ndx = token.indexOf("!=");
                            if (ndx > -1)
                                {
                                notEqual = true;
                                }
                            else
                                {
                                ndx = token.indexOf("=");
                                }
                            String leftOp = token.substring(0, ndx).toLowerCase().trim();
                            // ndx starts at the operator and moves past it, then past any spaces
                            // or other non-alphanumeric characters, to where the value begins. For
                            // example, "Mode != fast" gives left "mode", right "fast", not-equal.
                            while ((ndx < token.length())
                                && (!Character.isLetterOrDigit(token.charAt(ndx))
                                && ndx < token.length()))
                                {
                                ++ndx;
                                }
                            String rightOp = token.substring(ndx).trim();
                            dependencyComponents.addElement
                                (new DependencyAttrib(new String []{leftOp, rightOp}, !notEqual));
                            }
                        DependencyAttrib [] dependencyAttribArray = new DependencyAttrib
                            [dependencyComponents.size()];
                        dependencyComponents.copyInto(dependencyAttribArray);
                        depVector.addElement(dependencyAttribArray);
                        }
                    attributeNameToDependencyAttribVector_.put(attribute,
                        depVector);
                    }

                String type = (String) attributeRule.get(Config.getTypeAttribute());
                String req = (String) attributeRule.get("required");
                if (type.equalsIgnoreCase("block"))
                    {
                    if (req.equalsIgnoreCase("ON"))
                        {
                        if (depVector == null)
                            {
                            requiredBlockTypeAttributes_.addElementSorted(attribute);
                            }
                        else
                            {
                            requiredBlockTypeDependentAttributes_.addElementSorted(attribute);
                            }
                        }
                    else
                        {
                        if (depVector == null)
                            {
                            nonRequiredBlockTypeAttributes_.addElementSorted(attribute);
                            }
                        else
                            {
                            nonRequiredBlockTypeDependentAttributes_.addElementSorted(attribute);
                            }
                        }
                    }
                else
                    {
                    if (req.equalsIgnoreCase("ON"))
                        {
                        if (depVector == null)
                            {
                            requiredSimpleTypeAttributes_.addElementSorted(attribute);
                            }
                        else
                            {
                            requiredSimpleTypeDependentAttributes_.addElementSorted(attribute);
                            }
                        }
                    else
                        {
                        nonRequiredSimpleTypeAttributes_.addElementSorted(attribute);
                        }
                    }
                }

            // Trigger attributes come from the whole shared map, so an attribute that drives
            // another block's dependency also counts as a trigger here.
            enumerations = attributeNameToDependencyAttribVector_.elements();
            while (enumerations.hasMoreElements())
                {
                Vector v = (Vector) enumerations.nextElement();
                for (int i = 0; i < v.size(); ++i)
                    {
                    DependencyAttrib[] da = (DependencyAttrib[]) v.elementAt(i);
                    for (int j = 0; j < da.length; ++j)
                        {
                        if (!triggerAttributes_.contains(da[j].attribute_))
                            {
                            triggerAttributes_.addElement(da[j].attribute_);
                            }
                        }
                    }
                }
            // With no required simple attributes, the optional ones move onto the simple panel and
            // the advanced panel is left empty, so no Advanced button appears.
            if (requiredSimpleTypeAttributes_.size() == 0 &&
                requiredSimpleTypeDependentAttributes_.size() == 0)
                {
                requiredSimpleTypeAttributes_ = nonRequiredSimpleTypeAttributes_;
                requiredSimpleTypeDependentAttributes_ = new SortedStringVector();
                nonRequiredSimpleTypeAttributes_ = new SortedStringVector();
                }
            }

        void setCurrentTable(Hashtable ht)
            {
            currentActualBlock_.setHashtable(ht);
            }

        /**
         * The editor is found by name, its tabs are brought forward, and it gets the red border
         * and focus. Its old border goes into the shared oldBorder_, which the editor puts back
         * once a value is accepted.
         */
        void highlightMissingValue(String attrib)
            {
            Component comp = (Component) attributeNameToComponent_.get(attrib);
            Config.makeComponentVisible(comp);
            if (comp instanceof Component)
                {
                oldBorder_ = ((JComponent) comp).getBorder();
                ((JComponent) comp).setBorder(redBorder_);
                comp.requestFocus();
                }
            }

        /**
         * Points the editors at table ht and refreshes each by component type. A checkbox shows
         * whether child blocks exist; a combo box shows the string or the referenced block's name.
         * Text fields, addresses, instance lists and reference selectors get the stored value. The
         * panels are then rebuilt so dependent attributes match the new table.
         */
        void repopulate(Hashtable ht)
            {
            setCurrentTable(ht);
            Enumeration enumerations = attributeNameToComponent_.keys();
            while (enumerations.hasMoreElements())
                {
                String attribName = (String) enumerations.nextElement();
                JComponent comp = (JComponent) attributeNameToComponent_.get(attribName);
                if (comp instanceof JCheckBox)
                    {
                    Object o = currentActualBlock_.get(attribName);
                    ((JCheckBox) comp).setSelected
                        ((o != null) && ((o instanceof Hashtable) || (o instanceof Vector)));
                    }
                else if (comp instanceof JComboBox)
                    {
                    Object val = currentActualBlock_.get(attribName);
                    String str = (val instanceof String) ?
                        (String) val : Config.this.castHashtable(val);
                    if (str != null)
                        {
                        ((JComboBox) comp).setSelectedItem(str);
                        }
                    }
                else if (comp instanceof JTextField)
                    {
                    ((JTextField) comp).setText((String) currentActualBlock_.get(attribName));
                    }
                else if (comp instanceof Address)
                    {
                    ((Address) comp).setValue((String) currentActualBlock_.get(attribName));
                    }
                else if (comp instanceof InstanceList)
                    {
                    Object o = currentActualBlock_.get(attribName);
                    Vector v;
                    if (o instanceof Vector)
                        {
                        v = (Vector) o;
                        }
                    else
                        {
                        v = new Vector();
                        v.addElement(o);
                        }
                    Object [] array = new Object[v.size()];
                    v.copyInto(array);
                    ((InstanceList) comp).reload(array);
                    }
                else if (comp instanceof ReferenceSelector)
                    {
                    Object o = currentActualBlock_.get(attribName);
                    Vector v = new Vector();
                    if (o instanceof Hashtable)
                        {
                        v.addElement(Config.this.castHashtable(o));
                        }
                    else if (o instanceof Vector)
                        {
                        Vector blockVec = (Vector) o;
                        for (int i = 0; i < blockVec.size(); ++i)
                            {
                            v.addElement(Config.this.castHashtable(blockVec.elementAt(i)));
                            }
                        }
                    ((ReferenceSelector) comp).setValue(v);
                    }
                }
            redoDependentAttributes();
            }

        /**
         * Rebuilds both panels from scratch, so editors are recreated from the current table and
         * dependent attributes appear or vanish.
         */
        private void redoDependentAttributes()
            {
            advancedAttributePanel_.reevaluateDependentAttributes();
            simpleAttributePanel_.reevaluateDependentAttributes();
            }

        /**
         * Runs initializeBlocks again from this block, so required children appear and failing
         * ones go, then refreshes this block's navigator node. It throws ConfiguratorException
         * when a required child cannot be created.
         */
        private void reevaluateNavigatorNodes()
            {
            initializeBlocks(currentActualBlock_.getHashtable(), blockRuleName_,
                parentBlock_, parentBlockHandler_);
            navigator_.redoTable(currentActualBlock_.getHashtable());
            }

        /**
         * The advanced panel gets the optional simple attributes, filtered by dependency. The
         * simple panel gets optional blocks, dependent optional blocks, required simple attributes
         * and dependent required ones, in that order, and then the button that opens the advanced
         * dialog.
         */
        private void buildAttributePanels()
            {
            JButton advancedButton = null;
            if (nonRequiredSimpleTypeAttributes_.size() > 0)
                {
                advancedAttributePanel_.addAttributeSet(nonRequiredSimpleTypeAttributes_, true);
                advancedButton = new JButton("Advanced " +
                    StringManip.createTitle(blockRuleName_, false) + " Attributes");
                advancedButton.addActionListener(new ActionListener()
                    {
                    public void actionPerformed(ActionEvent ae)
                        {
                        String title = "Advanced " +
                            StringManip.createTitle(BlockHandler.this.blockRuleName_, false) +
                            " Attributes";
                        AdvancedAttributesDialog aad;
                        if (Config.this.frame_ instanceof JFrame)
                            {
                            aad = new AdvancedAttributesDialog((JFrame) Config.this.frame_,
                                title, BlockHandler.this.advancedAttributePanel_, Config.this);
                            }
                        else
                            {
                            aad = new AdvancedAttributesDialog((JDialog) Config.this.frame_,
                                title, BlockHandler.this.advancedAttributePanel_, Config.this);
                            }
                        aad.show();
                        }
                    });
                }
            simpleAttributePanel_.addAttributeSet(nonRequiredBlockTypeAttributes_, false);
            simpleAttributePanel_.addAttributeSet(nonRequiredBlockTypeDependentAttributes_, true);
            simpleAttributePanel_.addAttributeSet(requiredSimpleTypeAttributes_, false);
            simpleAttributePanel_.addAttributeSet(requiredSimpleTypeDependentAttributes_, true);
            if (advancedButton != null)
                {
                simpleAttributePanel_.addButton(advancedButton);
                }
            }

        /**
         * A scroll pane over a GridBag panel showing two label/editor pairs per row. It remembers
         * each attribute set so reevaluateDependentAttributes can rebuild everything. The next
         * free row is numRows_ + numSeparators_.
         */
        private class AttributePanel extends JScrollPane
            {
            private GridBagLayout gbl_ = new GridBagLayout();
            private GridBagConstraints gbc_ = new GridBagConstraints();
            private JButton button_ = null;
            private int numRows_ = 0;
            private int numSeparators_ = 0;
            private JPanel innerPanel_ = new JPanel();
            private Vector attributeSetVector_ = new Vector();
            /**
             * Listeners this panel registered with referenceIndex_, kept so a rebuild can remove
             * them together with their components.
             */
            private Vector indexListeners_ = new Vector();

            AttributePanel()
                {
                super();
                getViewport().add(innerPanel_);
                innerPanel_.setLayout(gbl_);
                gbc_.weightx = 1.0;
                gbc_.insets = new Insets(2, 3, 2, 3);
                }

            void addAttributeSet(Vector attribVector, boolean dependent)
                {
                attributeSetVector_.addElement(new AttributeSet(attribVector, dependent));
                addAttributes(attribVector, dependent);
                }

            /**
             * A separator takes the next free row and pushes later rows down by one.
             */
            private void addSeparator()
                {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.CENTER;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.gridx = 0;
                gbc.gridy = numRows_ + (numSeparators_++);
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                innerPanel_.add(new Separator(), gbc);
                }

            /**
             * Removes help registrations and index listeners before the components, then adds
             * every set again with dependencies checked against the current table. reevaluating_
             * guards the rebuild.
             */
            private void reevaluateDependentAttributes()
                {
                BlockHandler.this.reevaluating_ = true;
                for (int i = 0; i < innerPanel_.getComponentCount(); ++i)
                    {
                    contextSensitiveHelp_.deregister(innerPanel_.getComponent(i));
                    }
                for (int i = 0; i < indexListeners_.size(); ++i)
                    {
                    referenceIndex_.removeReferenceIndexListener(
                        (ReferenceIndexListener) indexListeners_.elementAt(i));
                    }
                indexListeners_.removeAllElements();
                // Help registrations and index listeners are removed first so that neither keeps
                // pointing at the discarded components.
                innerPanel_.removeAll();
                numRows_ = 0;
                numSeparators_ = 0;

                for (int i = 0; i < attributeSetVector_.size(); ++i)
                    {
                    AttributeSet as = (AttributeSet) attributeSetVector_.elementAt(i);
                    addAttributes(as.attribVector_, as.dependent_);
                    }
                if (button_ != null)
                    {
                    addButton(button_);
                    }
                validate();
                repaint();
                BlockHandler.this.reevaluating_ = false;
                }

            private void showDescription(String attribName)
                {
                String desc = getDescription(attribName);
                if (desc == null)
                    {
                    return;
                    }
                statusArea_.setText(desc);
                }

            /**
             * Breaks the text into HTML paragraphs once the words added since the last break
             * exceed 30 characters. For example, with words of 20, 15 and 5 characters, the third
             * starts a new <p> because 20 + 15 = 35.
             */
            private String makeHTML(String desc)
                {
                StringBuffer sb = new StringBuffer("<html>");
                StringTokenizer st = new StringTokenizer(desc);
                int len = 0;
                boolean firstTime = true;
                while (st.hasMoreTokens())
                    {
                    if (len > 30)
                        {
                        len = 0;
                        sb.append("<p>");
                        }
                    else
                        {
                        if (firstTime)
                            {
                            firstTime = false;
                            }
                        else
                            {
                            sb.append(" ");
                            }
                        }
                    String token = st.nextToken();
                    sb.append(token);
                    len += token.length();
                    }
                sb.append("</html>");
                return sb.toString();
                }

            /**
             * Looked up by rule name; returns null when the rule has no description, and
             * showDescription then leaves the status line as it is.
             */
            private String getDescription(String attribName)
                {
                Hashtable rules = (Hashtable) governingRulesHash_.get(attribName);
                return (String) rules.get("description");
                }

            private void clearDescription()
                {
                statusArea_.setText("");
                }

            /**
             * Lays out the shown attributes of one set. Hidden attributes are skipped, and so are
             * failing ones when dependencyCheck is set. A separator comes before the first one
             * shown, but only if the panel already has components. Attribute j goes to column pair
             * (j % 2) * 2 on row j / 2 past the current offset. For example, offset 3 and j = 3
             * gives columns 2 and 3 on row 4. numRows_ then grows by (j + 1) / 2.
             */
            private void addAttributes(Vector attribVector, boolean dependencyCheck)
                {
                if (attribVector == null || attribVector.size() == 0)
                    {
                    return;
                    }
                boolean needSeparator = innerPanel_.getComponentCount() > 0;
                boolean addedSeparator = false;
                int j = 0;
                for (int i = 0; i < attribVector.size(); ++i)
                    {
                    final String attribName = (String) attribVector.elementAt(i);
                    Hashtable attributeRule = (Hashtable) governingRulesHash_.get(attribName);
                    String hidden = (String) attributeRule.get("hidden");
                    if (hidden != null && hidden.equalsIgnoreCase("ON"))
                        {
                        continue;
                        }
                    if (dependencyCheck && (!passesDependencyCheck
                        (attribName, currentActualBlock_.getHashtable())))
                        {
                        continue;
                        }

                    if (needSeparator && !addedSeparator)
                        {
                        addSeparator();
                        addedSeparator = true;
                        }

                    String name = (String) attributeRule.get("name");
                    final String nameToUse = (name == null) ? attribName : name.toLowerCase();

                    final boolean referenceSelection =
                        attributeRule.get(Config.getTypeAttribute()).
                        equals("reference");
                    int numInstances = SystemConfiguration.castInt
                        (attributeRule.get("instances"));
                    String deprecated = Config.castString(attributeRule.get("deprecated"));
                    JLabel label;

                    // Reference attributes get "Block:" or "Blocks:" labels depending on whether
                    // more than one instance is allowed.
                    if (!referenceSelection)
                        {
                        label = new JLabel(StringManip.createTitle(nameToUse, true));
                        }
                    else
                        {
                        if (numInstances > 1)
                            {
                            label = new JLabel(StringManip.createTitle(nameToUse, false) + " Blocks:");
                            }
                        else
                            {
                            label = new JLabel(StringManip.createTitle(nameToUse, false) +
                                " Block:");
                            }
                        }
                    if (deprecated != null && deprecated.length() > 0)
                        {
                        deprecated = "<b>DEPRECATED:</b> " + deprecated;
                        label.setIcon(Config.this.deprecatedIcon_);
                        label.setToolTipText(makeHTML(deprecated));
                        }
                    label.setFont(Config.this.font_);
                    label.addMouseListener(new MouseAdapter()
                        {
                        public void mouseEntered(MouseEvent me)
                            {
                            showDescription(attribName);
                            }
                        public void mouseExited(MouseEvent me)
                            {
                            clearDescription();
                            }
                        });
                    JComponent comp;

                    if (referenceSelection)
                        {
                        comp = createReferenceSelector(attribName, numInstances);
                        }
                    else
                        {
                        comp = createEditor(attribName, attributeRule);
                        }

                    if (deprecated != null && deprecated.length() > 0)
                        {
                        setToolTips(comp, makeHTML(deprecated));
                        }
                    comp.addMouseListener(new MouseAdapter()
                        {
                        public void mouseEntered(MouseEvent me)
                            {
                            showDescription(attribName);
                            }
                        public void mouseExited(MouseEvent me)
                            {
                            clearDescription();
                            }
                        });
                    // Registered under nameToUse, the same key repopulate and
                    // highlightMissingValue look up.
                    attributeNameToComponent_.put(nameToUse, comp);
                    gbc_.anchor = GridBagConstraints.NORTHEAST;
                    gbc_.gridx = (j % 2) * 2;
                    gbc_.gridy = (j / 2) + numRows_ + numSeparators_;
                    innerPanel_.add(label, gbc_);
                    gbc_.anchor = GridBagConstraints.NORTHWEST;
                    gbc_.gridx = ((j % 2) * 2) + 1;
                    innerPanel_.add(comp, gbc_);
                    contextSensitiveHelp_.register(label, attributeRule);
                    contextSensitiveHelp_.register(comp, attributeRule);
                    j++;
                    }
                if (j > 0)
                    {
                    numRows_ += ((j - 1) / 2) + 1;
                    }
                weighDownLastRow();
                }

            /**
             * Applies the tip to comp and every JComponent inside it, so compound editors show it
             * wherever the pointer rests.
             */
            private void setToolTips(JComponent comp, String tip)
                {
                comp.setToolTipText(tip);
                for (int i = 0; i < comp.getComponentCount(); ++i)
                    {
                    Component child = comp.getComponent(i);
                    if (child instanceof JComponent)
                        {
                        setToolTips((JComponent) child, tip);
                        }
                    }
                }

            /**
             * When no Advanced button is shown, only components on the bottom row get vertical
             * weight, so extra height collects below the rows instead of spreading them apart.
             * When the button is shown it carries that weight itself.
             */
            private void weighDownLastRow()
                {
                if (showingAdvancedButton())
                    {
                    return;
                    }
                int maxRow = -1;
                for (int i = 0; i < innerPanel_.getComponentCount(); ++i)
                    {
                    Component c = innerPanel_.getComponent(i);
                    if (c.equals(button_))
                        {
                        continue;
                        }
                    GridBagConstraints gbc = gbl_.getConstraints(c);
                    maxRow = Math.max(maxRow, gbc.gridy);
                    gbc.weighty = 0.0;
                    gbl_.setConstraints(c, gbc);
                    }
                for (int i = 0; i < innerPanel_.getComponentCount(); ++i)
                    {
                    Component c = innerPanel_.getComponent(i);
                    if (c.equals(button_))
                        {
                        continue;
                        }
                    GridBagConstraints gbc = gbl_.getConstraints(c);
                    if (gbc.gridy == maxRow)
                        {
                        gbc.weighty = 1.0;
                        gbl_.setConstraints(c, gbc);
                        }
                    }
                }

            /**
             * Only the simple panel shows the button, and only while the advanced panel holds
             * components after its own dependency filtering.
             */
            private boolean showingAdvancedButton()
                {
                return (button_ != null && this == simpleAttributePanel_
                    && advancedAttributePanel_.innerPanel_.getComponentCount() > 0);
                }

            /**
             * When the advanced panel is empty the button is hidden and not placed. Otherwise it
             * sits in column 3 below the last row; after a rebuild it has been removed, so it is
             * added again.
             */
            void addButton(JButton button)
                {
                button_ = button;
                if (!showingAdvancedButton())
                    {
                    button_.setVisible(false);
                    return;
                    }
                button_.setVisible(true);
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.NORTH;
                gbc.gridx = 3;
                gbc.gridy = numRows_ + numSeparators_;
                gbc.weighty = 1.0;
                gbc.insets = new Insets(10, 5, 5, 5);
                if (button_.getParent() == innerPanel_)
                    {
                    gbl_.setConstraints(button_, gbc);
                    }
                else
                    {
                    innerPanel_.add(button, gbc);
                    }
                }

            /**
             * Builds the editor for one attribute from its rule type. Non-block attributes
             * allowing several instances get an InstanceList, and block attributes get a checkbox.
             * Other types get a type-specific field, with a plain text field as fallback. Each
             * editor writes through putIntoCurrentActualBlock under nameToUse.
             */
            private JComponent createEditor(final String attribName,
                Hashtable rule)
                {
                String type = (String) rule.get(Config.getTypeAttribute());
                String name = (String) rule.get("name");
                final String nameToUse = (name == null) ? attribName : name.toLowerCase();
                Object currentValue;
                if (currentActualBlock_.getHashtable() == null)
                    {
                    currentValue = null;
                    }
                else
                    {
                    // The value is read under nameToUse, since files store the alternate name when
                    // a rule has one.
                    currentValue = currentActualBlock_.get(nameToUse);
                    }

                String reqStr = (String) rule.get("required");
                boolean req = (reqStr != null && reqStr.equalsIgnoreCase("ON"));
                final boolean isTrigger = triggerAttributes_.contains(attribName);

                int instances = SystemConfiguration.castInt(rule.get("instances"));
                if (instances > 1 && !type.equals("block"))
                    {
                    Vector values = new Vector();
                    if (currentValue != null)
                        {
                        if (currentValue instanceof Vector)
                            {
                            values = (Vector) currentValue;
                            }
                        else
                            {
                            values.addElement(currentValue);
                            }
                        }
                    Object [] array = new Object [values.size()];
                    values.copyInto(array);
                    Object validValues = rule.get("value");
                    Vector validValuesVector = null;
                    // A single allowed value becomes a one-element Vector; a missing list stays
                    // null.
                    if ((validValues != null) && !(validValues instanceof Vector))
                        {
                        validValuesVector = new Vector();
                        validValuesVector.addElement(validValues);
                        }
                    else
                        {
                        validValuesVector = (Vector) validValues;
                        }
                    InstanceList il = new InstanceList(attribName, array, req,
                        instances, type, validValuesVector);
                    // Storage follows the one-or-many convention: no entries removes the key, one
                    // stores it directly, more store the Vector.
                    il.addInstanceListListener(new InstanceListListener()
                        {
                        public void stateChanged(InstanceListEvent ile)
                            {
                            Vector v = ((InstanceList) ile.getSource()).getInstances();
                            int size = v.size();
                            if (size == 0)
                                {
                                currentActualBlock_.remove(nameToUse);
                                }
                            else if (size == 1)
                                {
                                putIntoCurrentActualBlock(nameToUse, v.elementAt(0));
                                }
                            else
                                {
                                putIntoCurrentActualBlock(nameToUse, v);
                                }
                            }
                        });
                    return il;
                    }
                // The checkbox creates or removes child blocks. Ticking links existing children or
                // creates them, possibly prompting for a name; a cancelled prompt unticks the box.
                // Unticking removes the attribute and the direct children's blockTable_ entries.
                if (type.equals("block"))
                    {
                    boolean selected = (currentValue != null) && ((currentValue instanceof Hashtable) ||
                        (currentValue instanceof Vector));
                    final JCheckBox jcb = new JCheckBox("", selected);
                    jcb.addItemListener(new ItemListener()
                        {
                        public void itemStateChanged(ItemEvent ie)
                            {
                            String newNode = null;
                            BlockHandler bh = Config.this.getBlockHandler(nameToUse, BlockHandler.this);
                            if (bh == null)
                                {
                                return;
                                }

                            if (jcb.isSelected())
                                {
                                Object o = currentActualBlock_.get(nameToUse);
                                if ((o instanceof Hashtable) || (o instanceof Vector))
                                    {
                                    bh.setLinkage(o, currentActualBlock_.getHashtable());
                                    }
                                else
                                    {
                                    // getLinkage returns one table or a Vector. Each returned
                                    // table is registered in blockTable_ and the reference index,
                                    // and the first is remembered so the navigator can select it.
                                    Object linkage = bh.getLinkage(currentActualBlock_.getHashtable());
                                    if (linkage == null)
                                        {
                                        jcb.setSelected(false);
                                        return;
                                        }
                                    putIntoCurrentActualBlock(nameToUse, linkage);
                                    Vector v;
                                    if (linkage instanceof Vector)
                                        {
                                        v = (Vector) linkage;
                                        }
                                    else
                                        {
                                        v = new Vector();
                                        v.addElement(linkage);
                                        }
                                    for (int i = 0; i < v.size(); ++i)
                                        {
                                        Hashtable ht = (Hashtable) v.elementAt(i);
                                        String tempName = (String) ht.get(Config.getBlockNameAttribute());
                                        blockTable_.put(tempName, ht);
                                        referenceIndex_.registerReference(bh.getBlockRuleName(),
                                            tempName, false);
                                        if (i == 0)
                                            {
                                            newNode = (String) ht.get(Config.getBlockNameAttribute());
                                            }
                                        }
                                    }
                                }
                            else
                                {
                                // Remove any children from this block and remove from blockTable_
                                Object o = currentActualBlock_.get(nameToUse);
                                currentActualBlock_.remove(nameToUse);
                                if (o instanceof Hashtable)
                                    {
                                    String name = (String) ((Hashtable) o).
                                        get(Config.getBlockNameAttribute());
                                    blockTable_.remove(name);
                                    }
                                else if (o instanceof Vector)
                                    {
                                    Vector v = (Vector) o;
                                    for (int i = 0; i < v.size(); ++i)
                                        {
                                        String name = (String) ((Hashtable) v.elementAt(i)).
                                            get(Config.getBlockNameAttribute());
                                        blockTable_.remove(name);
                                        }
                                    }
                                }
                            // Only trigger attributes can change which other attributes are shown,
                            // so only they rebuild the panels.
                            if (isTrigger)
                                {
                                redoDependentAttributes();
                                }
                            try
                                {
                                reevaluateNavigatorNodes();
                                }
                            catch (ConfiguratorException ce)
                                {
                                // A required child that could not be created reverts the box.
                                // Changing the box fires this listener again, which reverses the
                                // change just made.
                                jcb.setSelected(!jcb.isSelected());
                                }
                            if (newNode != null)
                                {
                                navigator_.selectNode(newNode);
                                }
                            }
                        });
                    jcb.addFocusListener(new FocusAdapter()
                        {
                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(jcb);
                            }
                        });
                    return jcb;
                    }
                String strValue = (String) currentValue;
                // Enum values come from the rule's "value"; a single value is wrapped in a Vector.
                // An editable combo also accepts typed text.
                if (type.equals("enum"))
                    {
                    Object values = rule.get("value");
                    if (!(values instanceof Vector))
                        {
                        Vector v = new Vector();
                        v.addElement(values);
                        values = v;
                        }
                    final JComboBox jcb = new JComboBox((Vector) values);
                    String editable = (String) rule.get("editable");
                    if (editable != null && editable.equalsIgnoreCase("on"))
                        {
                        jcb.setEditable(true);
                        }
                    if (strValue != null && strValue.length() > 0)
                        {
                        jcb.setSelectedItem(strValue);
                        }
                    jcb.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            String selectedItem = (String) jcb.getSelectedItem();
                            String currentVal = (String) currentActualBlock_.getHashtable().
                                get(nameToUse);
                            if (!selectedItem.equals(currentVal))
                                {
                                putIntoCurrentActualBlock(nameToUse, selectedItem);
                                }
                            // A trigger change refreshes defaults, panels and tree in that order,
                            // but not while the rebuild itself is setting items.
                            if (isTrigger && (!reevaluating_))
                                {
                                insertDefaults();
                                redoDependentAttributes();
                                reevaluateNavigatorNodes();
                                }
                            }
                        });
                    jcb.addFocusListener(new FocusAdapter()
                        {
                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(jcb);
                            }
                        });
                    return jcb;
                    }
                // A missing or empty value shows OFF, and so does any value other than "ON" in any
                // case. Every selection is written, even when it is unchanged.
                if (type.equals("boolean"))
                    {
                    final JComboBox jcb = new JComboBox(new String []{"ON", "OFF"});
                    if (strValue == null || strValue.length() <= 0)
                        {
                        jcb.setSelectedIndex(1);
                        }
                    else
                        {
                        if (strValue.equalsIgnoreCase("ON"))
                            {
                            jcb.setSelectedIndex(0);
                            }
                        else
                            {
                            jcb.setSelectedIndex(1);
                            }
                        }
                    jcb.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            Object o = jcb.getSelectedItem();
                            if (o != null)
                                {
                                putIntoCurrentActualBlock(nameToUse, o);
                                }
                            }
                        });
                    jcb.addFocusListener(new FocusAdapter()
                        {
                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(jcb);
                            }
                        });
                    return jcb;
                    }
                if (type.equals("string"))
                    {
                    final JTextField jtf = new JTextField((strValue == null ? "" : strValue));
                    jtf.setColumns(10);
                    class TextFieldProcessor implements ActionListener, FocusListener
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            process();
                            }

                        /**
                         * Runs on Enter and on focus loss: trims the text, writes it back to the
                         * field, restores a red border and stores the text.
                         */
                        public void process()
                            {
                            if (reportingError)
                                {
                                return;
                                }
                            String text = jtf.getText().trim();
                            jtf.setText(text);
                            if (oldBorder_ != null)
                                {
                                jtf.setBorder(oldBorder_);
                                oldBorder_ = null;
                                }
                            // Change value in hashtable
                            putIntoCurrentActualBlock(nameToUse, text);
                            }

                        public void focusLost(FocusEvent fe)
                            {
                            process();
                            }

                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(jtf);
                            }
                        }
                    TextFieldProcessor tfp = new TextFieldProcessor();
                    jtf.addActionListener(tfp);
                    jtf.addFocusListener(tfp);
                    return jtf;
                    }
                if (type.equals("int"))
                    {
                    final String minStr = (String) rule.get("min");
                    final String maxStr = (String) rule.get("max");
                    final NumericTextField ntf = new NumericTextField
                        (10, strValue == null ? "" : strValue, false);

                    class NumericTextFieldProcessor implements ActionListener, FocusListener
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            process();
                            }

                        /**
                         * Checks run in order: out of int range, then leftover characters, then
                         * min and max where given. Empty text passes and takes the rule's default.
                         * The stored value is the field text, not the parsed number, so "007" is
                         * kept as "007".
                         */
                        private void process()
                            {
                            if (reportingError)
                                {
                                return;
                                }
                            ParsePosition pp = new ParsePosition(0);
                            String text = ntf.getText().trim();
                            ntf.setText(text);
                            Number val = null;
                            String error = null;
                            try
                                {
                                val = nf_.parse(text, pp);
                                }
                            catch (Exception e)
                                {
                                }

                            // For example, "3000000000" parses as a long above Integer.MAX_VALUE
                            // and is reported as out of range before any other check.
                            if ((val != null) && ((val.longValue() < Integer.MIN_VALUE) ||
                                (val.longValue() > Integer.MAX_VALUE)))
                                {
                                error = "is out of range";
                                }
                            else if (pp.getIndex() != text.length())
                                {
                                // Leftover characters fail, e.g. "12abc" parses 12 with the
                                // position at 2 of 5; "abc" parses nothing with the position at 0
                                // of 3.
                                error = "must be an integer";
                                }
                            else if (val != null)
                                {
                                int intVal = val.intValue();
                                int min = SystemConfiguration.castInt(minStr);
                                int max = SystemConfiguration.castInt(maxStr);

                                if (minStr != null && intVal < min)
                                    {
                                    error = "must be greater than or equal to " + min;
                                    }
                                else if (maxStr != null && intVal > max)
                                    {
                                    error = "must be less than or equal to " + max;
                                    }
                                }
                            if (error == null)
                                {
                                if (oldBorder_ != null)
                                    {
                                    ntf.setBorder(oldBorder_);
                                    oldBorder_ = null;
                                    }
                                // Empty text takes the rule's default, or stays "" with no
                                // default.
                                if (val == null && text.length() == 0)
                                    {
                                    text = (String) rule.get("default");
                                    if (text == null)
                                        {
                                        text = "";
                                        }
                                    try
                                        {
                                        val = nf_.parse(text);
                                        }
                                    catch (Exception e)
                                        {
                                        }
                                    ntf.setText(text);
                                    }
                                // A non-empty default that does not parse restores the value
                                // already stored instead of writing the default.
                                if (val == null && text.length() != 0)
                                    {
                                    // Set text area to its unchanged value
                                    ntf.setText((String) currentActualBlock_.get(nameToUse));
                                    }
                                else
                                    {
                                    // Change value in hashtable
                                    putIntoCurrentActualBlock(nameToUse, ntf.getText());
                                    }
                                if (oldBorder_ != null)
                                    {
                                    ntf.setBorder(oldBorder_);
                                    oldBorder_ = null;
                                    }
                                return;
                                }
                            // Error path: reportingError blocks every processor, and the dialog is
                            // deferred until the current event has finished. After the dialog the
                            // field is refocused, its text selected and its border set red, and
                            // the flag is cleared.
                            final String finalError = StringManip.createTitle(nameToUse, false) + " " + error;
                            reportingError = true;
                            ntf.requestFocus();
                            SwingUtilities.invokeLater(new Runnable()
                                {
                                public void run()
                                    {
                                    ntf.setSelectionStart(0);
                                    ntf.setSelectionEnd(999999);
                                    JOptionPane.showMessageDialog(frame_, finalError,
                                        "Illegal Number", JOptionPane.ERROR_MESSAGE);
                                    ntf.requestFocus();
                                    if (oldBorder_ == null)
                                        {
                                        oldBorder_ = ntf.getBorder();
                                        ntf.setBorder(redBorder_);
                                        }
                                    reportingError = false;
                                    }
                                });
                            }

                        public void focusLost(FocusEvent fe)
                            {
                            process();
                            }

                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(ntf);
                            }
                        }
                    NumericTextFieldProcessor ntfp = new NumericTextFieldProcessor();
                    ntf.addActionListener(ntfp);
                    ntf.addFocusListener(ntfp);
                    return ntf;
                    }
                if (type.equals("address"))
                    {
                    final Address address = new Address(strValue);
                    address.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            putIntoCurrentActualBlock(nameToUse, address.getValue());
                            }
                        });
                    address.addFocusListener(new FocusListener()
                        {
                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(address);
                            }
                        public void focusLost(FocusEvent fe)
                            {
                            // Focus loss clears the address border to null rather than putting
                            // oldBorder_ back.
                            address.setBorder(null);
                            }
                        });
                    return address;
                    }
                // URL text is stored on Enter and on focus loss, with no check here.
                if (type.equals("url"))
                    {
                    final URLTextField utf = new URLTextField(strValue == null ? "" : strValue);
                    utf.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            putIntoCurrentActualBlock(nameToUse, utf.getText());
                            }
                        });
                    utf.addFocusListener(new FocusListener()
                        {
                        public void focusLost(FocusEvent fe)
                            {
                            putIntoCurrentActualBlock(nameToUse, utf.getText());
                            if (oldBorder_ != null)
                                {
                                utf.setBorder(oldBorder_);
                                oldBorder_ = null;
                                }
                            }

                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(utf);
                            }
                        });
                    return utf;
                    }
                if (type.equals("time"))
                    {
                    final TimeField tf = new TimeField(strValue == null ? "" : strValue);
                    // When the block holds no time yet, the TimeField's starting text is stored at
                    // once, which also sets dirty_.
                    if ((currentActualBlock_.getHashtable() != null) &&
                        (strValue == null || strValue.length() == 0))
                        {
                        putIntoCurrentActualBlock(nameToUse, tf.getText());
                        }
                    tf.addFocusListener(new FocusListener()
                        {
                        public void focusLost(FocusEvent fe)
                            {
                            putIntoCurrentActualBlock(nameToUse, tf.getText());
                            if (oldBorder_ != null)
                                {
                                tf.setBorder(oldBorder_);
                                oldBorder_ = null;
                                }
                            }
                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(tf);
                            }
                        });
                    return tf;
                    }
                if (type.equals("timezone"))
                    {
                    final JTextField jtf = new JTextField((strValue == null ? "" : strValue));
                    jtf.setColumns(10);
                    class TimezoneFieldProcessor implements ActionListener, FocusListener
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            process();
                            }

                        private void process()
                            {
                            if (reportingError)
                                {
                                return;
                                }
                            String text = jtf.getText().trim();
                            jtf.setText(text);
                            String error = null;
                            try
                                {
                                // The exception message from validateTimeZone becomes the error
                                // text shown to the user.
                                SystemConfigurationRules.validateTimeZone(text);
                                }
                            catch (Exception e)
                                {
                                error = e.getMessage();
                                }
                            if (error == null)
                                {
                                if (oldBorder_ != null)
                                    {
                                    jtf.setBorder(oldBorder_);
                                    oldBorder_ = null;
                                    }
                                // Change value in hashtable
                                putIntoCurrentActualBlock(nameToUse, jtf.getText());
                                if (oldBorder_ != null)
                                    {
                                    jtf.setBorder(oldBorder_);
                                    oldBorder_ = null;
                                    }
                                return;
                                }
                            final String finalError = StringManip.createTitle(nameToUse, false) + ' ' + error;
                            reportingError = true;
                            jtf.requestFocus();
                            SwingUtilities.invokeLater(new Runnable()
                                {
                                public void run()
                                    {
                                    jtf.setSelectionStart(0);
                                    jtf.setSelectionEnd(999999);
                                    JOptionPane.showMessageDialog(frame_, finalError,
                                        "Illegal timezone", JOptionPane.ERROR_MESSAGE);
                                    jtf.requestFocus();
                                    if (oldBorder_ == null)
                                        {
                                        oldBorder_ = jtf.getBorder();
                                        jtf.setBorder(redBorder_);
                                        }
                                    reportingError = false;
                                    }
                                });
                            }

                        public void focusLost(FocusEvent fe)
                            {
                            process();
                            }

                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(jtf);
                            }
                        }
                    TimezoneFieldProcessor fp = new TimezoneFieldProcessor();
                    jtf.addActionListener(fp);
                    jtf.addFocusListener(fp);
                    return jtf;
                    }
                if (type.equals("pattern"))
                    {
                    final JTextField jtf = new JTextField((strValue == null ? "" : strValue));
                    jtf.setColumns(10);
                    final String pattern = (String) rule.get("value");
                    // The pattern from the rule's "value" is compiled once per editor,
                    // case-insensitively. matches() requires the whole trimmed text to match, e.g.
                    // "[a-z]+" accepts "ABC" but not "" or "AB1".
                    final Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher("");
                    class PatternFieldProcessor implements ActionListener, FocusListener
                        {
                        public void actionPerformed(ActionEvent ae)
                            {
                            process();
                            }

                        private void process()
                            {
                            if (reportingError)
                                {
                                return;
                                }
                            String text = jtf.getText().trim();
                            jtf.setText(text);
                            String error = null;
                            if (!matcher.reset(text).matches())
                                {
                                error = "Text does not match pattern: " + pattern;
                                }
                            if (error == null)
                                {
                                if (oldBorder_ != null)
                                    {
                                    jtf.setBorder(oldBorder_);
                                    oldBorder_ = null;
                                    }
                                // Change value in hashtable
                                putIntoCurrentActualBlock(nameToUse, jtf.getText());
                                if (oldBorder_ != null)
                                    {
                                    jtf.setBorder(oldBorder_);
                                    oldBorder_ = null;
                                    }
                                return;
                                }
                            final String finalError = StringManip.createTitle(nameToUse, false) + ' ' + error;
                            reportingError = true;
                            jtf.requestFocus();
                            SwingUtilities.invokeLater(new Runnable()
                                {
                                public void run()
                                    {
                                    jtf.setSelectionStart(0);
                                    jtf.setSelectionEnd(999999);
                                    JOptionPane.showMessageDialog(frame_, finalError,
                                        "Illegal pattern", JOptionPane.ERROR_MESSAGE);
                                    jtf.requestFocus();
                                    if (oldBorder_ == null)
                                        {
                                        oldBorder_ = jtf.getBorder();
                                        jtf.setBorder(redBorder_);
                                        }
                                    reportingError = false;
                                    }
                                });
                            }

                        public void focusLost(FocusEvent fe)
                            {
                            process();
                            }

                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(jtf);
                            }
                        }
                    PatternFieldProcessor fp = new PatternFieldProcessor();
                    jtf.addActionListener(fp);
                    jtf.addFocusListener(fp);
                    return jtf;
                    }
                // Any other type gets a plain text field that stores the trimmed text with no
                // check.
                final JTextField jtf = new JTextField((strValue == null ? "" : strValue));
                jtf.setColumns(10);
                class DefaultFieldProcessor implements ActionListener, FocusListener
                    {
                    public void actionPerformed(ActionEvent ae)
                        {
                        process();
                        }

                    private void process()
                        {
                        if (reportingError)
                            {
                            return;
                            }
                        String text = jtf.getText().trim();
                        jtf.setText(text);
                        // Change value in hashtable
                        putIntoCurrentActualBlock(nameToUse, jtf.getText());
                        if (oldBorder_ != null)
                            {
                            jtf.setBorder(oldBorder_);
                            oldBorder_ = null;
                            }
                        }

                    public void focusLost(FocusEvent fe)
                        {
                        process();
                        }

                    public void focusGained(FocusEvent fe)
                        {
                        BlockHandler.this.makeVisible(jtf);
                        }
                    }
                DefaultFieldProcessor fp = new DefaultFieldProcessor();
                jtf.addActionListener(fp);
                jtf.addFocusListener(fp);
                return jtf;
                }

            /**
             * Registers with the index and remembers the listener so reevaluateDependentAttributes
             * can remove it.
             */
            private void addIndexListener(ReferenceIndexListener ril)
                {
                indexListeners_.addElement(ril);
                referenceIndex_.addReferenceIndexListener(ril);
                }

            /**
             * The rule's "reference" entry is itself a rule table, and its "#blockname" in lower
             * case names the block type offered. More than one instance gives a ReferenceSelector,
             * and one gives a combo box. Both store the referenced tables themselves, looked up in
             * blockTable_ by name.
             */
            private JComponent createReferenceSelector(final String attribName,
                int numInstances)
                {
                Hashtable rule = (Hashtable) configRules_.get(attribName.toUpperCase());
                String name = (String) rule.get("name");
                final String nameToUse = (name == null) ? attribName : name.toLowerCase();

                final String reference = (((String) ((Hashtable) rule.get("reference")).
                    get("#blockname")).toLowerCase());
                referenceIndex_.registerAttribute(reference);
                if (numInstances > 1)
                    {
                    final ReferenceSelector rs = new ReferenceSelector(attribName);
                    rs.addReferenceSelectorListener(new ReferenceSelectorListener()
                        {
                        public void selectionChanged(ReferenceSelectorEvent rse)
                            {
                            // Nothing selected removes the attribute. One name stores that table
                            // directly and several store a Vector of tables.
                            Vector v = rs.getValue();
                            if (v == null || v.size() == 0)
                                {
                                currentActualBlock_.remove(nameToUse);
                                return;
                                }
                            int size = v.size();
                            if (size == 1)
                                {
                                putIntoCurrentActualBlock(nameToUse, blockTable_.get(v.elementAt(0)));
                                }
                            else
                                {
                                Vector newValue = new Vector();
                                for (int i = 0; i < size; ++i)
                                    {
                                    newValue.addElement(blockTable_.get(v.elementAt(i)));
                                    }
                                putIntoCurrentActualBlock(nameToUse, newValue);
                                }
                            setupAttributeRefCache();
                            }
                        });
                    rs.addFocusListener(new FocusListener()
                        {
                        public void focusGained(FocusEvent fe)
                            {
                            BlockHandler.this.makeVisible(rs);
                            }
                        public void focusLost(FocusEvent fe)
                            {
                            rs.setBorder(null);
                            }
                        });
                    addIndexListener(new ReferenceIndexListener()
                        {
                        public void indexChanged(ReferenceIndexEvent rie)
                            {
                            Vector refs = referenceIndex_.getReferences(reference);
                            rs.reload(refs, rie.isBuildingReference());

                            // A building pass only reloads the choices. Otherwise each instance is
                            // checked in turn: a rename swaps in the renamed table, and other
                            // changes drop references to blocks the index no longer lists.
                            if (rie.isBuildingReference())
                                {
                                return;
                                }
                            Hashtable oldCurrentHash = currentActualBlock_.getHashtable();
                            for (int i = 0; i < actualBlocks_.size(); ++i)
                                {
                                Vector currentVals = null;

                                currentActualBlock_.setHashtable((Hashtable)
                                    actualBlocks_.elementAt(i));
                                Hashtable ht = currentActualBlock_.getHashtable();
                                if (ht != null)
                                    {
                                    Object o = ht.get(nameToUse);
                                    if (o instanceof Vector)
                                        {
                                        currentVals = (Vector) o;
                                        }
                                    else if (o instanceof Hashtable)
                                        {
                                        currentVals = new Vector();
                                        currentVals.addElement(o);
                                        }
                                    }

                                if (currentVals != null)
                                    {
                                    if (rie.isRenaming())
                                        {
                                        // Need to rename both in currentVals vector
                                        // and in the block itself
                                        boolean found = false;
                                        for (int j = 0; j < currentVals.size(); ++j)
                                            {
                                            Hashtable blockNameHash = (Hashtable) currentVals.
                                                elementAt(j);
                                            if (Config.this.castHashtable(blockNameHash).
                                                equals(rie.getOldName()))
                                                {
                                                currentVals.setElementAt(blockTable_.get(rie.
                                                    getNewName()), j);
                                                found = true;
                                                break;
                                                }
                                            }
                                        if (found)
                                            {
                                            if (currentVals.size() == 1)
                                                {
                                                putIntoCurrentActualBlock(nameToUse, currentVals.
                                                    elementAt(0));
                                                }
                                            else
                                                {
                                                putIntoCurrentActualBlock(nameToUse, currentVals);
                                                }
                                            }
                                        }
                                    else    // update but not rename
                                        {
                                        // Need to remove references from currentVals only if
                                        // they no longer exist in refs
                                        Vector toRemove = new Vector();
                                        for (int j = 0; j < currentVals.size(); ++j)
                                            {
                                            if (!refs.contains(
                                                ((Hashtable) currentVals.elementAt(j)).
                                                get(Config.getBlockNameAttribute())))
                                                {
                                                toRemove.addElement(currentVals.elementAt(j));
                                                }
                                            }
                                        for (int j = 0; j < toRemove.size(); ++j)
                                            {
                                            currentVals.remove(toRemove.elementAt(j));
                                            }
                                        // When every reference is gone, "" is stored instead of
                                        // removing the key.
                                        if (currentVals.size() == 0)
                                            {
                                            putIntoCurrentActualBlock(nameToUse, "");
                                            }
                                        else if (currentVals.size() == 1)
                                            {
                                            putIntoCurrentActualBlock(nameToUse, currentVals.
                                                elementAt(0));
                                            }
                                        else
                                            {
                                            putIntoCurrentActualBlock(nameToUse, currentVals);
                                            }
                                        }
                                    }
                                }
                            // The table that was current before the loop is restored, because the
                            // loop moved currentActualBlock_ through every instance.
                            currentActualBlock_.setHashtable(oldCurrentHash);
                            Config.this.setupAttributeRefCache();
                            }
                        });

                    Hashtable ht = currentActualBlock_.getHashtable();
                    if (ht != null)
                        {
                        Object o = ht.get(nameToUse);
                        Vector vec = new Vector();
                        if (o instanceof Hashtable)
                            {
                            vec.addElement(Config.this.castHashtable(o));
                            }
                        else if (o instanceof Vector)
                            {
                            Vector blockVec = (Vector) o;
                            for (int i = 0; i < blockVec.size(); ++i)
                                {
                                vec.addElement(Config.this.castHashtable(blockVec.elementAt(i)));
                                }
                            }
                        rs.setValue(vec);
                        }
                    return rs;
                    }

                // A single reference is picked from a combo of block names kept in step with the
                // reference index; a non-required attribute also offers "".
                final JComboBox jcb = new JComboBox();

                final boolean req = (((String) rule.get("required")).equalsIgnoreCase("ON"));
                addIndexListener(new ReferenceIndexListener()
                    {
                    public void indexChanged(ReferenceIndexEvent rie)
                        {
                        DefaultComboBoxModel dcbm = (DefaultComboBoxModel) jcb.getModel();
                        Vector v = referenceIndex_.getReferences(reference);
                        if (!req && dcbm.getIndexOf("") < 0)
                            {
                            dcbm.addElement("");
                            }
                        for (int i = 0; i < v.size(); ++i)
                            {
                            if (dcbm.getIndexOf(v.elementAt(i)) == -1)
                                {
                                dcbm.addElement(v.elementAt(i));
                                }
                            }
                        // A building pass only adds names. A live change also removes vanished
                        // names and fixes each instance's stored reference.
                        if (rie.isBuildingReference())
                            {
                            return;
                            }
                        Vector toRemove = new Vector();
                        for (int i = 0; i < dcbm.getSize(); ++i)
                            {
                            String str = (String) dcbm.getElementAt(i);
                            if (str.length() == 0 || v.contains(str))
                                {
                                continue;
                                }
                            toRemove.addElement(str);
                            }
                        for (int i = 0; i < toRemove.size(); ++i)
                            {
                            dcbm.removeElement(toRemove.elementAt(i));
                            }

                        Hashtable oldCurrentHash = currentActualBlock_.getHashtable();
                        for (int i = 0; i < actualBlocks_.size(); ++i)
                            {
                            String currentVal = null;
                            currentActualBlock_.setHashtable((Hashtable)
                                actualBlocks_.elementAt(i));
                            Hashtable ht = currentActualBlock_.getHashtable();
                            if (ht != null)
                                {
                                currentVal = Config.this.castHashtable(ht.get(nameToUse));
                                }
                            // A renamed target takes the renamed table, and a value no longer
                            // offered becomes "".
                            if (rie.isRenaming() && currentVal != null &&
                                currentVal.equals(rie.getOldName()))
                                {
                                putIntoCurrentActualBlock(nameToUse,
                                    blockTable_.get(rie.getNewName()));
                                }
                            else if (currentVal != null && dcbm.getIndexOf(currentVal) < 0)
                                {
                                putIntoCurrentActualBlock(nameToUse, "");
                                }
                            }
                        currentActualBlock_.setHashtable(oldCurrentHash);
                        Config.this.setupAttributeRefCache();
                        }
                    });

                jcb.addActionListener(new ActionListener()
                    {
                    public void actionPerformed(ActionEvent ae)
                        {
                        String selectedItem = (String) jcb.getSelectedItem();
                        if (selectedItem == null)
                            {
                            return;
                            }
                        String currentVal = null;
                        Hashtable ht = currentActualBlock_.getHashtable();
                        if (ht != null)
                            {
                            currentVal = Config.this.castHashtable(ht.get(nameToUse));
                            }
                        // Nothing is written when the current value is absent and "" is chosen, or
                        // when the choice equals the current value.
                        if (currentVal == null)
                            {
                            if (selectedItem == null || selectedItem.length() == 0)
                                {
                                return;
                                }
                            }
                        else if (selectedItem.equals(currentVal))
                            {
                            return;
                            }

                        // A name not in blockTable_, such as "", stores "" rather than a table.
                        Object ref = blockTable_.get(selectedItem);
                        putIntoCurrentActualBlock(nameToUse, (ref == null) ? "" : ref);
                        Config.this.setupAttributeRefCache();
                        }
                    });
                jcb.addFocusListener(new FocusAdapter()
                    {
                    public void focusGained(FocusEvent fe)
                        {
                        BlockHandler.this.makeVisible(jcb);
                        }
                    });
                Object o = currentActualBlock_.get(nameToUse);
                if (o != null)
                    {
                    jcb.setSelectedItem(Config.this.castHashtable(o));
                    }
                return jcb;
                }
            }

        /**
         * When no instance exists yet, addBlock creates one, possibly prompting for a name, before
         * the value is stored.
         */
        private void putIntoCurrentActualBlock(String attribName, Object o)
            {
            if (currentActualBlock_.getHashtable() == null)
                {
                addBlock(); // will set currentActualBlock_ to new block
                }
            currentActualBlock_.put(attribName, o);
            }

        /**
         * Scrolls the parent so comp and 5 pixels below it are visible. For example, a component
         * at (10,40) sized 100x20 gives the rectangle (10,40,100,25).
         */
        private void makeVisible(JComponent comp)
            {
            JComponent parent = (JComponent) comp.getParent();
            if (parent == null)
                {
                return;
                }
            Dimension d = comp.getSize();
            parent.scrollRectToVisible(
                new Rectangle(comp.getX(), comp.getY(), d.width, d.height + 5));
            }

        /**
         * Runs on the parent handler with the parent's table current. The child handler is linked
         * to the existing value, the named table is added, and the one-or-many result is stored
         * back. The new block's own required children are then created.
         */
        void makeNewBlock(BlockHandler blockHandler, String name)
            {
            String attrib = blockHandler.getBlockRuleName();
            Object o = currentActualBlock_.get(attrib);
            Hashtable table = currentActualBlock_.getHashtable();
            blockHandler.setLinkage(o, table);
            blockHandler.addBlock(name);
            // For example, one existing instance T1 becomes [T1, T2]; the parent table has not
            // changed, so getLinkage keeps the list and returns the Vector.
            Object newTableOrTables = blockHandler.getLinkage(table);
            if (newTableOrTables == null)
                {
                throw new ConfiguratorException();
                }
            putIntoCurrentActualBlock(attrib, newTableOrTables);
            initializeBlocks(Config.this.blockTable_.get(name),
                attrib, table, blockHandler);
            }

        /**
         * Runs the inherited checkBlockRules for each governing rule on the current table, with
         * configError silenced. Each required block attribute still missing then gets the ""
         * placeholder. initializeBlocks later replaces that placeholder with a real child, and
         * processAttribute skips it on save.
         */
        void insertDefaults()
            {
            insertingDefaults_ = true;
            if (governingRules_ != null)
                {
                for (int i = 0; i < governingRules_.length; ++i)
                    {
                    Config.this.checkBlockRules(currentActualBlock_.getHashtable(),
                        governingRules_[i]);
                    }

                for (int i = 0; i < governingRules_.length; ++i)
                    {
                    String attribName = ((String) governingRules_[i].
                        get(Config.getBlockNameAttribute())).toLowerCase();
                    if (governingRules_[i].get(Config.getTypeAttribute()).equals("block"))
                        {
                        Hashtable ht = currentActualBlock_.getHashtable();
                        if ((!ht.containsKey(attribName)) &&
                            (((String) governingRules_[i].
                            get("required")).equalsIgnoreCase("ON")))
                            {
                            ht.put(attribName, "");
                            }
                        }
                    }
                }
            insertingDefaults_ = false;
            }
        }
    }
