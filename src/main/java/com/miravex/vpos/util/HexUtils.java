/*
 * Converts between byte arrays and lowercase hex text, with multi-array forms that join the output
 * or split the input on semicolons.
 */
package com.miravex.vpos.util;

public final class HexUtils {

	private HexUtils() {
	}

	public static String bytesToString(byte[][] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Null rows are skipped, and rows are joined with no separator.
			if (data[i] != null)
				buf.append(bytesToString(data[i], 1, ""));
		}
		return buf.toString();
	}

	public static String bytesToString(byte[] data) {
		return bytesToString(data, 1, "");
	}

	public static String bytesToString(byte[] data, int bytesPerGroup,
			String group_separator) {
		StringBuffer buf = new StringBuffer();
		int count = 1;
		for (byte b : data) {
			buf.append(String.format("%02x", (b & 0xff)));
			// The separator follows every bytesPerGroup-th byte, including the last; {0x0A, 0xFF}
			// with 1 and a space gives "0a ff ".
			if (count++ % bytesPerGroup == 0)
				buf.append(group_separator);
		}
		return buf.toString();
	}

	public static byte[] parseArrayofByte(String data) {
    	// Spaces are removed before digits are paired, so "0A FF" parses to {0x0A, 0xFF}.
    	data = data.replaceAll(" ", "");
		byte[] arr = new byte[data.length() / 2];
		for (int i = 0; i < data.length(); i += 2) {
			arr[i / 2] = (byte) Integer.parseInt(data.substring(i, i + 2), 16);
		}
		return arr;
	}

	public static byte[][] parseArrayofBytes(String dataCsl) {
		// Each semicolon-separated part is parsed on its own.
		String dataStr[] = dataCsl.split(";");
		byte[][] arr = new byte[dataStr.length][];
		for (int i = 0; i < dataStr.length; i++) {
			arr[i] = parseArrayofByte(dataStr[i]);
		}
		return arr;
	}
}
