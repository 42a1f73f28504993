package com.dalnelin.configurator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and .dat files, whatever the case of the extension.
 */
class DatFileFilter extends FileFilter
    {
    public boolean accept(File f)
        {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".dat");
        }

    public String getDescription()
        {
        return "Parameter Files (*.dat)";
        }
    }
