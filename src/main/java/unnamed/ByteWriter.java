/*
 * Builds a little-endian byte buffer for network data. Callers append integers, length-prefixed
 * two-byte-per-char strings and one-byte booleans in the order the server expects. They then call
 * toByteArray once to take the bytes, which closes and drops the stream, so the writer cannot be
 * written to after that.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 *	该类为发送网络数据的工具类
 */
public final class ByteWriter 
{
	
	private ByteArrayOutputStream out = null;
	
	public ByteWriter()
	{
		this.out = new ByteArrayOutputStream();
	}
	
	/**
	 * 写入int型数据,按小端模式写入
	 * @param val 写入的int值
	 * @param bytes 写入的字节数
	 */
	public final void writeInt(int val, int bytes)
	{
		for(int i = 0; i < bytes; ++i)
		{
			// (i << 3) is the bit shift for byte i, so writeInt(0x1234, 2) writes 0x34 then 0x12;
			// bits above the requested byte count are dropped.
			out.write((val >> (i << 3)) & 0xFF);
		}
	}
	
	/**
	 * 写入String,先写2个字节的长度,再按小端写入每个字符
	 * @param val 写入的String值
	 */
	public final void writeString(String val)
	{
		if(val == null)
		{
			//内容长度0
			int count = 0;
			writeInt(count,2);
			return;

		}
		
		//内容长度(字节数)
		int count = val.length() << 1;
		
		writeInt(count,2);
		
		try
		{
			byte[] buf;
			
			if(val != null)
			{
				buf = new byte[val.length() << 1];
				
				for(int i = 0; i < val.length(); ++i)
				{
					char c = val.charAt(i);
					// Low byte of each char comes first, matching the little-endian integers.
					buf[i << 1] = (byte)c;
					buf[(i << 1) + 1] = (byte)(c >> 8);
				}
				
			}
			else
			{
				buf = new byte[0];
			}
			
			int n = buf.length;
			
			for(int j = 0; j < count; ++j)
			{
				if(j >= n)
				{
					out.write(0);
				}
				else 
				{
					out.write(buf[j]);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * 写入boolean值,占1个字节
	 * @param val
	 */
	public final void writeBoolean(boolean val)
	{
		
		if(val)
		{
			out.write(1);
		}
		else
		{
			out.write(0);
		}
		
	}
	
	/**
	 * 发送给服务器的网络数据
	 * @return bytes 网络数据
	 */
	public final byte[] toByteArray()
	{
		byte[] bytes = out.toByteArray();
		
		//关闭
		try 
		{
			out.close();
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// After this, any further write or toByteArray call meets a null stream.
		out = null;
		
		return bytes;
	}
	

}
