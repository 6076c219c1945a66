/*
 * Holds a match's id and four text fields, all starting empty; toString prints id, content and
 * address but leaves out title and extra.
 */
package unnamed;

public final class MatchInfo {
    public int matchId;
    public String title = "";
    public String content = "";
    public String address = "";
    public String extra = "";

    public final String toString() {
        return new StringBuffer().append("matchId = ").append(this.matchId).append(",content = ").append(this.content)
                .append(",address = ").append(this.address).toString();
    }
}
