/*
 * Static settings and shared state for online features: store names, the message limit, the soft
 * key bar, the current request and sequence ids, the waiting flag and the IMSI sent with each
 * request.
 */
package unnamed;

/*
 * 配置
 */
public final class OnlineConfig 
{

	//记录存储名称
	public static String imsiStoreName = "imsigw";
	public static String mailStoreName = "netdatagw";	
		
	//消息
	public static int maxMessages = 30;
	
	public  static SoftKeyBar softKeys = new SoftKeyBar();
	
	/**
	 * When true, RequestSender sends nothing.
	 */
	public static boolean networkRefused = false;	
	
	public static int sequenceId = 0;
	
	//请求类型
	public static int requestType = -1;

	public static String smsNumber = "";
	
	public static String smsPrefix = "";
	
	//正在等待服务器数据的返回
	public static boolean waiting = false;	
	
	public static String imsi;
	

	//网关地址
	public static String gateway = "http://10.0.0.172";
}
