/*
 * Normalizes strings so that null and "" both come back as null.
 */
package com.zalvarex.android.Salomon.helpers;

public class StringHelper
{
    public static String filterEmptyString(String s)
    {
        if ((s == null) || (s.equalsIgnoreCase("")))
            return null;
        else
            return s;
    }
}
