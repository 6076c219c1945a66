/*
 * Holds one message record and flattens it to bytes with ByteWriter in a fixed order: recordId,
 * title, content, linkUrl, time, read, kind, raceId.
 */
package unnamed;

public final class RecordItem {

    public int recordId;
    public String title;
    public String content;
    public String linkUrl;
    public String time;
    public boolean read;
    public int kind;
    public int raceId;

    public RecordItem(int id) {
        // Text fields start empty rather than null, so toBytes and toString see strings until a
        // caller sets them.
        title = "";
        content = "";
        linkUrl = "";
        time = "";
        recordId = id;
    }

    public final byte[] toBytes() {
        ByteWriter w = new ByteWriter();
        // Any reader must take the fields back in this order, with the widths passed here.
        w.writeInt(recordId, 2);
        w.writeString(title);
        w.writeString(content);
        w.writeString(linkUrl);
        w.writeString(time);
        w.writeBoolean(read);
        w.writeInt(kind, 4);
        w.writeInt(raceId, 4);
        return w.toByteArray();
    }

    /**
     * Only the identifier and text fields appear; read, kind and raceId are left out.
     */
    public final String toString() {
        return new StringBuffer()
            .append("m_nRMSID = ").append(recordId)
            .append(",title = ").append(title)
            .append(",context = ").append(content)
            .append(",linkUrl = ").append(linkUrl)
            .append("time = ").append(time)
            .toString();
    }
}
