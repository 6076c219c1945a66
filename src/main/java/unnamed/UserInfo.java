/*
 * Holds a user's id, address text and score, printed together by toString; address starts empty.
 */
package unnamed;

public final class UserInfo {
    public int userId;
    public String address = "";
    public int score;

    public final String toString() {
        return new StringBuffer().append("userId = ").append(this.userId).append(", address = ").append(this.address)
                .append(", score = ").append(this.score).toString();
    }
}
