/*
 * Draws images and text with either the device font or bitmap fonts loaded from resources. Each
 * bitmap font sits at the same index in three parallel static arrays (ids, glyph sheet images,
 * glyph records). A shared active index picks the font that measuring and drawing use, and -1
 * means the Graphics font. Callers load a font, select it by resource id, then measure or draw.
 * Strings are first reordered so 0x06xx runs read right to left, then each glyph is cut from the
 * sheet and placed left to right.
 */
package Game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {
    /**
     * -1 means the Graphics object's current font is used; otherwise this is an index into the
     * three font arrays, assigned by selectFont and reset by setSystemFont.
     */
    private static int activeIndex = -1;
    private static int[] fontIds;
    private static Image[] fontImages;
    // Per font: 10-byte glyph records (char hi/lo, x, y, width, height), followed by one spacing byte
    private static byte[][] fontGlyphs;

    /**
     * Copies a source rectangle of img to the destination anchor point, first trimming the
     * rectangle to the image. When trimming leaves a negative width or height, it prints a warning
     * and draws nothing. For example, on a 32-pixel-wide image a region at x=28 with rw=8 is cut
     * to rw=4.
     */
    public static void drawClippedRegion(Graphics g, Image img, int x, int y, int rw, int rh, int tr, int ex, int ey, int an) {
        if (x < 0) { rw += -x; x = 0; }
        if (y < 0) { rh += -y; y = 0; }
        if (x + rw > img.getWidth()) rw = img.getWidth() - x;
        if (y + rh > img.getHeight()) rh = img.getHeight() - y;
        if (rw >= 0 && rh >= 0) {
            g.drawRegion(img, x, y, rw, rh, tr, ex, ey, an);
            return;
        }
        System.out.println("WARNING MADGraphics: This phone does not support negative clipping");
    }

    public static void setColorRgb(Graphics g, int r, int gg, int b) {
        g.setColor(r, gg, b);
    }

    /**
     * Adds a bitmap font once per resource id, and a repeat call returns at once. The font is not
     * selected here, so selectFont must still be called before use.
     */
    public static void loadFont(int resourceId) {
        int n = 0;
        int m = 0;

        // Growing the arrays by one copies every existing entry through temporary arrays, so each
        // load costs time and memory in proportion to the fonts already held; the new font takes
        // the last slot.
        if (fontIds != null) {
            for (int i = 0; i < fontIds.length; i++) {
                if (fontIds[i] == resourceId) return;
            }
            int oldSize = fontIds.length;
            int newSize = oldSize + 1;
            int[] tIds = new int[oldSize];
            Image[] tImgs = new Image[fontImages.length];
            byte[][] tGlyphs = new byte[fontGlyphs.length][];
            for (int i = 0; i < fontIds.length; i++) {
                tIds[i] = fontIds[i];
                tImgs[i] = fontImages[i];
                tGlyphs[i] = new byte[fontGlyphs[i].length];
                for (int j = 0; j < fontGlyphs[i].length; j++) {
                    tGlyphs[i][j] = fontGlyphs[i][j];
                }
            }
            fontIds = null;
            fontImages = null;
            for (int i = 0; i < fontGlyphs.length; i++) {
                fontGlyphs[i] = null;
            }
            fontGlyphs = null;
            fontIds = new int[newSize];
            fontImages = new Image[newSize];
            fontGlyphs = new byte[newSize][];
            for (int i = 0; i < tIds.length; i++) {
                fontIds[i] = tIds[i];
                fontImages[i] = tImgs[i];
                fontGlyphs[i] = new byte[tGlyphs[i].length];
                for (int j = 0; j < tGlyphs[i].length; j++) {
                    fontGlyphs[i][j] = tGlyphs[i][j];
                }
            }
            m = newSize - 1;
        } else {
            fontIds = new int[1];
            fontImages = new Image[1];
            fontGlyphs = new byte[1][];
            m = 0;
        }
        n = 0;
        byte[] data = ResourceLoader.readBytes(resourceId);
        fontIds[m] = resourceId;
        // Resource layout: glyph count (2 bytes), glyph records, then the glyph sheet image
        int numGlyphs = (((data[n++] & 0xFF) << 8) | (data[n++] & 0xFF));
        fontGlyphs[m] = new byte[numGlyphs * 10 + 1];
        int k = 0;
        for (int i = 0; i < numGlyphs * 10; i++) {
            fontGlyphs[m][i] = data[n + i];
        }
        // The spacing byte after the glyph records is set to 0 for fonts loaded here.
        fontGlyphs[m][numGlyphs * 10] = 0;
        k += numGlyphs * 10;
        fontImages[m] = Image.createImage(data, n + k, data.length - n - k);
        System.gc();
    }

    /**
     * Removes a font by resource id. When the id is not loaded, or one font or fewer is loaded,
     * all fonts are dropped at once.
     */
    public static void unloadFont(int resourceId) {
        int i = 0;
        if (fontIds == null) {
            System.gc();
            return;
        }
        while (i < fontIds.length && fontIds[i] != resourceId) i++;
        if (fontIds.length <= 1 || i >= fontIds.length) {
            fontIds = null;
            fontImages = null;
            for (i = 0; i < fontGlyphs.length; i++) {
                fontGlyphs[i] = null;
            }
            fontGlyphs = null;
            System.gc();
            return;
        }
        // Entries before the match are copied as is, the match is skipped by the j++, and later
        // entries shift down one; removing 7 from ids [4, 7, 9] leaves [4, 9].
        int[] tIds = new int[fontIds.length - 1];
        Image[] tImgs = new Image[fontImages.length - 1];
        byte[][] tGlyphs = new byte[fontGlyphs.length - 1][];
        int j;
        for (j = 0; j < i; j++) {
            tIds[j] = fontIds[j];
            tImgs[j] = fontImages[j];
            tGlyphs[j] = new byte[fontGlyphs[j].length];
            for (int k = 0; k < fontGlyphs[j].length; k++) {
                tGlyphs[j][k] = fontGlyphs[j][k];
            }
        }
        j++;
        for (; j < fontIds.length; j++) {
            tIds[j - 1] = fontIds[j];
            tImgs[j - 1] = fontImages[j];
            tGlyphs[j - 1] = new byte[fontGlyphs[j].length];
            for (int k = 0; k < fontGlyphs[j].length; k++) {
                tGlyphs[j - 1][k] = fontGlyphs[j][k];
            }
        }
        fontIds = null;
        fontImages = null;
        for (j = 0; j < fontGlyphs.length; j++) {
            fontGlyphs[j] = null;
        }
        fontGlyphs = null;
        fontIds = new int[tIds.length];
        fontImages = new Image[tImgs.length];
        fontGlyphs = new byte[tGlyphs.length][];
        for (j = 0; j < tIds.length; j++) {
            fontIds[j] = tIds[j];
            fontImages[j] = tImgs[j];
            fontGlyphs[j] = new byte[tGlyphs[j].length];
            for (int k = 0; k < tGlyphs[j].length; k++) {
                fontGlyphs[j][k] = tGlyphs[j][k];
            }
        }
        System.gc();
    }

    /**
     * Makes the font with this id active and returns true. When the id is not loaded, it returns
     * false and keeps the previous selection.
     */
    public static boolean selectFont(int resourceId) {
        boolean found = false;
        if (fontIds != null) {
            for (int i = 0; i < fontIds.length; i++) {
                if (fontIds[i] == resourceId) {
                    activeIndex = i;
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Switches to a device font and clears the bitmap selection, so the measure and draw methods
     * fall back to Graphics.
     */
    public static void setSystemFont(Graphics g, Font f) {
        g.setFont(f);
        activeIndex = -1;
    }

    public static int getFontHeight(Graphics g) {
        int h = 0;
        int i;
        if (activeIndex != -1) {
            // Height is the tallest glyph record (bytes 8 and 9), so glyphs 10 and 12 high give
            // 12. The loop bound excludes the trailing spacing byte.
            for (i = 0; i < fontGlyphs[activeIndex].length - 1; i += 10) {
                h = Math.max(((((fontGlyphs[activeIndex][i + 8]) & 255) << 8) | ((fontGlyphs[activeIndex][i + 9]) & 255)), h);
            }
        } else {
            h = g.getFont().getHeight();
        }
        return h;
    }

    public static int getStringWidth(Graphics g, String s) {
        int sw = 0;
        int i;
        char c;
        byte b1;
        byte b2;
        int width;
        if (activeIndex != -1) {
            // Each character is found by a linear scan of the records. Its width (bytes 6 and 7)
            // plus the signed spacing byte is added, including after the last character, and
            // characters with no glyph add nothing.
            for (int j = 0; j < s.length(); j++) {
                c = s.charAt(j);
                b1 = (byte)((short)c >> 8 & 255);
                b2 = (byte)((short)c & 255);
                for (i = 0; i < fontGlyphs[activeIndex].length - 1; i += 10) {
                    if (fontGlyphs[activeIndex][i] == b1 && fontGlyphs[activeIndex][i + 1] == b2) {
                        width = ((((fontGlyphs[activeIndex][i + 6]) & 255) << 8) | ((fontGlyphs[activeIndex][i + 7]) & 255));
                        int p = fontGlyphs[activeIndex].length - 1;
                        sw += width + fontGlyphs[activeIndex][p];
                    }
                }
            }
        } else {
            sw = g.getFont().stringWidth(s);
        }
        return sw;
    }

    public static void drawString(Graphics g, String s, int x, int y, int a) {
        // Reverse runs of characters from the 0x06xx block (right-to-left script) into display order
        char[] rc = new char[s.length()];
        boolean adv = true;
        int rca = 0;
        int rcc = 0;
        int i = 0;
        // Non-0x06xx runs are copied in place, and each 0x06xx run is written reversed when the
        // next run starts or the string ends; with X and Y in that block, "abXYc" becomes "abYXc".
        for (i = 0; i < s.length(); i++) {
            if (((short)s.charAt(i) >> 8 & 255) == 6) {
                if (adv) {
                    for (int j = rca; j < rca + rcc; j++) {
                        rc[j] = s.charAt(j);
                    }
                    rca += rcc;
                    adv = false;
                    rcc = 0;
                }
                rcc++;
            } else {
                if (!adv) {
                    for (int j = rca; j < rca + rcc; j++) {
                        rc[j] = s.charAt(i - 1 - (j - rca));
                    }
                    rca += rcc;
                    adv = true;
                    rcc = 0;
                }
                rcc++;
            }
        }
        if (adv) {
            for (int j = rca; j < rca + rcc; j++) {
                rc[j] = s.charAt(j);
            }
        } else {
            for (int j = rca; j < rca + rcc; j++) {
                rc[j] = s.charAt(i - 1 - (j - rca));
            }
        }
        s = new String(rc);

        if (activeIndex != -1) {
            // Anchors are applied by shifting the start point: a 40-pixel-wide string drawn at
            // x=100 starts at 80 with HCENTER and at 60 with RIGHT; TOP and LEFT need no shift.
            if ((a & Graphics.VCENTER) != 0) y -= getFontHeight(g) / 2;
            if ((a & Graphics.HCENTER) != 0) x -= getStringWidth(g, s) / 2;
            if ((a & Graphics.BOTTOM) != 0) y -= getFontHeight(g);
            if ((a & Graphics.RIGHT) != 0) x -= getStringWidth(g, s);
            int t = x;
            i = 0;
            int gIdx = 0;
            int p = fontGlyphs[activeIndex].length - 1;
            for (i = 0; i < s.length(); i++) {
                char p2 = s.charAt(i);
                byte b1 = (byte)((short)p2 >> 8 & 255);
                byte b2 = (byte)((short)p2 & 255);
                // Binary search over the glyph records, which are sorted by character
                int m = 0;
                int n = (fontGlyphs[activeIndex].length - 1) / 10 - 1;
                char c = 0;
                boolean found = false;
                do {
                    // Each step tests the midpoint record, then moves a bound past it and also
                    // tests the record at the new bound; with 5 glyphs the first midpoint is
                    // record 2.
                    int curr = m + (n - m) / 2;
                    // Masking with 0xFF00 drops the sign extension of the high byte, so c compares
                    // as an unsigned character code.
                    c = (char)((fontGlyphs[activeIndex][curr * 10] << 8 & '\uff00') | (fontGlyphs[activeIndex][curr * 10 + 1] & 255));
                    if (fontGlyphs[activeIndex][curr * 10] == b1 && fontGlyphs[activeIndex][curr * 10 + 1] == b2) {
                        found = true;
                        gIdx = curr * 10;
                    } else {
                        if (p2 >= c) {
                            m = curr + 1;
                            if (fontGlyphs[activeIndex][m * 10] == b1 && fontGlyphs[activeIndex][m * 10 + 1] == b2) {
                                found = true;
                                gIdx = m * 10;
                            }
                        } else {
                            n = curr - 1;
                            if (n >= 0 && fontGlyphs[activeIndex][n * 10] == b1 && fontGlyphs[activeIndex][n * 10 + 1] == b2) {
                                found = true;
                                gIdx = n * 10;
                            }
                        }
                    }
                } while (!found && m < n);
                // Characters with no glyph are skipped without moving the pen.
                if (found) {
                    int gx = ((fontGlyphs[activeIndex][gIdx + 2] & 255) << 8 | fontGlyphs[activeIndex][gIdx + 3] & 255);
                    int gy = ((fontGlyphs[activeIndex][gIdx + 4] & 255) << 8 | fontGlyphs[activeIndex][gIdx + 5] & 255);
                    int gw = ((fontGlyphs[activeIndex][gIdx + 6] & 255) << 8 | fontGlyphs[activeIndex][gIdx + 7] & 255);
                    int gh = ((fontGlyphs[activeIndex][gIdx + 8] & 255) << 8 | fontGlyphs[activeIndex][gIdx + 9] & 255);
                    // The glyph's sheet rectangle is drawn with its top-left at the pen position.
                    // The pen then advances by the glyph width plus the spacing byte.
                    drawClippedRegion(g, fontImages[activeIndex], gx, gy, gw, gh, Sprite.TRANS_NONE, t, y, Graphics.LEFT | Graphics.TOP);
                    t += gw + fontGlyphs[activeIndex][p];
                }
            }
        } else {
            // On the device font path, the reordered string and the caller's anchor go straight to
            // Graphics.
            g.drawString(s, x, y, a);
        }
    }
}
