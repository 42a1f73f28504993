package com.dalnelin.appia.config;

import com.dalnelin.config.SystemConfigurationData;

/**
 * The Appia product's configuration rules. SystemConfigurationData reads them from the resource
 * AppiaConfigurationData.ini beside this class.
 */
public class AppiaConfigurationData extends SystemConfigurationData
    {
    }
