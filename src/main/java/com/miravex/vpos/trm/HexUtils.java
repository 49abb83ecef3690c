package com.miravex.vpos.trm;

public class HexUtils {
    private static final String numbers = "0123456789abcdef";


    /**
     * Null input returns null. Spaces are stripped and case is ignored, so "0A 1b" gives {0x0A,
     * 0x1B}. An odd length or any non-hex character throws RuntimeException.
     */
    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) {
            return null;
        }

        hex = hex.replaceAll(" ", "").toLowerCase();

        if (hex.length() % 2 != 0) {
            throw new RuntimeException("invalid length");
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            int b1 = numbers.indexOf(hex.charAt(i));
            if (b1 == -1) {
                throw new RuntimeException("invalid number");
            }
            int b2 = numbers.indexOf(hex.charAt(i + 1));
            if (b2 == -1) {
                throw new RuntimeException("invalid number");
            }
            // The first character is the high nibble and the second the low one, so "e5" gives
            // 0xE5.
            bytes[i / 2] = (byte) ((b1 << 4) | b2);
            //e.g., b1 = 1110 and b2 = 1010, then bytes[i / 2]=11101010
        }
        return bytes;
    }

    /**
     * Writes two uppercase digits per byte. With spaces, {0x05, 0xAB} gives "05 AB", with no
     * trailing space. A null array throws NullPointerException.
     */
    public static String bytes2HexString(byte[] b, boolean spaces) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String s;
            s = Integer.toHexString(b[i] & 0xFF);
            //ensure put a 0 at the front if the value is < 2 hex character e.g 5 => 05
            while (s.length() < 2) {
                s = "0" + s;
            }
            if (spaces && i != b.length - 1) {
                sb.append(s + " ");
            } else {
                sb.append(s);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Null rows are skipped and the rest are joined with no separator.
     */
    public static String bytesToString(byte b[][]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            if(b[i] != null)
                sb.append(HexUtils.bytesToString(b[i]));
        }
        return sb.toString();
    }

    public static String bytesToString(byte b[]) {
        return bytesToString(b, 1, "");
    }


    /**
     * Writes lowercase hex and appends split after every nByte bytes, including after the last
     * byte. For example, {1,2,3,4} with nByte 2 and ":" gives "0102:0304:". An nByte of 0 throws
     * ArithmeticException.
     */
    public static String bytesToString(byte b[], int nByte, String split) {

        StringBuffer sb = new StringBuffer();
        int Count = 1;
        for (byte aB : b) {
            sb.append(String.format("%02x", aB & 255));
            if (Count % nByte == 0) {
                sb.append(split);
            }

            ++Count;
        }

        return sb.toString();
    }

    /**   
     * Parse a String of hexa for 2 digit into a table of bytes  
     *
     * @param putInHex hexa to use  
     * @return Array of byte corresponding to values specified into putInHex
     */
    public static byte[] parseArrayofByte(String putInHex)
    {
        // Expects an even count of hex digits with no spaces or separators; either case is
        // accepted.
        byte [] Result  = new byte[putInHex.length()/2];
        for (int i=0;i<putInHex.length();i+=2)
        {
            int tempInt = Integer.parseInt(putInHex.substring(i, i + 2), 16);
            Result[i/2] = (byte)tempInt;
        }
        return Result;  
    }

    /**   
     * Parse a String of hexa about all the TLV into putInHex, for 2 digit into a table of bytes  
     *
     * @param putInHex hexa to use  
     * @return Array of byte corresponding to values specified into putInHex
     */
    public static byte[][] parseArrayofBytes(String putInHex) {
        // Each ';'-separated field becomes one row, so "0102;03" gives {{0x01,0x02},{0x03}}.
        String[] strBytes = putInHex.split(";");
        byte[][] result = new byte[strBytes.length][];
        for (int i = 0; i < strBytes.length; i++) {
            result[i] = parseArrayofByte(strBytes[i]);
        }
        return result;
    }
}
