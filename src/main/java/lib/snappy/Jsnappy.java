/*
 * Snappy-decompresses a whole array; the Buffer's valid length is the entire output.
 */
package lib.snappy;

import org.iq80.snappy.Snappy;

/**
 * Snappy展開
 */
public class Jsnappy {
	public static Buffer decompress(byte[] compressed) {
		byte[] out = Snappy.uncompress(compressed, 0, compressed.length);
		return new Buffer(out, out.length);
	}
}
