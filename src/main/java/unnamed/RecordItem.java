package unnamed;

public final class RecordItem {

    public int recordId;
    public String title;
    public String context;
    public String linkUrl;
    public String time;
    public boolean read;
    public int rank;
    public int score;

    public RecordItem(int id) {
        title = "";
        context = "";
        linkUrl = "";
        time = "";
        recordId = id;
    }

    /**
     * Field order here is the stored layout and must match whatever reads it back; only the low 2
     * bytes of recordId are written, so ids above 65535 do not survive.
     */
    public final byte[] toBytes() {
        ByteWriter w = new ByteWriter();
        w.writeInt(recordId, 2);
        w.writeString(title);
        w.writeString(context);
        w.writeString(linkUrl);
        w.writeString(time);
        w.writeBoolean(read);
        w.writeInt(rank, 4);
        w.writeInt(score, 4);
        return w.toByteArray();
    }

    /**
     * Only the identifier and text fields appear; read, rank and score are left out.
     */
    public final String toString() {
        return new StringBuffer()
            .append("m_nRMSID = ").append(recordId)
            .append(",title = ").append(title)
            .append(",context = ").append(context)
            .append(",linkUrl = ").append(linkUrl)
            .append("time = ").append(time)
            .toString();
    }
}
