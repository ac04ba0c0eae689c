/*
 * Draws text and zero-padded numbers with bitmap fonts taken from horizontal glyph strips.
 * Cyrillic glyphs come from one image; Latin letters, digits and punctuation from a second; tiny
 * digits from a third. charParse turns each character into a glyph code, and the code picks the
 * strip and the column. A glyph is shown by clipping the Graphics to one cell and drawing the
 * whole strip shifted left, so that the wanted column falls inside the cell. Proportional methods
 * advance by a per-code width table and monospace ones by the full cell width; stringWidth and
 * stringMonospaceWidth measure these two layouts. Each drawing method saves the caller's clip and
 * restores it before returning.
 */
package dalbelio.DStrike;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontManagerAdv {

    /**
     * Width in px of one glyph cell in the two text strips, so glyph column n starts at x = n *
     * 10.
     */
    private static final int charW = 10;
    /**
     * Cell height. The constructor replaces it with the height of the Latin strip once that image
     * is loaded.
     */
    private int charH = charW;

    private Image rusFontImg;
    private Image engFontImg;
    private Image smallDigits;

    /**
     * Advance widths in px, indexed by charParse code, with one entry for each code from 0 to 98.
     * For example, 'A' has code 50 and width 7, so proportional text moves 7 + SPACE_LEN = 9 px
     * after it.
     */
    private int[] charWidthArr = { 6,6,6,6,8,6,7,6,6,6,6,6,7,
                                    6,6,6,6,6,7,6,9,7,7,6,7,8,7,9,6,
                                    6,8,6,4,5,8,5,6,7,7,7,7,7,7,7,7,7,4,9,7,4,7,7,7,7,7,7,7,7,2,7,7,7,9,7,7,
                                    7,7,7,7,8,7,7,9,9,8,7,9,4,9,9,9,9,9,9,9,9,6,6,5,6,6,3,3,3,3,9,3,
                                    5,10
                                    };

    /**
     * Gap in px added after each glyph in the proportional layout.
     */
    private static final int SPACE_LEN = 2;

    FontManagerAdv() {
        engFontImg = Globals.loadImg("/fullfont.png");
        rusFontImg = Globals.loadImg("/font_rus.png");
        smallDigits = Globals.loadImg("/numbers.png");

        charH = engFontImg.getHeight();
    }
    /**
     * Serves two purposes: it is the size of a small-digit cell (5 × 5 px), and it is the padded
     * length used by the int overloads of drawString and drawMonoSpaceString.
     */
    private static final int intLength = 5;

    public void drawSmallNumbers(Graphics g, int x, int y, int value) {
        String str = Integer.toString(value);
        // Pads with zeros to SmallNumbersStringLength digits, so 7 becomes "007". Longer values
        // are drawn only up to their first three characters.
        while (str.length() < SmallNumbersStringLength)
        {
            str = "0" + str;
        }

        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        for (int i = 0; i < SmallNumbersStringLength; i++)
        {
            g.setClip(x + i * intLength, y, intLength, intLength);
            int digit = str.charAt(i) - '0';
            // The digit strip holds 0–9 at 5 px steps. For "007" the last cell is at x + 10, and
            // the strip is drawn at x + 10 − 35 so that digit 7 lands in it.
            g.drawImage(smallDigits, x + i * intLength - digit * intLength, y, 0);
        }

        g.setClip(cX, cY, cW, cH);
    }

    public void drawSmallNumbers(Graphics g, int x, int y, int value, int length) {
        String str = Integer.toString(value);
        while (str.length() < length)
        {
            // Pads with spaces instead of zeros. A space gives digit ' ' − '0' = −16, which shifts
            // the strip 80 px to the right of its cell, so that cell stays blank.
            str = " " + str;
        }

        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        for (int i = 0; i < length; i++)
        {
            g.setClip(x + i * intLength, y, intLength, intLength);
            int digit = str.charAt(i) - '0';
            g.drawImage(smallDigits, x + i * intLength - digit * intLength, y, 0);
        }

        g.setClip(cX, cY, cW, cH);
    }

        /**
         * Digit count used by the four-argument drawSmallNumbers.
         */
        public static final int SmallNumbersStringLength = 3;

    public void drawJustifyString(Graphics g, int x, int y, int width, String str)
    {
        if (str == null || str == "") { return; }
    }

    /**
     * Proportional drawing. A color of −1 skips the background fill; any other value fills each
     * glyph's cell before the glyph is drawn.
     */
    public void drawString(Graphics g, int x, int y, int minY, String str, int color) {
        if (str == null || str == "") {
            return;
        }
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        int xPos = x;
        for (int i = 0; i < str.length(); i++) {
            int code = charParse(str.charAt(i));
            if (code != -1) {
                g.setClip(xPos, y, charW, charH);
                if (color != -1)
                {
                	g.setColor(color);
                	g.fillRect(xPos, y, charW, charH);
                }
                //  paint side by side
                if (code >= 50) {
                    // Codes 50 and up come from the Latin strip at column code − 50; for example,
                    // 'C' (52) draws the strip at xPos − 20. Lower codes index the Cyrillic strip
                    // directly.
                    g.drawImage(engFontImg, xPos - ((code - 50) * charW), y, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(rusFontImg, xPos - (code * charW), y, Graphics.LEFT | Graphics.TOP);
                }
                // The cell clip is always charW wide, but the advance is the glyph's table width
                // plus SPACE_LEN, so narrow glyphs sit closer together than 10 px.
                xPos += charWidthArr[code] + SPACE_LEN;

                //  М
                if (code == 12) {
                    xPos++;
                }
                //  Ж
                if (code == 6) {
                    xPos += 2;
                }
            } else {
                //  space or unsupported char
                xPos += 4;
            }
        }

        g.setClip(cX, cY, cW, cH);
    }
    
    public void drawString(Graphics g, int x, int y, int value, int Color, int selIndex, int selColor) {
        String s = Integer.toString(value);
        // Zero-pads to intLength digits, so 42 is drawn as "00042". The three other int overloads
        // below pad the same way.
        while (s.length() < intLength)
        {
            s = "0" + s;
        }
                
        drawString( g, x, y, s, Color, selIndex, selColor );
    }
    
    public void drawString(Graphics g, int x, int y, int minY, int value, int Color) {
        String s = Integer.toString(value);
        while (s.length() < intLength)
        {
            s = "0" + s;
        }
                
        drawString( g, x, y, minY, s, Color );
    }
    
    public void drawMonoSpaceString(Graphics g, int x, int y, int value, int Color, int selIndex, int selColor) {
        String s = Integer.toString(value);
        while (s.length() < intLength)
        {
            s = "0" + s;
        }
                
        drawMonoSpaceString( g, x, y, s, Color, selIndex, selColor );
    }
    
    public void drawMonoSpaceString(Graphics g, int x, int y, int value, int Color) {
        String s = Integer.toString(value);
        while (s.length() < intLength)
        {
            s = "0" + s;
        }
                
        drawMonoSpaceString( g, x, y, s, Color );
    }

    /**
     * Monospace drawing with a highlight. The character at index selIndex gets a Color background,
     * and every other mapped character gets selColor. Each fill covers a full 10 px cell before
     * the glyph is drawn over it.
     */
    public void drawMonoSpaceString(Graphics g, int x, int y, String str, int Color, int selIndex, int selColor) {
        if(str == "") { return; }
        if (str == null) { return;  }
                
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        int xPos = x;

        for (int i = 0; i < str.length(); i++)
        {
            int code = charParse(str.charAt(i));

            // charParse returns −1 to 98, so this test passes for every mapped character and fails
            // only for −1.
            if (code == 33 || code == 63 || (code >= 0 && code <= 122))
            {
                // y never changes within the string, so a line starting at or above the top of the
                // caller's clip stops at its first mapped character. Nothing is drawn, and the
                // clip is restored.
                if (y <= cY)
                {
                    g.setClip(cX,cY,cW,cH);
                    return;
                }

                g.setClip(xPos, y, charW, charH);
                // Trims the cell's height so that it ends at the bottom of the caller's clip. A
                // line that straddles that edge is cut rather than skipped.
                if ((y + charH) > (cY + cH))
                    g.setClip(g.getClipX(), g.getClipY(), g.getClipWidth(), (cY + cH) - g.getClipY());

                //  paint side by side
                if (code >= 50)
                {                    
                    if(i == selIndex)
                        g.setColor( Color );
                    else
                        g.setColor( selColor );

                	g.fillRect(xPos, y, charW, charH);

                    // The narrow glyphs '1', 'i' and 'I' are drawn 3 px to the right, with the
                    // clip moved along with them, so they sit centred in a cell that still
                    // advances a full charW.
                    if (str.charAt(i) == '1' || str.charAt(i) == 'i' || str.charAt(i) == 'I')
                    {
                        g.setClip(g.getClipX()+3, g.getClipY(), g.getClipWidth(), g.getClipHeight());                        
                        g.drawImage(engFontImg, 3 + (xPos - ((code - 50) * charW)), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW;
                    }
                    else if (str.charAt(i) == '.')
                    {
                        // '.' maps to code 91 and advances only half a cell, which is 5 px.
                        g.setClip(xPos, y, charW, charH);
                        g.drawImage(engFontImg, xPos - ((code - 50) * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW/2;
                    }
                    else
                    {                        
                        g.drawImage(engFontImg, xPos - ((code - 50) * charW), y,Graphics.LEFT | Graphics.TOP );
                        xPos += charW;
                    }
                }
                else
                {
                    if(i == selIndex)
                        g.setColor( Color );
                    else
                        g.setColor( selColor );                    

                	g.fillRect(xPos, y, charW, charH);
                    
                    //  i
                    if (code == 49 || code == 105 || code == 73)
                    {
                        g.setClip(g.getClipX()+3, g.getClipY(), g.getClipWidth(), g.getClipHeight());                        
                        g.drawImage(engFontImg, 3 + xPos - (code * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW;
                    }
                    else if (str.charAt(i) == '.')
                    {
                        g.setClip(xPos, y, charW, charH);
                        g.drawImage(engFontImg, xPos - ((code - 50) * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW/2;
                    }
                    else
                    {                        
                        g.drawImage(rusFontImg, xPos - (code * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW;

                        //  М
                        if ((char)(code+1040) == '\u041c')
                            xPos++;
                        //  Ж
                        if ((char)(code+1040) == '\u0416')
                            xPos += 2;
                        //  Ы
                        if ((char)(code+1040) == '\u042b')
                            xPos += 2;
                    }
                }
            }
            else
            {
                // Unmapped characters draw nothing. A space advances a full cell, and anything
                // else advances 3 px.
                if (str.charAt(i) == ' ')
                    xPos += charW;
                else
                    xPos += 3;
            }
        }

        g.setClip(cX,cY,cW,cH);
    }


    /**
     * Single-colour monospace variant. A Color of −1 skips the cell fill. A line that starts above
     * the clip top is not dropped; it is clipped from cY downward instead.
     */
    public void drawMonoSpaceString(Graphics g, int x, int y, String str, int Color) {
        if (str == "") { return; }
        if (str == null) { return;  }

        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        int xPos = x;
        for (int i = 0; i < str.length(); i++) {
            int code = charParse(str.charAt(i));

            if (code == 33 || code == 63 || (code >= 0 && code <= 122)) {

                if (y <= cY) {
                    // When y is at or above the caller's clip top, the cell clip starts at cY
                    // instead, so only the part of the glyph below that edge shows.
                    g.setClip(xPos, cY, charW, charH);
                } else {
                    g.setClip(xPos, y, charW, charH);
                }

                if ((y + charH) > (cY + cH)) {
                    g.setClip(g.getClipX(), g.getClipY(), g.getClipWidth(), (cY + cH) - g.getClipY());
                }

                //  paint side by side
                g.setColor(Color);
                if (code >= 50) {
                	if (Color != -1)
                	{ g.fillRect(xPos, y, charW, charH); }

                    if (str.charAt(i) == '1' || str.charAt(i) == 'i' || str.charAt(i) == 'I') {
                        g.setClip(g.getClipX()+3, g.getClipY(), g.getClipWidth(), g.getClipHeight());
                        g.drawImage(engFontImg, 3 + (xPos - ((code - 50) * charW)), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW;
                    } else if (str.charAt(i) == '.') {
                        g.setClip(xPos, y, charW, charH);
                        g.drawImage(engFontImg, xPos - ((code - 50) * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW/2;
                    } else {
                        g.drawImage(engFontImg, xPos - ((code - 50) * charW), y,Graphics.LEFT | Graphics.TOP );
                        xPos += charW;
                    }
                } else {
                    if (Color != -1)
                    { g.fillRect(xPos, y, charW, charH);}

                    //  i
                    if (code == 49 || code == 105 || code == 73) {
                        g.setClip(g.getClipX()+3, g.getClipY(), g.getClipWidth(), g.getClipHeight());
                        g.drawImage(engFontImg, 3 + xPos - (code * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW;
                    }
                    else if (str.charAt(i) == '.')
                    {
                        g.setClip(xPos, y, charW, charH);
                        g.drawImage(engFontImg, xPos - ((code - 50) * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW/2;
                    }
                    else {
                        g.drawImage(rusFontImg, xPos - (code * charW), y, Graphics.LEFT | Graphics.TOP);
                        xPos += charW;

                        //  Ы
                        if (code == 27) {
                            xPos += 3;
                        }
                    }
                }
            } else {
                if (str.charAt(i) == ' ') {
                    xPos += charW;
                } else {
                    xPos += 3;
                }
            }
        }

        g.setClip(cX,cY,cW,cH);
    }

    /**
     * Proportional variant with the same selIndex colouring as the monospace one. It stops drawing
     * when the line starts at or above the clip top.
     */
    public void drawString(Graphics g, int x, int y, String str, int Color, int selIndex, int selColor) {
        if (str == "") { return; }
        if (str == null) { return;  }

        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        int xPos = x;

        for (int i = 0; i < str.length(); i++)
        {
            int code = charParse(str.charAt(i));
            if (code != -1)
            {
                if (y <= cY)
                {
                    g.setClip(cX,cY,cW,cH);
                    return;
                }

                g.setClip(xPos, y, charW, charH);
                // Fixed bottom limit of 190 px. The glyph that would cross it and everything after
                // it is skipped, and the caller's clip is restored.
                if ((y + charH) > 190)
                {
                    g.setClip(cX,cY,cW,cH);
                    return;
                }

                //  paint side by side
                if (code >= 50)
                {                    
                    if(i == selIndex)
                        g.setColor( Color );
                    else
                        g.setColor( selColor );                    

                	g.fillRect(xPos, y, charW, charH);
                    g.drawImage(engFontImg, xPos - ((code - 50) * charW), y, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    if(i == selIndex)
                        g.setColor( Color );
                    else
                        g.setColor( selColor );

                	g.fillRect(xPos, y, charW, charH);
                    g.drawImage(rusFontImg, xPos - (code * charW), y, Graphics.LEFT | Graphics.TOP);
                }

                // These advances are the ones stringWidth sums: the table width plus SPACE_LEN, or
                // 3 px for an unmapped character.
                xPos += charWidthArr[code] + SPACE_LEN;
            }
            else
            {
                //  space or unsupported char
                xPos += 3;
            }
        }

        g.setClip(cX,cY,cW,cH);
    }

    /**
     * Line height is the glyph height plus 3 px of spacing; for example, a 12 px high Latin strip
     * gives 15.
     */
    int getHeight() {
        return charH + 3;
    }

    int stringWidth(String str) {
        if (str == "") { return 0; }
        if (str == null) { return 0;  }

        int res = 0;
        for (int i = 0; i < str.length(); i++) {
            int code = charParse(str.charAt(i));
            if (code != -1) {
                res += (charWidthArr[code] + SPACE_LEN);
            } else {
                //  space or unsupported char
                res += 3;
            }
        }
        // The gap after the last glyph is not counted, so "AB" measures (7 + 2) + (7 + 2) − 2 =
        // 16. A string of only unmapped characters still loses 2 px, so " " measures 1.
        return res - SPACE_LEN;
    }

    int stringMonospaceWidth(String str)
    {
        if (str == "") { return 0; }
        if (str == null) { return 0;  }

        int res = 0;
        for (int i = 0; i < str.length(); i++)
        {
            int code = charParse(str.charAt(i));
            // '.' (code 91) counts 5 px, other mapped characters count charW + 2 = 12, and
            // unmapped ones count charW. 2 px come off a nonzero total, so "A." measures 12 + 5 −
            // 2 = 15.
            if((code == 33 || code == 63 || (code >= 0 && code <= 122 ))&&(code != 91))
                res += charW + 2;
            else
            {   
                if(code == 91)
                    res += 5;
                else
                    res += charW;
            }
        }

        if (res != 0)
            res -= 2;

        return res;
    }

    /**
     * Maps a character to a glyph code. Cyrillic А–Я and а–я map to 0–31 (case folded), Latin A–Z
     * and a–z to 50–75, digits to 76–85, and the symbols + - " = / . , : ; ? ! * # to 86–98.
     * Anything else, including space, Ё and ё, gives −1. For example, 'z' gives 75, '7' gives 83
     * and 'я' gives 31.
     */
    private int charParse(int ch) {
        //  De-unicode
        int code;
        if (ch >= 1040 && ch <= 1071) {
            code = ch - 1040;
        } else if (ch >= 1072 && ch <= 1103) {
            code = ch - 1072;
        } else if (ch >= 65 && ch <= 90) {
            code = 50 + (ch - 65);
        } else if (ch >= 97 && ch <= 122) {
            code = 50 + (ch - 97);
        } else if (ch >= 48 && ch <= 57) {
            code = 76 + (ch - 48);
        } else if (ch == 43) {
            code = 86;
        } else if (ch == 45) {
            code = 87;
        } else if (ch == 34) {
            code = 88;
        } else if (ch == 61) {
            code = 89;
        } else if (ch == 47) {
            code = 90;
        } else if (ch == 46) {
            code = 91;
        } else if (ch == 44) {
            code = 92;
        } else if (ch == 58) {
            code = 93;
        } else if (ch == 59) {
            code = 94;
        } else if (ch == '?') {
            code = 95;
        } else if (ch == '!') {
            code = 96;
        } else if (ch == '*') {
            code = 97;
        } else if (ch == '#') {
            code = 98;
        } else {
            code = -1;
        }
        return code;
    }
}
