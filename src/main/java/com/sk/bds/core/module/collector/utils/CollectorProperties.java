package com.sk.bds.core.module.collector.utils;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class CollectorProperties {
    
    private static Configuration config = null;

    static {

        // If loading fails, the class cannot be initialised, and the cause says why.
        try {
            config = new PropertiesConfiguration("config-collector.properties");

        } catch (ConfigurationException e) {
            throw new ExceptionInInitializerError(e);
        }

    }

    public static String getValue(String key) {

        return config.getString(key);
    }
    
    /**
     * Reads the named properties file again on every call. If it cannot be loaded, an
     * IllegalArgumentException names the file.
     */
    public static String getValue(String propertiesFile, String key) {
        Configuration configuration = null;
        try {
            configuration = new PropertiesConfiguration(propertiesFile);
        } catch (ConfigurationException e) {
            throw new IllegalArgumentException("Cannot load " + propertiesFile, e);
        }

        return configuration.getString(key);
    }

    public static void main(String[] args) {

        System.out.println(getValue("flume.home.path"));
        System.out.println(getValue("ftpAccount.properties", "USERNAME"));
    }

}
