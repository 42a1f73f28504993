/*
 * Starts the configurator for a product given by name. main loads a ClassLoader that was
 * serialized and gzip-compressed into the bytes returned by AppiaClassLoader.getData(), then calls
 * _main reflectively so the class runs under that loader. _main checks the arguments and sets the
 * system look and feel before building a Configurator. slave builds one with an owner window. The
 * constructor finds the product's configuration data class, instantiates it and hands it to a new
 * Config.
 */
package com.dalnelin.configurator;

import com.dalnelin.appia.license.AppiaClassLoader;
import com.dalnelin.config.SystemConfigurationData;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.UIManager;

public class Configurator {

    /**
     * Resolves the data class by convention, e.g. product "Appia" tries
     * com.dalnelin.appia.config.AppiaConfigurationData, then
     * com.dalnelin.appia.AppiaConfigurationData. Any failure prints a message and returns without
     * opening a window.
     */
    public Configurator(String product, String fileName, Window owner, boolean slaveMode) {
	Class configDataClass;
	// Only the package part is lowercased; the class name keeps product exactly as given, so
	// "appia" looks for appiaConfigurationData.
	String packageName = product.toLowerCase();
	try {
	    // Try com.dalnelin.<product>.config.<Product>ConfigurationData
	    String className = "com.dalnelin." + packageName
				    + ".config." + product + "ConfigurationData";
	    configDataClass = Class.forName(className);
	} catch (ClassNotFoundException cnfe) {
	    try {
		// Try com.dalnelin.<product>.<Product>ConfigurationData
		String className = "com.dalnelin." + packageName
					+ "." + product + "ConfigurationData";
		configDataClass = Class.forName(className);
	    } catch (ClassNotFoundException cnfe2) {
		System.err.println("Cannot Find Configuration Data For " + product);
		return;
	    } catch (Exception e2) {
		e2.printStackTrace();
		return;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return;
	}

	SystemConfigurationData configData;
	try {
	    // The class needs an accessible no-argument constructor. A class that is not a
	    // SystemConfigurationData fails the cast and also lands in the catch below.
	    configData = (SystemConfigurationData)configDataClass.newInstance();
	} catch (Exception e) {
	    System.err.println("Cannot Instantiate Configuration Data For " + product);
	    return;
	}

		new Config(product, configData, fileName, owner, slaveMode, false);
    }

	public static void main(String[] args) {
		try {
            ByteArrayInputStream bin = new ByteArrayInputStream(AppiaClassLoader.getData());
            GZIPInputStream gin = new GZIPInputStream(bin);
            ObjectInputStream ois = new ObjectInputStream(gin);
            ClassLoader loader = (ClassLoader)ois.readObject();
            ois.close();

            Class clazz = loader.loadClass("com.dalnelin.configurator.Configurator");
            // Because _main is static, the clazz argument passed as receiver is ignored by invoke.
            clazz.getMethod("_main", new Class[] {String[].class}).invoke(clazz, new Object[] {args});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    public static void _main(String [] args) {
        // The arguments must be a product name and optionally a file name; any other count exits
        // with status -1.
        if (args.length == 0 || args.length > 2) {
            System.err.println("Usage: Configurator <product> [file name]");
            System.exit(-1);
        }

		// If the system look and feel cannot be set, the default one is kept silently.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		new Configurator(args[0], (args.length == 1)? null:args[1], null, false);
    }

    public static void slave(String[] args, Window owner) {
		// args must hold at least two entries, with args[1] as the file name, and slave mode
		// changes the File menu to Save and exit.
		new Configurator(args[0], args[1], owner, true);
    }
}
