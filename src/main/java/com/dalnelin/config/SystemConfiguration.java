package com.dalnelin.config;

/**
 * Value conversions shared by the configuration classes.
 */
public class SystemConfiguration
    {
    /**
     * A missing or unparsable value counts as 0.
     */
    public static int castInt(Object obj)
        {
        try
            {
            return Integer.parseInt(((String) obj).trim());
            }
        catch (Exception e)
            {
            return 0;
            }
        }
    }
