package com.sk.bds.core.module.collector.utils;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class CollectorProperties {
    
    private static Configuration config = null;

    static {

        // If loading fails, only a stack trace is printed and config stays null. Every
        // getValue(key) call then throws NullPointerException.
        try {
            config = new PropertiesConfiguration("config-collector.properties");

        } catch (ConfigurationException e) {
            e.printStackTrace();
        }

    }

    public static String getValue(String key) {

        return config.getString(key);
    }
    
    /**
     * Reads the named properties file again on every call. If it cannot be loaded, configuration
     * stays null and the getString call throws NullPointerException.
     */
    public static String getValue(String pro, String key) {
        Configuration configuration = null;
        try {
            configuration = new PropertiesConfiguration(pro);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }

        return configuration.getString(key);
    }

    public static void main(String[] args) {

        System.out.println(getValue("flume.home.path"));
        System.out.println(getValue("ftpAccount.properties", "USERNAME"));
    }

}
