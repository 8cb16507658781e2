/*
 * Measures string width with '$' and '%' each counted as the font's widest advance instead of
 * their own glyph width. isSpecial tests a character against that two-symbol set.
 */
package lt.selmera.util;

import java.awt.FontMetrics;

public class SpecialSymbols {
    private static char[] specialChars = new char[] {'$', '%'};

    public static boolean isSpecial(char ch) {
        boolean found = false;
        for (int i = 0; i < specialChars.length; i++) {
            if (specialChars[i] == ch) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static int getStringWidth(FontMetrics fm, String str) {
        int specWidthCounter = 0;
        String smallStr = "";

        for (int i = 0; i < str.length(); i++) {
            boolean b = SpecialSymbols.isSpecial(str.charAt(i));
            if (b == false) {
                smallStr = smallStr + str.charAt(i);
            } else {
                specWidthCounter++;
            }
        }

        // Example: "5%" measures as the width of "5" plus one maximum advance.
        return fm.stringWidth(smallStr) + specWidthCounter * fm.getMaxAdvance();
    }
}
