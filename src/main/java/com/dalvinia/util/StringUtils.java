package com.dalvinia.util;

public class StringUtils
{
    /**
     * Trim the surrounding characters off of the string.
     */
    public static String trimChars(String s,
                                   char c)
    {
        // Starting at -1 lets the pre-increment test index 0 first. A string made only of c gives
        // "". For example, trimChars("xxabx", 'x') gives "ab".
        int first_index = -1;
        do
        {
            first_index++;
            if (first_index == s.length())
                return "";
        }
        while (s.charAt(first_index) == c);

        // step back from the end past every trailing c
        int last_index = s.length();
        // The first loop found a char other than c, so this scan stops at or after first_index.
        do
        {
        }
        while (s.charAt(--last_index) == c);
        last_index++;

        return s.substring(first_index, last_index);
    }

    static public char WHITESPACE[] = new char[]
            {' ', '\r', '\n', '\t'};
}
