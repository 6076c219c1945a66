package unnamed;

/**
 * Reads values from a byte array by a cursor that only moves forward.
 */
final class LittleEndianReader {
  private byte[] data = null;
  private int offset = 0;

  /**
   * Reads have no bounds check: running past the end of data throws
   * ArrayIndexOutOfBoundsException.
   */
  public LittleEndianReader(Sprite owner, byte[] data) {
    this.data = data;
  }

  public final int readUnsignedShort() {
    // Little-endian: the low byte comes first, so bytes 0x34, 0x12 give 0x1234; both bytes are
    // read unsigned, so the value is 0 to 65535.
    int value = this.data[this.offset] & 255 | (this.data[this.offset + 1] & 255) << 8;
    this.offset += 2;
    return value;
  }

  /**
   * The layout is a 2-byte unsigned length, then that many UTF-8 bytes.
   */
  public final String readUtf() {
    int length = this.readUnsignedShort();
    String text = null;

    try {
      // When decoding fails the result is null, but the cursor still moves past the length.
      text = new String(this.data, this.offset, length, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.offset += length;
    return text;
  }
}
