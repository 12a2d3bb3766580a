/*
 * Pairs a decompressed byte array with its count of valid bytes, unchanged.
 */
package lib.snappy;

/**
 * 展開結果（データと有効長）
 */
public class Buffer {
	private byte[] m_Data;
	private int m_Length;

	public Buffer(byte[] data, int length) {
		m_Data = data;
		m_Length = length;
	}

	public byte[] getData() {
		return m_Data;
	}

	public int getLength() {
		return m_Length;
	}
}
