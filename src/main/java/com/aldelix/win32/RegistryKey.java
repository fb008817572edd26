/*
 * Pairs a registry root handle with a path, checks through native code that the key exists when it
 * is opened, and reads values through a native call. Initializing the class loads the lib/Win32API
 * native library. When the RegistryKey.tracking flag is set, each open and each read is logged
 * through Debug.
 */
package com.aldelix.win32;

import java.io.Serializable;

/**
 * RegistryKey - allows getting registry values by full path
 */
public class RegistryKey
    implements Serializable
{
    static
    {
        System.loadLibrary("lib/Win32API");
    }
    
    private final int _root;
    private final String _path;
    
    /**
     * Private, so instances come only from openKey, which checks that the key exists first.
     */
    private RegistryKey(int root, String path) { _root=root; _path=path; }
    
    public String getName()
    {
        // The low three bits of the root pick the name: 0x80000001 & 7 = 1 gives
        // "HKEY_CURRENT_USER\" followed by the path.
        return full_names[_root&7]+'\\'+_path;
    }
    
    public static RegistryKey openKey(int root, String path)
        throws RegistryKeyException
    {
        RegistryKey key = new RegistryKey(root, path);
        
        if (!key.keyExists(root, path))
            throw new RegistryKeyException(path+" does not exist");
        
        if (_display_tracking)
            com.aldelix.util.Debug.out("[WinREG] Opened key "+key.getName());
        
        return key;
    }
    
    public Object getValue(String val_name)
        throws RegistryKeyException
    {
        // The native code decides the Java type of the value, which may be null; callers cast it,
        // for example to String.
        Object o = nativeGetValue(_root, _path, val_name);
        
        if (_display_tracking)
        {
            StringBuffer msg = new StringBuffer("[WinREG] Read value for ");
            msg.append(getName());
            msg.append(": ");
            msg.append(val_name);
            msg.append('=');
            msg.append(o);
            if (o != null)
            {
                msg.append(" (");
                msg.append(o.getClass());
                msg.append(')');
            }
            com.aldelix.util.Debug.out(msg.toString());
        }
        
        return o;
    }
    
    /**
     * Root and path alone decide equality, and hashCode uses the same two, so separately opened
     * keys for one location are equal and hash alike.
     */
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof RegistryKey)) return false;
        RegistryKey that = (RegistryKey)o;
        return _root == that._root && _path.equals(that._path);
    }
    
    public int hashCode() { return _root ^ _path.hashCode(); }
    
    public String toString() { return getName(); }
    
    private native boolean keyExists(int root, String path);
    private native Object nativeGetValue(int root, String path, String valueName);
    
    // Standard top levels
    private static final String HKEY_CLASSES_ROOT      = "HKEY_CLASSES_ROOT";      // 0x80000000
    private static final String HKEY_CURRENT_USER      = "HKEY_CURRENT_USER";      // 0x80000001
    private static final String HKEY_LOCAL_MACHINE     = "HKEY_LOCAL_MACHINE";     // 0x80000002
    private static final String HKEY_USERS             = "HKEY_USERS";             // 0x80000003
    private static final String HKEY_CURRENT_CONFIG    = "HKEY_CURRENT_CONFIG";    // 0x80000005
    private static final String HKEY_DYN_DATA          = "HKEY_DYN_DATA";          // 0x80000006
    // Index 4 (0x80000004) has no name here
    private static final String[] full_names = { HKEY_CLASSES_ROOT, HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE, HKEY_USERS, null, HKEY_CURRENT_CONFIG, HKEY_DYN_DATA};
    
    /**
     * Initialized after the library load above because static initializers run in textual order;
     * public, so tracking can be toggled at runtime.
     */
    public static boolean _display_tracking = com.aldelix.util.DebugProperties.getDebugState("RegistryKey.tracking");
}
