/*
 * Loads boolean diagnostic flags from a properties file on the first getDebugState call and
 * answers later lookups from that table. If the file is missing or unreadable, no_states is set,
 * every flag then reads false and getProperties returns null.
 */
package com.aldelix.util;

import com.aldelix.trainer.model.SystemProperties;
import com.dalvinia.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DebugProperties
{
    
    /**
     * Unknown names and a failed load both give false, so callers never have to handle an
     * exception here.
     */
    public static boolean getDebugState(String debug_name)
    {
        if (no_states)
        {
            return false;
        }
        
        if (_states == null)
        {
            init();
            // A failed init leaves _states null, so the first call answers false here; later calls
            // stop at the no_states check.
            if (_states == null)
            {
                return false;
            }
        }
        
        Boolean state = (Boolean)_states.get(debug_name);
        if (state == null)
        {
            return false;
        }
        return state.booleanValue();
    }

    private static synchronized void init()
    {
        Properties props = new Properties();
        try
        {
            File file;
            // With no config location the file is debug.cfg in the working directory, otherwise
            // diagnostic.properties inside that location; both names are read here, so changing
            // them only matters before the first lookup.
            if (SystemProperties.getConfigFileLocation() == null) {
                file = new File(FILENAME);
            }
            else {
                file = new File(SystemProperties.getConfigFileLocation(), FILENAME2);
            }
            FileInputStream instream = new FileInputStream(file);
            try
            {
                props.load(instream);
            }
            finally
            {
                instream.close();
            }
        }
        catch (IOException e)
        {
            System.out.println("DebugProperties.init: No file or bad format.");
            no_states = true;
            return;
        }
        
        Hashtable new_states = new Hashtable();
        for (Enumeration names = props.keys(); names.hasMoreElements(); )
        {
            String name = (String)names.nextElement();
            // Boolean.valueOf gives true only for "true" in any letter case, so values such as
            // "yes" or "1" load as false.
            Boolean new_value = Boolean.valueOf(StringUtils.trimChars(props.getProperty(name), 
                                                                      ' '));
            props.remove(name);
            new_states.put(name, new_value);
        }
        
        _states = new_states;
    }

    public static String FILENAME = "debug.cfg";
    public static String FILENAME2 = "diagnostic.properties";
    
    private static Hashtable _states;
    private static boolean no_states = false;
    
    /**
     * Relies on an earlier getDebugState call having loaded _states, which Debug's static setup
     * makes first. Entries come out in Hashtable order, not file order, one "name=value" per line
     * between separator lines.
     */
    static String getProperties()
    {
        if (no_states)
        {
            return null;
        }
        
        StringBuffer buf = new StringBuffer(1024);
        buf.append(SEPARATOR);
        buf.append("Diagnostic settings:\n");
        Iterator i = _states.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry)i.next();
            buf.append(me.getKey());
            buf.append('=');
            buf.append(me.getValue());
            buf.append("\r\n");
        }
        buf.append(SEPARATOR);
        return buf.toString();
    }
    private static String SEPARATOR   =
     "------------------------------------------------------------------\n";
    
    private DebugProperties() {}
}
