/*
 * Builds and sends server requests. sendRequest records the request type in OnlineConfig and stops
 * when networking was declined. For every type but 5 it shows a connecting popup and sets the
 * waiting flag. It then appends type-specific query fields to the common prefix from buildUrl and
 * hands the URL to the screen's loader.
 */
package unnamed;

/*
 * 发送请求
 */
public final class RequestSender 
{

	public ScreenController screen;
	
	public RequestSender(ScreenController screen)
	{
		this.screen = screen;
	}
	
	public final void sendRequest(int type)
	{
		
		StringBuffer buf = null;
		String url = "";
		
		//请求类型
		OnlineConfig.requestType = type;
		
		if (OnlineConfig.networkRefused) 
		{
			if (OnlineConfig.requestType != 5) 
			{
				// Every type other than 5 gets a fixed message in a popup; type 5 returns
				// silently.
				String msg = "\u60a8\u53d6\u6d88\u4e86\u8054\u7f51\u6216\u8005\u6ca1\u6709\u9009\u62e9\u8054\u7f51\u65b9\u5f0f\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u7a0b\u5e8f\uff0c\u5141\u8bb8\u8054\u7f51\u5e76\u6b63\u786e\u9009\u62e9\u8054\u7f51\u65b9\u5f0f\u540e\u5c1d\u8bd5\uff01";
				
				screen.popup.show(msg,0,null);
			}
			
			return;
		}
		
		if (OnlineConfig.requestType != 5)	
		{
			OnlineConfig.waiting = true;
			screen.popup.show("正在连接...",0,null);
		}
		
		
		// Types by page: 0 upload score, 1 download ranking, 2 join race, 3 my races, 4 race list,
		// 5 messages, 6 user info, 7 change user info, 8 bind.
		switch (type) 
		{
		case 0:
			buf = buildUrl("http://game-server.example:5012/UpLoadScore.aspx",OnlineConfig.requestType);
			buf.append("&" + "userid=").append(screen.player.userId);
			buf.append("&" + "province=").append(UiUtil.urlEncode(screen.player.province));
			buf.append("&" + "city=").append(UiUtil.urlEncode(screen.player.city));
			buf.append("&" + "score=").append(screen.player.score);
			
			url = buf.toString();
			break;
		case 1:
			buf = buildUrl("http://game-server.example:5012/DownLoadScore.aspx",1);
			buf.append("&" + "userid=").append(screen.player.userId);
			
			url = buf.toString();
			break;
		case 6:
			buf = buildUrl("http://game-server.example:5012/GetUserMsg.aspx",6);
			buf.append("&" + "userid=").append(screen.player.userId);
			
			url = buf.toString();
			break;
		case 2:
			buf = buildUrl("http://game-server.example:5012/JoinRace.aspx",2);
			buf.append("&" + "userid=").append(screen.player.userId);
			// Needs screen.races loaded and selectedRaceIndex within it, otherwise this line
			// throws.
			buf.append("&" + "raceId=").append(screen.races[screen.selectedRaceIndex].matchId);
			buf.append("&" + "operating=").append(1);
			buf.append("&" + "score=").append(screen.player.score);
			
			url = buf.toString();
			break;
		case 7:
			buf = buildUrl("http://game-server.example:5012/AlterUserMsg.aspx",7);
			buf.append("&" + "userid=").append(screen.player.userId);
			buf.append("&" + "province=").append(UiUtil.urlEncode(screen.player.province));
			buf.append("&" + "city=").append(UiUtil.urlEncode(screen.player.city));
			
			url = buf.toString();
			break;
		case 8:
			buf = buildUrl("http://game-server.example:5012/Bind.aspx",8);
			buf.append("&" + "userid=").append(screen.player.userId);
			
			url = buf.toString();
			break;
		case 5:
			buf = buildUrl("http://game-server.example:5012/Message.aspx",OnlineConfig.requestType);
			buf.append("&" + "userid=").append(screen.player.userId);
			// Sends the token that parseMessages saved from the last message reply.
			buf.append("&" + "time=").append(UiUtil.urlEncode(screen.savedToken));
			
			url = buf.toString();
			break;
		case 3:
			buf = buildUrl("http://game-server.example:5012/MyRace.aspx",3);
			buf.append("&" + "userid=").append(screen.player.userId);
			
			url = buf.toString();
			break;
		case 4:
			buf = buildUrl("http://game-server.example:5012/Race.aspx",4);
			buf.append("&" + "userid=").append(screen.player.userId);
			
			url = buf.toString();
			break;
		
		}
		
		// An unlisted type leaves url empty, so nothing is sent, although the popup and waiting
		// flag may already be set.
		if (url.length() != 0) 
		{
			screen.urlLoader.request(url, "");	
			System.out.println(url);
		}	
	}
	
	/**
	 * Builds the common query: IMSI, a fixed user-agent string, app id, channel, the current
	 * sequence id and the protocol id. The query opens with '?', so callers add further fields
	 * with '&'.
	 */
	public static StringBuffer buildUrl(String baseUrl, int protocolId) 
	{
		StringBuffer url = new StringBuffer(baseUrl);
		url.append("?imsi=").append(OnlineConfig.imsi);
		url.append("&ua=").append("Nokia_N7370");
		url.append("&appid=").append("YOUR_APP_ID");
		url.append("&channelid=").append("1");
		// The sequence id is read here, not incremented.
		url.append("&sequeceid=").append(OnlineConfig.sequenceId);
		url.append("&protocalid=").append(protocolId);
		return url;
	}
	
}
