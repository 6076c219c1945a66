package unnamed;

/*
 * 用户信息
 */
public final class UserInfo3 {

	public String nickname;
	public String province;
	public String city;
	public String score;
	public String avatar;
	public boolean hasUpdate;

	public UserInfo3() {
		
		nickname = "";
		province = "";
		city = "";
		score = "";
		avatar = "";
		
	}

}
