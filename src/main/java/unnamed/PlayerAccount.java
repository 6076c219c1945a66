/*
 * Holds a player's account record and flattens it with ByteWriter in a fixed order: rmsId in 2
 * bytes, userId in 4, the province, city and phone strings, score in 4, then phoneBound. Any
 * reader must take the fields in that order and width. toString leaves out phoneBound.
 */
package unnamed;

public final class PlayerAccount {
    //索引
    public int rmsId = 2;

    //用户ID
    public int userId = -1;

    //用户所在省份
    public String province = "";
    //用户所在城市
    public String city = "";
    //用户手机号码


    public String phoneNum = "";
    //用户积分
    public int score = -1;
    //是否已绑定手机
    public boolean phoneBound;

    public final byte[] toBytes() {
        ByteWriter bw = new ByteWriter();
        bw.writeInt(rmsId, 2);
        bw.writeInt(userId, 4);
        bw.writeString(province);
        bw.writeString(city);
        bw.writeString(phoneNum);
        bw.writeInt(score, 4);
        bw.writeBoolean(phoneBound);
        return bw.toByteArray();
    }

    public final String toString() {
        return "m_nRMSID = " + rmsId + ", userId = " + userId + ", province = " + province + ",city = " + 
                city + ",phoneNum = " + phoneNum +  ",score = " + score;
    }
}
