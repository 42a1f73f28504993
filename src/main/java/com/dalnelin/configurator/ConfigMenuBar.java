/*
 * Builds the configurator's menu bar and turns menu choices into calls on the shared Config. The
 * constructor fills the File menu differently for slave and standalone use, and adds a help item
 * only if a JavaHelp broker could be created. Opening any menu requests focus for the bar, which
 * fires focusGained and then checkForErrors. If Config reports an error, checkForErrors closes the
 * menu again. Item actions are routed by comparing the event source against the item fields.
 */
package com.dalnelin.configurator;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The bar is both the menu listener and the focus listener for its menus, and the action listener
 * for every item except General Help.
 */
public class ConfigMenuBar extends JMenuBar
  implements ActionListener, MenuListener, FocusListener {

	private JMenu fileMenu = new JMenu();
	private JMenu viewMenu = new JMenu();
	private JMenu helpMenu = new JMenu();
	private JMenuItem newMenuItem = new JMenuItem ();
	private JMenuItem openMenuItem = new JMenuItem ();
	private JMenuItem saveMenuItem = new JMenuItem ();
	private JMenuItem saveAsMenuItem = new JMenuItem ();
	private JMenuItem exitMenuItem = new JMenuItem ();
	private JMenuItem saveAndExitMenuItem = new JMenuItem ();
	private JMenuItem sourceMenuItem = new JMenuItem ();
	private JMenuItem generalHelpMenuItem = new JMenuItem ();
	private JMenuItem aboutMenuItem = new JMenuItem ();
	private Config config_;
	/**
	 * hb_ stays null whenever any step of the help set lookup throws, and later code checks for
	 * null to decide whether the help item is added.
	 */
	private HelpSet hs_;
	private HelpBroker hb_ =null;
    
	ConfigMenuBar(Config config, boolean slaveMode) {    
		try {
			URL hsURL = HelpSet.findHelpSet(null, "configuratorjavahelp.hs");
			hs_ = new HelpSet(null, hsURL);       
			hb_ = hs_.createHelpBroker();
		}
		catch(Throwable t) {} // help is optional; the help menu item is omitted without it
		config_ = config;
		add(fileMenu);
		add(viewMenu);
		add(helpMenu);
		addFocusListener(this);
		fileMenu.addFocusListener(this);
		viewMenu.addFocusListener(this);
		helpMenu.addFocusListener(this);
		fileMenu.addMenuListener(this);
		viewMenu.addMenuListener(this);
		helpMenu.addMenuListener(this);
		
		fileMenu.setHorizontalTextPosition(SwingConstants.LEFT);
		fileMenu.setMargin(new Insets(0, 0, 0, 0));
		fileMenu.setMnemonic('F');
		fileMenu.setText("File");
		// In slave mode the File menu holds only Save and exit plus Exit, and otherwise New, Open,
		// Save and Save As plus Exit. Items that are not added still get configured below but
		// never appear.
		if(slaveMode) {
			fileMenu.add(saveAndExitMenuItem);
		}
		else {
			fileMenu.add(newMenuItem);
			fileMenu.add(openMenuItem);
			fileMenu.add(saveMenuItem);
			fileMenu.add(saveAsMenuItem);
		}
		fileMenu.add(exitMenuItem);
		newMenuItem.setMnemonic('N');
		newMenuItem.setText("New");;
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));
		// register actionlistener
		newMenuItem.addActionListener(this);
		openMenuItem.setMnemonic('O');
		openMenuItem.setText("Open ...");;
		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
		// register actionlistener
		openMenuItem.addActionListener(this);
		saveMenuItem.setMnemonic(KeyEvent.VK_S);
		saveMenuItem.setText("Save");
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
		saveMenuItem.addActionListener(this);
		saveAsMenuItem.setMnemonic(KeyEvent.VK_A);
		saveAsMenuItem.setText("Save As ...");
		saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, false));
		saveAsMenuItem.addActionListener(this);
		exitMenuItem.setMnemonic('x');
		exitMenuItem.setText("Exit");
		exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, false));
		exitMenuItem.addActionListener(this);
		saveAndExitMenuItem.setMnemonic('S');
		saveAndExitMenuItem.setText("Save and exit");
		// This shares Ctrl+S with Save, but only one of the two items is ever added to the menu,
		// so the shortcut is never claimed twice.
		saveAndExitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
		saveAndExitMenuItem.addActionListener(this);
		viewMenu.setMnemonic(KeyEvent.VK_V);
		viewMenu.setText("View");
		viewMenu.add(sourceMenuItem);
		sourceMenuItem.setMnemonic(KeyEvent.VK_S);
		sourceMenuItem.setText("Source");
		sourceMenuItem.addActionListener(this);
		helpMenu.setMnemonic('H');
		helpMenu.setText("Help");
		// The separator is added only together with the help item, so without help the Help menu
		// holds About alone.
		if(hb_ != null) {
			helpMenu.add(generalHelpMenuItem);
			helpMenu.add(new JSeparator());
		}
		helpMenu.add(aboutMenuItem);
		if(hb_ != null) {
			generalHelpMenuItem.setMnemonic('H');
			generalHelpMenuItem.setText("General Help ...");
			// This item is handled by JavaHelp's own listener rather than by actionPerformed.
			generalHelpMenuItem.addActionListener(new CSH.DisplayHelpFromSource(hb_));
		}
		aboutMenuItem.setMnemonic('A');
		aboutMenuItem.setText("About Configurator ...");
		aboutMenuItem.addActionListener(this);
	}

	/**
	* The menu bar or one of its menus has gained focus;
	* see if errors need checking
	*/
	public void focusGained(FocusEvent fe) {
		// After menuSelected calls requestFocus, the source here is usually the bar itself, so the
		// null branch only clears the selection path.
		Object source = fe.getSource();
		if(source instanceof JMenu) {
			checkForErrors((JMenu)source);
		}
		else {
			checkForErrors(null);
		}
	}

	public void focusLost(FocusEvent fe) {
	}

	/**
	 * This does nothing unless Config is currently reporting an error. When it is, any open menu
	 * is closed so the user cannot act while the error is pending.
	 */
	private void checkForErrors(final JMenu menu) {
                if(config_.getReportingError()) {
			if(menu !=null) {
				// Hiding the popup is queued so it runs after the menu's own handling of the
				// current event, which could otherwise show the popup again.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						menu.setPopupMenuVisible(false);
					}
				});
				menu.setSelected(false);
			}
			// Clearing the global selection path closes whatever menu is still open, even when no
			// JMenu was passed in.
			MenuSelectionManager.defaultManager().clearSelectedPath();
		}
	}

	/**
	 * Pulling focus to the bar makes focusGained run on every menu opening, which gives the error
	 * check a chance to cancel it.
	 */
	public void menuSelected(MenuEvent me) {
		requestFocus();
	}
        public void menuDeselected(MenuEvent me) {
	}
	public void menuCanceled(MenuEvent me) {
	}

    /**
     * Items are matched by identity against the fields. A source that matches none of them, such
     * as the General Help item, does nothing here.
     */
    public void actionPerformed(ActionEvent ae) {
    	JMenuItem jmi = (JMenuItem)ae.getSource();
    	if(jmi == exitMenuItem) {
    		config_.exit();
    	}
    	else if(jmi == newMenuItem) {
            config_.new_();
        }
    	else if(jmi == openMenuItem) {
            config_.open();
        }
    	else if(jmi == saveMenuItem) {
            config_.save(false);
        }
    	else if(jmi == saveAsMenuItem) {
            config_.save(true);
        }
    	else if (jmi == aboutMenuItem) {
            config_.about();
        }
    	else if (jmi == sourceMenuItem) {
            config_.view();
        }
    	else if (jmi == saveAndExitMenuItem) {
            config_.saveAndExit();
        }
    }
}
