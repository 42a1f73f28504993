package com.dalnelin.configurator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.dalnelin.appia.config.AppiaConfigurationData;

/**
 * Test helper: starts the editor and drives its windows from the test thread, as a user would.
 * Actions that may open a modal dialog are queued on the event thread, and the dialog is then
 * found and answered from here.
 */
class Gui
    {
    static final long TIMEOUT = 15000;

    /** Builds the editor on the event thread, as Configurator does, and waits for it. */
    static Config open(String fileName, boolean slaveMode)
        {
        AtomicReference<Config> config = new AtomicReference<Config>();
        later(() -> config.set(new Config("Appia", new AppiaConfigurationData(), fileName, null,
            slaveMode, false)));
        waitFor(() -> config.get() != null && config.get().getFrame() != null
            && config.get().getFrame().isShowing());
        return config.get();
        }

    static void later(Runnable r)
        {
        SwingUtilities.invokeLater(r);
        }

    static void now(Runnable r)
        {
        try
            {
            SwingUtilities.invokeAndWait(r);
            }
        catch (Exception e)
            {
            throw new RuntimeException(e);
            }
        }

    static <T> T get(Callable<T> c)
        {
        AtomicReference<T> result = new AtomicReference<T>();
        now(() ->
            {
            try
                {
                result.set(c.call());
                }
            catch (Exception e)
                {
                throw new RuntimeException(e);
                }
            });
        return result.get();
        }

    static void waitFor(Callable<Boolean> condition)
        {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end)
            {
            try
                {
                if (Boolean.TRUE.equals(condition.call()))
                    {
                    return;
                    }
                Thread.sleep(50);
                }
            catch (Exception e)
                {
                }
            }
        StringBuilder titles = new StringBuilder();
        for (Window w : Window.getWindows())
            {
            if (w.isShowing())
                {
                titles.append(" '").append(title(w)).append("'");
                }
            }
        throw new AssertionError("Timed out waiting for a condition; showing:" + titles);
        }

    static String title(Window w)
        {
        return (w instanceof Frame) ? ((Frame) w).getTitle()
            : (w instanceof Dialog) ? ((Dialog) w).getTitle() : null;
        }

    /** Waits for a showing window with that title. */
    static Window window(String title)
        {
        AtomicReference<Window> found = new AtomicReference<Window>();
        waitFor(() ->
            {
            for (Window w : Window.getWindows())
                {
                String t = title(w);
                if (w.isShowing() && title.equals(t))
                    {
                    found.set(w);
                    return true;
                    }
                }
            return false;
            });
        return found.get();
        }

    static boolean showing(String title)
        {
        for (Window w : Window.getWindows())
            {
            String t = title(w);
            if (w.isShowing() && title.equals(t))
                {
                return true;
                }
            }
        return false;
        }

    /** The first component of the type below root whose button or label text equals text (any if null). */
    static <T extends Component> T find(Container root, Class<T> type, String text)
        {
        for (Component c : children(root))
            {
            if (type.isInstance(c) && (text == null || text.equals(text(c))))
                {
                return type.cast(c);
                }
            if (c instanceof Container)
                {
                T t = find((Container) c, type, text);
                if (t != null)
                    {
                    return t;
                    }
                }
            }
        return null;
        }

    private static Component[] children(Container c)
        {
        return (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : c.getComponents();
        }

    private static String text(Component c)
        {
        return (c instanceof AbstractButton) ? ((AbstractButton) c).getText()
            : (c instanceof JLabel) ? ((JLabel) c).getText() : null;
        }

    /** Clicks a button or menu item by its text; the click runs later on the event thread. */
    static void click(Container root, String text)
        {
        AbstractButton b = get(() -> find(root, AbstractButton.class, text));
        if (b == null)
            {
            throw new AssertionError("No button " + text);
            }
        later(() -> b.doClick());
        }

    /** Answers the showing dialog of that title with the button of that text. */
    static void answer(String title, String button)
        {
        Window w = window(title);
        // A user clicks only once the dialog holds the focus; clicked sooner, the field's focus-lost
        // would come after the dialog closed and validate the bad value again.
        waitFor(() -> get(() -> w.getFocusOwner() != null));
        click(w, button);
        waitFor(() -> !w.isShowing());
        }

    /** Picks the file in the showing file chooser dialog of that title and approves it. */
    static void choose(String title, File file)
        {
        Window w = window(title);
        JFileChooser fc = get(() -> find(w, JFileChooser.class, null));
        later(() ->
            {
            fc.setSelectedFile(file);
            fc.approveSelection();
            });
        waitFor(() -> !w.isShowing());
        }

    /** The navigator's labels, depth first from MAIN. */
    static List<String> labels(Config config)
        {
        return get(() -> Collections.list(root(config).depthFirstEnumeration()).stream()
            .map(Object::toString).toList());
        }

    /** Selects the navigator node with that label, as a click on it does. */
    static void select(Config config, String label)
        {
        now(() ->
            {
            for (Object o : Collections.list(root(config).depthFirstEnumeration()))
                {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
                if (node.toString().equals(label))
                    {
                    find(config.getFrame(), Navigator.class, null).setSelectionPath(
                        new TreePath(node.getPath()));
                    return;
                    }
                }
            throw new AssertionError("No node " + label);
            });
        }

    private static DefaultMutableTreeNode root(Config config)
        {
        return (DefaultMutableTreeNode) find(config.getFrame(), Navigator.class, null).getModel()
            .getRoot();
        }

    /** The editor placed right after the label with that text. */
    static <T extends Component> T editor(Container root, String label, Class<T> type)
        {
        return get(() ->
            {
            JLabel l = find(root, JLabel.class, label);
            if (l == null)
                {
                throw new AssertionError("No label " + label);
                }
            Container panel = l.getParent();
            return type.cast(panel.getComponent(Arrays.asList(panel.getComponents()).indexOf(l) + 1));
            });
        }

    /** Types the text and presses Enter; a dialog this opens is left showing. */
    static void enter(JTextField field, String text)
        {
        later(() ->
            {
            field.setText(text);
            field.postActionEvent();
            });
        now(() -> { });
        }

    /** What r prints on System.err, or on System.out when err is false. */
    static String printed(boolean err, Runnable r)
        {
        PrintStream old = err ? System.err : System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(out, true);
        if (err)
            {
            System.setErr(capture);
            }
        else
            {
            System.setOut(capture);
            }
        try
            {
            r.run();
            }
        finally
            {
            if (err)
                {
                System.setErr(old);
                }
            else
                {
                System.setOut(old);
                }
            }
        return out.toString();
        }

    static void disposeAll()
        {
        now(() ->
            {
            for (Window w : Window.getWindows())
                {
                w.dispose();
                }
            });
        }

    static File write(File dir, String name, String text) throws IOException
        {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
        }

    static String read(File f) throws IOException
        {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        }
    }
