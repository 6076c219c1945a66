/*
 * Reads values in sequence from a byte array through one cursor, pos, which each read advances:
 * little-endian integers of a given byte width, one-byte booleans, and strings stored as a 2-byte
 * byte count followed by little-endian UTF-16 characters. readString reads the count with readInt
 * and passes it to readUnicode, which decodes up to the first zero character but always skips the
 * full count.
 */
package unnamed;

public final class ByteReader
{
    private byte[] data = null;
    private int pos = 0;

    public ByteReader(byte[] data)
    {
        this.data = data;
    }

    /**
     * Byte i is shifted left by 8*i, so bytes 34 12 read with length 2 give 0x1234; if fewer than
     * length bytes remain, it returns 0 and leaves pos unchanged.
     */
    public final int readInt(int length)
    {
        if (pos + length > data.length)
        {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < length; i++)
        {
            value |= (data[pos + i] & 0xFF) << (i << 3);
        }
        pos += length;
        return value;
    }

    public final String readString()
    {
        // The prefix counts bytes, not characters, so "AB" is stored with a count of 4.
        int length = readInt(2);
        return readUnicode(length);
    }

    public final boolean readBoolean()
    {
        byte value = data[pos++];
        if (value == 1)
        {
            return true;
        }
        return false;
    }

    private String readUnicode(int length)
    {
        if (length == 0)
        {
            return "";
        }
        if (pos + length > data.length)
        {
            throw new ArrayIndexOutOfBoundsException("getString() outLen = " + (pos + length - data.length));
        }
        try
        {
            int len = 0;
            // Scans two bytes at a time for a 00 00 pair: with length 6 and bytes 41 00 42 00 00
            // 00, len becomes 4, "AB" is returned and pos still advances by 6; a zero pair at the
            // very start gives null.
            for (int i = 0; i < length; i += 2)
            {
                if (pos + i + 1 > data.length)
                {
                    break;
                }
                if ((data[pos + i] == 0) && (data[pos + i + 1] == 0))
                {
                    break;
                }
                len += 2;
            }
            if (len == 0)
            {
                pos += length;
                return null;
            }
            String ret = decodeChars(data, pos, len);
            pos += length;
            return ret;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeChars(byte[] buffer, int pos, int length)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
        {
            if (i % 2 != 0)
            {
                int index = i + pos;
                // Only odd indexes emit a char, taking the previous byte as the low half and this
                // byte as the high half.
                char c = (char)((buffer[index] & 0xFF) << 8 | buffer[(index - 1)] & 0xFF);
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
