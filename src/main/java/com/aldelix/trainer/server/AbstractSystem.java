package com.aldelix.trainer.server;

import com.aldelix.util.iSystem;

/** Contains things common to all iSystem subclasses
  */
public abstract class AbstractSystem implements iSystem {
    
      /** Sets the name or identifier that can be used to identify the
        * host environment.
        * @param name Name
        */
    public void setName(String name) {
    	// Only stored here; SystemFactory sets the name and version to the lower-cased os.name and
    	// os.version after construction.
    	_name = name;
    }
	
      /** Sets the version of the host operating system or middleware
        * that is running on the host.
        * @param version Version of the host
        */
    public void setVersion(String version) {
    	_version = version;
    }

    private static String KEYTOOL="/bin/keytool";
    
    private String _name = null;
    private String _version = null;
}
