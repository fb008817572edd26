package com.aldelix.trainer.server;

import com.aldelix.util.Debug;
import com.aldelix.util.DebugProperties;
import com.aldelix.util.iSystem;
import com.aldelix.util.iSystemFactory;

import java.io.Serializable;

/** Factory that returns valid implementors of the iSystem interface for 
  * the local operating system.  This is implemented as a singleton.
  */
public class SystemFactory implements iSystemFactory, Serializable {

    /** Get an instance of the factory
      * @return An initalized iSystemFactory
      */
    public static synchronized iSystemFactory getInstance() {
        // The static lock makes sure only one factory is ever created.
        if (_factory == null) {
            _factory = new SystemFactory();
        }
        return _factory;
    }

    /** Get the iSystem subclass for the native operating system.
      * @return Implementation of iSystem for the local operating system
      */
    public synchronized iSystem getSystem() {
        // Locking here means only one iSystem, and so only one monitoring thread, is created per
        // factory.
        if (_system == null) {
            init();
        }
        return _system;
    }

    /** System-specific handling (system name, version, etc.).  So far Linux,
      * Mac OS X, SunOS (on SPARC or i386), and Windows are the only known OS's
      * that are explicitly handled.
      */
    public void init() {
        String strOS = System.getProperty("os.name");
        String strVer = System.getProperty("os.version");
        // Lower-case both values so the substring checks below ignore case.
        strOS = strOS.toLowerCase();
        strVer = strVer.toLowerCase();
		
        if (_debug_get_system) {
            Debug.out("SystemFactory:init() System String is: "+strOS+" "+ strVer);
        }
		
        // The first match wins, so the broad "sun" test comes after the more specific names.
        if (strOS.indexOf("linux") > -1) {
            _system = new LinuxSystem();
        } else if (strOS.indexOf("mac os x")>-1) {
            _system = new OSXSystem();
        } else if (strOS.indexOf("windows")>-1) {
            _system = new WindowsSystem();
        } else if (strOS.indexOf("solaris") > -1 || strOS.indexOf("sun") > -1) {
            // Only versions containing 5.7 or 5.8 use mpstat parsing; every other SunOS version
            // gets Solaris9System.
            if ((strVer.indexOf("5.7") > -1) || (strVer.indexOf("5.8") > -1)) {
                _system = new SolarisSystem();
            } else {
                Debug.out("Creating Solaris9System");
                _system = new Solaris9System();
            }
        } else {
            _system = new UnknownOSSystem();
        }
        
        // Set after construction, so monitoring threads started in constructors are already
        // running without these values.
        _system.setName(strOS);
        _system.setVersion(strVer);
    }

    private iSystem _system = null;

    private static SystemFactory _factory;

    public static boolean _debug_get_system = DebugProperties.getDebugState("SystemFactory.getSystem");	
}
