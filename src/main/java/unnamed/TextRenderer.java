package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Pixel-based font renderer.
 * Renders text using raw glyph bitmap data from a .dat font file.
 */
public final class TextRenderer {

/** Hashtable mapping Character → byte[] pixel bitmask for each loaded glyph */
    private Hashtable glyphs = new Hashtable();

/** Singleton instance */
    private static TextRenderer instance = null;

/**
  * Private constructor — use getInstance() to obtain the shared instance.
  */
    private TextRenderer() {
        // Glyphs are loaded once, when the shared instance is first created.
        loadFont();
    }

/**
  * Returns the singleton instance, creating it on first call.
  * @return the shared TextRenderer
  */
    public static TextRenderer getInstance() {
        // Lazy creation. After release() the next call builds a fresh instance and reads the font
        // file again.
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

/**
  * Releases the singleton and its glyph data to free memory.
  */
    public static void release() {
        if (instance != null) {
            // Drops the glyph table so it can be collected even if a caller still holds the old
            // instance.
            instance.glyphs = null;
            instance = null;
        }
    }

/**
  * Loads font glyph data from the .dat resource file.
  * File format: [int count] then for each glyph: [char code][pixel bytes].
  * Glyphs below 0x80 take 12 bytes, all others 24 bytes.
  */
    private void loadFont() {
        try {
            InputStream in = this.getClass().getResourceAsStream("/font12.dat");
            DataInputStream dis = new DataInputStream(in);

            // The stream is big-endian, so count is a 4-byte int and each code is a 2-byte char.
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                char ch = dis.readChar();
                // Codes below 128 store 12 rows of one byte each (8 px wide). Others store 12 rows
                // of two bytes each (12 px wide, top 4 bits of the second byte used).
                int numBytes = ch < (char) 128 ? 12 : 24;
                byte[] data = new byte[numBytes];
                dis.readFully(data);
                // If the same code appears twice, the later entry replaces the earlier one.
                this.glyphs.put(new Character(ch), data);
            }
            dis.close();
        } catch (Exception ex) {
            // Any read failure stops loading. Glyphs read so far stay usable, and the rest fall
            // back to drawChar.
            ex.printStackTrace();
        }
    }

/**
  * Returns the pixel width of a glyph (12 or 8 depending on character code).
  * @param ch the character
  * @return width in pixels
  */
    private static int glyphWidth(char ch) {
        return ch < 128 ? 8 : 12;
    }

/**
  * Returns the pixel advance width of a glyph (12 or 6 depending on character code).
  * @param ch the character
  * @return advance width in pixels
  */
    private static int advanceWidth(char ch) {
        return ch < 128 ? 6 : 12;
    }

/**
  * Returns the total pixel width of a string including 1px inter-glyph spacing.
  * @param text the string to measure
  * @return total width in pixels
  */
    public static int stringWidth(String text) {
        int total = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            // Each glyph adds one pixel of spacing, as drawString advances. For example, "ab"
            // measures (6+1)*2 = 14 px.
            total += advanceWidth(text.charAt(i)) + 1;
        }
        return total;
    }

/**
  * Draws a single glyph at the given position by iterating its pixel bitmask.
  * @param g graphics context
  * @param ch character to draw
  * @param x left pixel position
  * @param y top pixel position
  */
    private void drawGlyph(Graphics g, char ch, int x, int y) {
        byte[] data = (byte[]) glyphs.get(new Character(ch));
        if (data == null) {
            // Fallback: use LCDUI's built-in character renderer
            g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Bits are read most significant first. A row ends after width bits, and the next row
        // always starts on a fresh byte.
        int row = 0;
        int col = 0;
        int width = glyphWidth(ch);
        int idx = 0;
        int bit = 0;
        // Assumes the bitmap has at least one byte.
        byte cell = data[idx];

        do {
            // Here bit is always below 8 or below 12, so bit % 8 selects the bit within the
            // current byte.
            if ((cell & (128 >> bit % 8)) != 0) {
                g.drawLine(x + col, y + row, x + col, y + row);
            }
            col++;
            bit++;

            // End of a row. Unused low bits of the current byte are skipped.
            if (bit == width) {
                col = 0;
                row++;
                bit = 0;
                if (++idx < data.length) {
                    cell = data[idx];
                } else {
                    return;
                }
            } else if (bit == 8) {
                if (++idx < data.length) {
                    cell = data[idx];
                } else {
                    return;
                }
            }
        } while (true);
    }

/**
  * Draws a string at the given position using pixel-based font rendering.
  * @param g graphics context
  * @param text string to render
  * @param x starting left pixel position
  * @param y top pixel position
  */
    public final void drawString(Graphics g, String text, int x, int y) {
        if (text == null) return;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            drawGlyph(g, ch, x, y);
            // The pen advances by the advance width plus 1, not by the bitmap width, so 8-px
            // glyphs overlap their neighbours by 2 px of bitmap.
            x += advanceWidth(ch) + 1;
        }
    }

/**
  * Draws a string that wraps past 225px back to x=10 on a new line 18px lower.
  * The 'width' parameter is not used.
  * @param g      graphics context
  * @param text   string to render
  * @param x      starting left pixel position
  * @param y      top pixel position
  * @param width  unused
  */
    public final void drawWrapped(Graphics g, String text, int x, int y, int width) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            // The pen advances before drawing, so the first glyph lands one advance to the right
            // of x.
            x += advanceWidth(ch) + 1;
            // Wrapping is tested per glyph against a fixed 225 px limit. Each new line starts at
            // x=10, 18 px lower.
            if (x > 225) {
                x = 10;
                y += 18;
            }
            drawGlyph(g, ch, x, y);
        }
    }
}
