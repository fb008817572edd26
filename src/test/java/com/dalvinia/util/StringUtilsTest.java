package com.dalvinia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J13: trimming a character off both ends.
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
