/*
 * Exception whose toString adds the public ERROR_CODE field in hex, so a code of 255 shows as
 * "Error code=0xff".
 */
package com.aldelix.win32;

public class MonitoringException extends Exception
{
    @Override
    public String toString()
    {
        return super.toString() + ", " + errorCodeMessage();
    }
    
    private String errorCodeMessage()
    {
        return "Error code=0x" + Integer.toHexString(ERROR_CODE);
    }
    
    public int ERROR_CODE;
}
