package com.aldelix.trainer.model;

import java.io.File;
import java.util.Properties;

/**
 * System-wide property file definitions
 */
public class SystemProperties extends Properties {

    public static String getPreferencesFileLocation() {
        return PREFS_FILE_LOCATION;
    }

    public static String getConfigFileLocation() {
        return CONFIG_FILE_LOCATION;
    }
    //Defines the port to use to reserve the socket on  
    public static int DEFAULT_PORT = -1;
    /**
     * Computed once when the class loads, so with DEFAULT_PORT at -1 this starts at 0; assigning
     * DEFAULT_PORT later leaves it unchanged.
     */
    public static int DEFAULT_SECURE_PORT = DEFAULT_PORT+1;
    //Defines the location of the data files used of machine configuration
    private File _asm_configuration_location = null;
    //Defines the build number (and date)
    private String build_number = null;
    //Defines an IP to use instead of the host client header when generating URLs
    private String _host_override_address = null;
    private int _host_override_port = 0;
    //Defines if session logging is enabled
    private boolean _session_logging_enabled = false;
    public static final String DEFAULT_PREFERENCES_LOCATION = null;
    /**
     * Starts as DEFAULT_PREFERENCES_LOCATION, which is null, so getPreferencesFileLocation returns
     * null until this is assigned.
     */
    public static String PREFS_FILE_LOCATION = DEFAULT_PREFERENCES_LOCATION;
    /**
     * Relative path, resolved against the working directory of the process.
     */
    public static String CONFIG_FILE_LOCATION = "config/";
    public static String WORKSPACE_LOCATION = null;
}
