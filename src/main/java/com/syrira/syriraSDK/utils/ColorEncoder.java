/*
 * Turns a list of hex colour strings into a short text code, one character per number. The table
 * built by initCodes maps 1..26 to A-Z, 27..52 to a-z, 53..62 to 0-9 and 63..66 to '!', '*', '$'
 * and '@'. encode walks colors once and caches the result. Later calls return that cached string
 * even if colors has changed, unless the cache is empty.
 */
package com.syrira.syriraSDK.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ColorEncoder {

    // Code index to character map
    private final HashMap<Integer, Integer> codeMap = new HashMap<>();
    private int nextCode = 1;
    // Hex color strings to encode
    public List<String> colors = new ArrayList<>();
    private String cachedCode;

    public ColorEncoder() {
        initCodes();
    }

    public final String encode() {
        if (cachedCode != null && !cachedCode.isEmpty()) {
            return cachedCode;
        } else if (colors.size() == 0) {
            return null;
        }

        cachedCode = "";
        for (String hex:colors) {
            try {
                int c = Color.parseColor(hex);
                // The two characters after '#' are parsed as a decimal number. A pair that is not
                // all digits throws NumberFormatException, a subclass of IllegalArgumentException,
                // so the catch below skips that colour.
                int alpha = Integer.parseInt(hex.substring(1, 3));
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                String encoded = "";
                if (alpha > 0) encoded = encoded.concat(String.valueOf((char) codeMap.get(alpha).intValue()));
                // Emits blue, subtracts it from red, and carries green minus blue as the next
                // value when green is larger. For r=10, g=5, b=2 it emits 2 ("B"), then 3 ("C"),
                // leaves red at 5 ("E") and yields "ECB". The alpha character, if any, stays last.
                while (b > 0) {
                    encoded = String.valueOf((char) codeMap.get(b).intValue()).concat(encoded);
                    r -= b;
                    if (g > b) {
                        b = g-b;
                        g = 0;
                    } else b = 0;
                }
                encoded = String.valueOf((char) codeMap.get(r).intValue()).concat(encoded);
                cachedCode = cachedCode.concat(encoded);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return cachedCode;
    }

    private void initCodes() {
        // A-Z
        for (int i = 0; i < 26; i++) {
            int code = i+65;
            addCode(code);
        }

        // a-z
        for (int i = 0; i < 26; i++) {
            int code = i+97;
            addCode(code);
        }

        // 0-9
        for (int i = 0; i < 10; i++) {
            int code = i+48;
            addCode(code);
        }

        // Special characters
        addCode(33);
        addCode(42);
        addCode(36);
        addCode(64);

    }

    /**
     * Codes are handed out in call order starting at 1, so reordering initCodes renumbers every
     * later character.
     */
    private void addCode(int number) {
        try {
            codeMap.put(nextCode, number);
            nextCode = nextCode+1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes each byte as two lowercase hex digits and pads values below 0x10 with a zero, so
     * {0x0A, 0xFF} gives "0aff".
     */
    public static String toHex(byte[] bytes)
    {
        StringBuilder ans=new StringBuilder();
        for (byte aByte : bytes) {
            int value = aByte & 0xff;
            if (value < 0x10) ans.append("0");
            ans.append(Integer.toHexString(value));
        }
        return ans.toString();
    }
}
