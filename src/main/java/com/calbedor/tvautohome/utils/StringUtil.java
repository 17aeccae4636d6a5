package com.calbedor.tvautohome.utils;

public class StringUtil {

    /**
     * Makes a server text fit one line of a card: line breaks, tabs and other control characters
     * become spaces, runs of spaces become one, and the ends are trimmed. Null gives "".
     */
    public static String StringFilter(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\p{Cntrl}\\s]+", " ").trim();
    }
}
