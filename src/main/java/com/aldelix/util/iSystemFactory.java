/*
 * Supplies an iSystem instance to callers through its getSystem method.
 */
package com.aldelix.util;

public interface iSystemFactory
{
   iSystem getSystem();
}
