package com.dalnelin.appia;

/**
 * The build version shown in the Configurator's title and written at the top of a saved file.
 */
public class Version
    {
    /**
     * Turns the first line of /version.txt into the text shown: the line without its surrounding
     * blanks, or "unknown" when the file is empty.
     */
    public static String convertVersion(String version)
        {
        if (version == null || version.trim().length() == 0)
            {
            return "unknown";
            }
        return version.trim();
        }
    }
