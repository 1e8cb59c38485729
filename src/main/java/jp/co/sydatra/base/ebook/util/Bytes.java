/*
 * Converts between byte arrays and lowercase hex strings, left-padded bit strings, and big-endian
 * two-byte shorts.
 */
package jp.co.sydatra.base.ebook.util;

import java.util.Arrays;

/**
 * Byte 配列のユーティリティクラス
 */
public class Bytes {

	/**
	 * バイト配列を文字列に変換する。
	 */
	public static String toString(final byte[] val) {
		if (val == null) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		int len = val.length;
		for (int i = 0; i < len; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending, so (byte)0xFF becomes
			// "ff" and an empty array gives "".
			buf.append(String.format("%02x", val[i] & 0xFF));
		}
		return buf.toString();
	}

	/**
	 * 文字列をバイト配列に変換する。
	 */
	public static byte[] fromString(final String hexstring) {
		int len = hexstring.length();
		byte out[] = new byte[len / 2];

		// Reads one byte per pair of characters, so "0aff" gives {0x0A, 0xFF}; an odd last
		// character is ignored and a non-hex pair throws NumberFormatException.
		for (int i = 0; i < (len / 2); i++) {
			String s = hexstring.substring(i * 2, (i * 2) + 2);
			out[i] = (byte) (Integer.parseInt(s, 16) & 0xff);
		}

		return out;
	}

	/**
	 * 二進数表現の文字列をバイト配列に変換する。
	 */
	public static byte[] fromBinaryString(final String bitstring, Integer buflen) {
		// 8ビット単位に拡張
		int rem = bitstring.length() % 8;
		String bits = bitstring;
		// Zeros go on the left, so "101" becomes "00000101" and yields {5}.
		if (rem > 0) {
			char[] pad = new char[8 - rem];
			Arrays.fill(pad, '0');
			bits = new String(pad) + bits;
		}

		int len;
		if (buflen == null) {
			len = bits.length() / 8;
		} else {
			// A buflen larger than the padded bits fills the tail with zero bytes; a smaller one
			// keeps only the leading bytes.
			len = buflen;
		}
		byte out[] = new byte[len];

		for (int i = 0; i < len; i++) {
			if ((i * 8) + 8 <= bits.length()) {
				String s = bits.substring(i * 8, (i * 8) + 8);
				out[i] = (byte) (Integer.parseInt(s, 2) & 0xff);
			} else {
				out[i] = 0;
			}
		}

		return out;
	}

	/**
	 * Short型をバイト配列に変換する
	 */
	public static byte[] fromShort(final short i) {
		byte[] val = new byte[2];
		for (int ii = 0; ii < 2; ii++) {
			// The high byte comes first, so 0x1234 gives {0x12, 0x34}.
			val[ii] = Integer.valueOf(i >> (2 - 1 - ii) * 8).byteValue();
		}
		return val;
	}

	/**
	 * バイト配列をShort型に変換する
	 */
	public static short toShort(final byte[] val) {
		short i = 0;
		// Reads the first two bytes big-endian, the inverse of fromShort; an array shorter than
		// two throws.
		for (int ii = 0; ii < 2; ii++) {
			i |= (Integer.valueOf(val[ii] & 0xff).shortValue()) << (2 - 1 - ii) * 8;
		}
		return i;
	}
}
