/*
 * Shows help for a component clicked while in help mode. Components register a rule table, and
 * doHelp walks up from the clicked component to the nearest registered ancestor. Navigator trees
 * and ThumbNails supply a rule name directly. Block rules open their help page by name, while
 * other rules show their description text. doHelp always toggles help mode off through Config
 * before returning.
 */
package com.dalnelin.configurator;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.JTree;

class ContextSensitiveHelp {

    /**
     * block_ chooses between showing the named block's help page and showing description_ as
     * inline text.
     */
    private static class NameAndDescription {
		private String name_;
		private String description_;
		private boolean block_;
		
		NameAndDescription(String name,
                               String  description,
			       String deprecated,
                               boolean block) {
    		    name_ =name;
		    description_ =description;
		    // A non-empty deprecation note is appended to the description as a red HTML table, so
		    // the text is meant for HTML display.
		    if(deprecated !=null && deprecated.length() >0) {
		        description_ +=
			    "<table><tr><td valign=\"top\"><font color=\"#FF0000\"><nobr><b>DEPRECATED:</b></nobr></font></td><td><font color=\"#FF0000\">" +
			    deprecated + "</font></td></tr></table>";
		    }
        	    block_ =block;
		}
    }
    
    private Hashtable componentToRule_;
    private Config config_;
    
    ContextSensitiveHelp(Config config){
        componentToRule_ = new Hashtable();
        config_ = config;
    }

    void register(Component comp, Hashtable rule) {
		componentToRule_.put(comp, rule);
    }

    void deregister(Component comp) {
		componentToRule_.remove(comp);
    }

    private NameAndDescription getNameAndDescription(Component comp) {
		// The first registered component found, starting at comp and moving outward through its
		// parents, supplies the help. The result is null if no ancestor is registered.
		while(comp != null) {
			Hashtable rule = (Hashtable)componentToRule_.get(comp);
			if(rule != null) {
				return new NameAndDescription(
							(String)rule.get(Config.getBlockNameAttribute()),
							(String)rule.get("description"),
							(String)rule.get("deprecated"),
							rule.get("type").equals("block"));
			}
			comp = comp.getParent();
		}
		return null;
    }

	void doHelp(Component comp, int x, int y) {
		Window w = getTopLevelWindow(comp); //  used as the parent of the help dialog
		// The wait cursor goes on the top-level window that also becomes the parent of the help
		// dialog.
		w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try { 
			if(comp instanceof JTree) {
				// A JTree reaching this method is expected to be a Navigator, which maps the click
				// point to a rule name.
				String blockName = ((Navigator)comp).getRuleNameForPoint(x, y);
				Config.showHelp(w, true, blockName, blockName);
				return;
			}
			if(comp instanceof ThumbNail) {
				String blockName = ((ThumbNail)comp).getRuleName();
				Config.showHelp(w, true, blockName, blockName);
				return;
			}
			NameAndDescription nameAndDescription = getNameAndDescription(comp);
			if(nameAndDescription != null) {
			    if(nameAndDescription.block_)
				Config.showHelp(w, true, nameAndDescription.name_, nameAndDescription.name_);
			    else
				Config.showHelp(w, false, nameAndDescription.name_, nameAndDescription.description_);
			    return;
			}
		}
		finally {
                    // The finally block runs on every path, including the early returns and the
                    // case where nothing is registered, so help mode is always toggled afterwards.
                    config_.toggleHelpMode(w);
                }
	}
        
	private Window getTopLevelWindow(Component c) {
            // comp must sit inside a Window; otherwise the loop reaches a null parent.
            while (!(c instanceof Window)) {
                c = c.getParent();
            }
            return (Window)c;
	}
}
