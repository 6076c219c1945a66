/*
 * Reads little-endian values from a reply byte array, keeping a cursor that each successful read
 * moves forward by the requested size.
 */
package unnamed;

/**
 *	该类为读取网络数据的工具类
 *	
 */
public final class ScoreReplyReader 
{
	
	private byte[] data = null;
	private int position = 0;
	
	/**
	 * 构造函数
	 * @param data 网络传来数据
	 */
	public ScoreReplyReader(byte[] data)
	{
		this.data = data;
	}

	/**
	 * 读取int型数据,按小端模式读取
	 * @param bytes 需要读取的字节数
	 * @return 读取的int值
	 */
	public final int readInt(int bytes) 
	{
		// Reading past the end returns 0 without moving the cursor.
		if(position + bytes > data.length) {
			return 0;
		}
		
		int val = 0;
		for (int i = 0; i < bytes; ++i) 
		{
			// For example, bytes 34 12 read with size 2 give 0x1234.
			val |= (0xFF & data[position + i]) << (i << 3);
		}
		
		position += bytes;
		
		return val;
	}
	
	/**
	 * 读取字符串,内容为空时返回null
	 * @param bytes 需要读取的字节数
	 * @return 读取的字符串
	 */
	public final String readString(int bytes)
	{				
		if(position + bytes > data.length) 
		{
			return null;
		}
		
		try
		{			
			int len = 0;
			// Scans 2-byte units until a 00 00 pair or the end of the field; a 4-byte field 61 00
			// 00 00 gives len 2 and one char.
			for (int i = 0; i < bytes;) 
			{				
				//数组越界保护
				if (position + i + 1 > data.length) 
				{
					break;
				}
				
				//2个以0结尾
				if (!(data[position + i] == 0 && data[position + i + 1] == 0))
				{
					len += 2;
				}
				else
				{
					break;
				}
				
				i += 2;
			}
			
			//长度为0,返回空
			if(len == 0)
			{
				// An empty field still consumes its full size.
				position += bytes;
				return null;
			}
			
			StringBuffer st = new StringBuffer();
			
			
			for(int i = 0; i < len; ++i)
			{
				if((i % 2) != 0)
				{
					// At each odd index, the previous byte is the low half and this byte the high
					// half of one char.
					st.append((char)(data[position + i -1] & 0xFF | (data[position + i] & 0xFF) << 8));
				}
			}
			
			String val = st.toString(); 
			
			position += bytes;
			
			return val;
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
		
		return null;
		
	}
}
