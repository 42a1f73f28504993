package com.dalnelin.config;

import java.io.InputStream;

/**
 * A product's configuration rules. Each product subclasses it, and the rules are read from the
 * resource named after the subclass, e.g. AppiaConfigurationData.ini beside
 * AppiaConfigurationData. They are written in the .ini format of the configuration files.
 */
public class SystemConfigurationData
    {
    InputStream getRules()
        {
        return getClass().getResourceAsStream(getClass().getSimpleName() + ".ini");
        }
    }
