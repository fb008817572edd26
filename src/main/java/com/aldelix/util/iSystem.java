/*
 * Contract for a named, versioned target system that reports load and memory usage.
 */
package com.aldelix.util;

public interface iSystem
{
   int getLoad() throws Exception;
   int getHostMemoryUsage() throws Exception;
   
   void setName(String sTargetName);
   void setVersion(String sTargetHardwareVersion);
}
