/*
 * Checked exception for registry lookups; openKey throws it with the path of a missing key.
 */
package com.aldelix.win32;

public class RegistryKeyException
    extends Exception
{
    public RegistryKeyException() {}
    public RegistryKeyException(String why) { super(why); }
}
