package com.dalnelin.appia.license;

/**
 * Stand-in for the product's licensed class loader, which is not part of this project.
 * Configurator.main asks it for the serialized loader that runs the Configurator; this stand-in
 * has none to give and always refuses.
 */
public class AppiaClassLoader
    {
    public static byte[] getData() throws Exception
        {
        throw new Exception("No licensed Appia class loader is present: the Configurator is not licensed to run");
        }
    }
