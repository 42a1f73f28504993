package com.dalnelin.configurator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and .ini files, whatever the case of the extension.
 */
class IniFileFilter extends FileFilter
    {
    public boolean accept(File f)
        {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".ini");
        }

    public String getDescription()
        {
        return "Configuration Files (*.ini)";
        }
    }
