/*
 * Checks that trimChars strips the character from both ends only, and turns a string made only of
 * it into an empty one.
 */
package com.dalvinia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Trimming a character off both ends.
 */
public class StringUtilsTest
{
    @Test
    public void trimsBothEndsAndEmptiesAStringOfOnlyThatCharacter()
    {
        assertEquals("ab", StringUtils.trimChars("xxabx", 'x'));
        assertEquals("", StringUtils.trimChars("xxx", 'x'));
    }
}
