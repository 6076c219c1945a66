package unnamed;

/**
 * Map data codec. The maps this project ships are stored plain, so decoding hands the bytes back unchanged.
 */
public final class DataCodec {
	/**
	 * Returns the very array passed in, so changes to the result also change the input.
	 */
	public static byte[] decode(byte[] data) {
		return data;
	}
}
