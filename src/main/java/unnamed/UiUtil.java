/*
 * Static helpers for a 240 by 320 screen: a tiled dialog background with a border, flat and
 * labelled panels, outlined text, arrow triangles, word wrapping and clipped scrolling text. It
 * also converts between strings and little-endian UTF-16 bytes, percent-encodes text, loads images
 * and makes random ids. The static initializer loads once the tile image that drawBackground
 * repeats every 16 pixels. Helpers that set a clip finish by resetting it to the full 240 by 320
 * screen, not to the caller's earlier clip.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//界面帮助工具
public final class UiUtil
{
    private static Image dialogBack;

    static
    {
        dialogBack = loadImage("/item/dialogBack.png");
        new Random();
    }

    public UiUtil()
    {
    }

    /// 绘制底板
    public static void drawBackground(Graphics g, int x, int y, int width, int height)
    {
        // 开始的格子坐标
        int w1 = (x / 16);
        int h1 = (y / 16);
        // Grid cells are 16 pixels wide and aligned to the screen origin. For x 10, y 20, width 40
        // and height 30, the columns run 0 to 3 and the rows 1 to 3, each remainder adding one
        // more cell, and the clip trims the tiles to the box.
        int w2 = width / 16 + w1;
        int h2 = height / 16 + h1;
        // 不足一格时多画一格
        if (x % 16 != 0)
        {
            w2++;
        }
        if (width % 16 != 0)
        {
            w2++;
        }
        if (y % 16 != 0)
        {
            h2++;
        }
        if (height % 16 != 0)
        {
            h2++;
        }
        g.setClip(x, y, width, height);
        g.setColor(0x86E0F5);
        // 绘图
        for (int h = h1; h < h2; h++)
        {
            for (int w = w1; w < w2; w++)
            {
                g.drawImage(dialogBack, (w << 4), (h << 4), 0);
            }
        }
        // 边框
        g.setColor(0x927640);
        // The top and left strips span the full edge; the right and bottom strips start 3 pixels
        // in, so they don't refill the corners.
        g.fillRect(x, y, width, 3);
        g.fillRect(x, y, 3, height);
        g.fillRect(x + width - 3, y + 3, 3, height - 3);
        g.fillRect(x + 3, y + height - 3, width - 3, 3);
        g.setClip(0, 0, 240, 320);
    }

    public static String makeRandomId()
    {
        // The >>> 1 clears the sign bit, so the remainder is a digit from 0 to 9; time 1000 and
        // digit 7 give "j10007".
        int random = (new Random().nextInt() >>> 1) % 10;
        long time = System.currentTimeMillis();
        String str = new String("j" + time + random);
        return str;
    }

    //绘制panel
    public static void drawPanel(Graphics g, int x, int y, int w, int h, boolean bSelect)
    {
        if (bSelect)
        {
            g.setColor(0xF1BC49);
        }
        else
        {
            g.setColor(0xFFFFFF);
        }
        g.fillRect(x, y, w, h);
        // The one-pixel shadow lines sit just outside the box, along row y + h and column x + w.
        g.setColor(0x656766);
        g.fillRect(x, y + h, w, 1);
        g.fillRect(x + w, y, 1, h);
    }

    public static void drawLabelPanel(Graphics g, String title, int x, int y, int w, int h, boolean bSelect)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(0x656766);
        g.fillRect(x, y + h, w, 1);
        g.fillRect(x + w, y, 1, h);
        g.setColor(0x000000);
        int dw = TextRenderer.stringWidth(title);
        // Centres the title when it fits: w 100 and a text width of 60 move x by 20, while a wider
        // title starts at x.
        dw = (w - dw) >> 1;
        if (dw > 0)
        {
            x += dw;
        }
        TextRenderer.getInstance().drawString(g, title, x, y + 4);
        if (bSelect)
        {
            // A selected label is redrawn one pixel to the right, which thickens it; the
            // background stays white.
            TextRenderer.getInstance().drawString(g, title, x + 1, y + 4);
        }
    }

    /**
    * 绘制描边文字
    *
    * @param outline
    *            描边颜色
    */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int frontColor, int outline, int offset)
    {
        // The four one-pixel offsets in the outline colour form the outline, and the front colour
        // is drawn last so it sits on top.
        g.setColor(outline);
        TextRenderer.getInstance().drawString(g, text, x - 1, y);
        TextRenderer.getInstance().drawString(g, text, x, y + 1);
        TextRenderer.getInstance().drawString(g, text, x + 1, y);
        TextRenderer.getInstance().drawString(g, text, x, y - 1);
        g.setColor(frontColor);
        TextRenderer.getInstance().drawString(g, text, x, y);
    }

    public static void drawArrowUp(Graphics g, int x, int size, int y)
    {
        g.setColor(0xFFFF00);
        // The base lies on row y from x - size to x + size, with the apex 2*size further down;
        // size 6 gives a 12-pixel-tall triangle. The inner triangle is inset by a pixel to leave a
        // yellow edge.
        g.fillTriangle(x - size, y, x + size, y, x, y + (size << 1));
        g.setColor(0xB9633F);
        g.fillTriangle(x - size + 1, y + 1, x + size - 1, y + 1, x,
                       y + (size << 1) - 1);
    }

    public static void drawArrowDown(Graphics g, int width, int height, int y)
    {
        g.setColor(0xFFFF00);
        // The position is fixed at x 114 to 126 around 120, half the 240-pixel width; only y moves
        // it, and the apex sits 12 pixels above the base.
        g.fillTriangle(114, y, 126, y, 120, y - 12);
        g.setColor(0xB9633F);
        g.fillTriangle(115, y - 1, 125, y - 1, 120, y - 12 + 1);
    }

    public static String bytesToString(byte bytes[])
    {
        if (bytes == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        char c;
        // Reads the bytes in pairs, low byte first, which reverses stringToBytes, so the array
        // must have even length; null input gives null.
        for (int i = 0; i < bytes.length; i += 2)
        {
            c = (char)((bytes[i] & 0xFF) | ((bytes[(i + 1)] & 0xFF) << 8));
            buffer.append(c);
        }
        return buffer.toString();
    }

    public static byte[] stringToBytes(String str)
    {
        byte data[] = null;
        ByteArrayOutputStream outputStream;
        outputStream = new ByteArrayOutputStream();
        char c;
        for (int i = 0; i < str.length(); i++)
        {
            c = str.charAt(i);
            // Writes the low byte then the high byte of each char: "AB" becomes 41 00 42 00.
            byte b0 = (byte)((c & 0xFF));
            byte b1 = (byte)(((c >> 8) & 0xFF));
            outputStream.write(b0);
            outputStream.write(b1);
        }
        try
        {
            data = outputStream.toByteArray();
            outputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return data;
    }
    // 文字自动换行
    public static String[] wrapText(String text, Font font, int width)
    {
        Vector vector = new Vector();
        int start = 0 , i = 1;
        // A line grows one char at a time while it stays narrower than width; the first char that
        // makes it reach width ends the line just before that char. Each single char must be
        // narrower than width for start to advance. Empty text returns null, not an empty array.
        while (i <= text.length())
        {
            String str = text.substring(start, i);
            if (font.stringWidth(str) < width)
            {
                if (i == text.length())
                {
                    str = text.substring(start, i);
                    vector.addElement(str);
                }
                i++;
            }
            else
            {
                i--;
                str = text.substring(start, i);
                vector.addElement(str);
                start = i;
            }
        }
        String lines[] = null;
        if (vector.size() > 0)
        {
            lines = new String[vector.size()];
            for (i = 0; i < lines.length; i++)
            {
                lines[i] = (String)vector.elementAt(i);
            }
            return lines;
        }
        return null;
    }

    public static String[] wrapTextOnChar(String text, Font font, char ch, int width)
    {
        Vector vector;
        vector = new Vector();
        for (int i = 1 , start = 0; i <= text.length();)
        {
            // A separator ends the current line and is dropped, so "|a" gives an empty line and
            // then "a", while a trailing separator adds no empty line.
            if ((text.charAt(i - 1) == ch) && (start <= i - 1))
            {
                String str = text.substring(start, i - 1);
                vector.addElement(str);
                start = i++;
            }
            else if (font.stringWidth(text.substring(start, i)) < width)
            {
                if (i == text.length())
                {
                    String str = text.substring(start, i);
                    vector.addElement(str);
                }
                i++;
            }
            else
            {
                i--;
                vector.addElement(text.substring(start, i));
                start = i;
            }
        }
        String list[] = null;
        if (vector.size() > 0)
        {
            list = new String[vector.size()];

            for (int j = 0; j < list.length; j++)
            {
                list[j] = (String)vector.elementAt(j);
            }
            return list;
        }
        return null;
    }

    public static Image loadImage(String filePath)
    {
        Image image = null;
        try
        {
            // Returns null when Image.createImage throws IOException.
            image = Image.createImage(filePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }
    // URL编码
    public static String urlEncode(String source)
    {
        String result = source;
        try
        {
            byte[] sourceBytes = source.getBytes("UTF-8");
            StringBuffer resultBif = new StringBuffer();
            for (int i = 0; i < sourceBytes.length; i++)
            {
                // Every UTF-8 byte is encoded, letters included. toHexString sign-extends negative
                // bytes, so byte 0xE4 gives "ffffffe4", which is trimmed to "e4", and 0x5 is
                // padded to "05".
                String hex = Integer.toHexString(sourceBytes[i]);
                if (hex.length() > 2)
                {
                    hex = hex.substring(hex.length() - 2, hex.length());
                }
                if (hex.length() == 1)
                {
                    hex = "0" + hex;
                }
                resultBif.append("%");
                resultBif.append(hex);
            }
            result = resultBif.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return result;
    }
    // 文字滚动
    public static void drawScrollingText(Graphics g,String lines[],int bounds[],Counter counter)
    {
        // 裁剪
        g.setClip(bounds[0],bounds[1],bounds[2],bounds[3]);
        // bounds holds x, y, width and height, and the lines are spaced 20 pixels apart.
        g.setColor(0);
        if (counter == null)
        {
            for (int i = 0; i < lines.length; i++)
            {
                g.drawString(lines[i],bounds[0],bounds[1] + i * 20,0);
            }
        }
        else
        {
            int n = bounds[1];
            // The counter pauses for 11 calls, then each call moves value by step; once value
            // passes max it jumps back to min and the pause starts again. Each call advances the
            // counter, so the scroll speed follows how often this is called.
            if (counter.pauseFrames > 10)
            {
                counter.value += counter.step;
                if (counter.value > counter.max)
                {
                    counter.value = counter.min;
                    counter.pauseFrames = 0;
                }
            }
            else
            {
                counter.pauseFrames++;
            }
            n -= counter.value;
            for (int j = 0; j < lines.length; j++)
            {
                // 最后一条字符串，红色右对齐
                if (j == lines.length - 1)
                {
                    // Anchor 24 is TOP | RIGHT, so the last line ends 10 pixels inside the right
                    // edge.
                    g.setColor(0xff0000);
                    g.drawString(lines[j],bounds[0] + bounds[2] - 10, n + j * 20,24);
                }
                else
                {
                    g.setColor(0);
                    g.drawString(lines[j],bounds[0],n + j * 20,0);
                }
            }
        }
        // 复位
        g.setClip(0,0,240,320);
    }
 }
