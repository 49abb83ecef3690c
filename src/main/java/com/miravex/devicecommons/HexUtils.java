/*
 * Converts between byte arrays and hexadecimal text. It parses hex into bytes, prints bytes as
 * uppercase pairs or as a Java byte list, pads ints to whole bytes, reverses byte-pair order and
 * checks that text holds only hex digits. Parsing and validation both look characters up in the
 * shared lowercase digit string.
 */
package com.miravex.devicecommons;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HexUtils {
    public static final int CHAR_PER_BYTE = 2;

    /**
     * A character's index here is its nibble value, so indexOf turns a lowercase hex digit into
     * 0..15 and anything else into -1.
     */
    private static String numbers = "0123456789abcdef";

    private HexUtils() {
    }

    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) {
            return null;
        }

        // Only spaces are removed and letters are lowercased, so "0A ff" becomes "0aff" and parses
        // to 0x0A, 0xFF; a null input returns null.
        hex = hex.replaceAll(" ", "");
        hex = hex.toLowerCase();

        if (hex.length() % 2 != 0) {
            throw new RuntimeException("invalid length");
        }

        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length(); i += 2) {
            int n1 = numbers.indexOf(hex.charAt(i));

            if (n1 == -1) {
                throw new RuntimeException("invalid number");
            }
            int n2 = numbers.indexOf(hex.charAt(i + 1));

            if (n2 == -1) {
                throw new RuntimeException("invalid number");
            }
            bytes[i / 2] = (byte) ((n1 << 4) | n2);
        }


        return bytes;
    }

    public static String bytes2HexString(byte[] bytes, boolean hasSpace) {
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(((int)bytes[i] & 0xff));

            while (str.length() < 2) {
                str = "0" + str;
            }

            // No space follows the last byte, so {0x0A, 0xFF} with hasSpace gives "0A FF"; an
            // empty array gives an empty string.
            if (hasSpace && i!=bytes.length-1) {
                sb.append(str+" ");
            } else {
                sb.append(str);
            }
        }

        return sb.toString().toUpperCase();
    }

    public static String bytes2HexStringWithCommaBetweenEachByte(byte[] bytes) {
        StringBuffer sb = new StringBuffer();

        // The prefix is always written, so an empty array yields "(byte)0x" alone, while {1, 2}
        // yields "(byte)0x01, (byte)0x02".
        sb.append("(byte)0x");

        for(int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(((int) bytes[i] & 0xff));

            while (str.length() < 2) {
                str = "0" + str;
            }

            if (i != bytes.length - 1) {
                sb.append(str + ", (byte)0x");
            } else {
                sb.append(str);
            }
        }

        return sb.toString();
    }

    public static String int2Hex(int i) {
        String hex = Integer.toHexString(i);

        // Pads to an even digit count: 256 gives "0100", and negatives already have eight digits,
        // so -1 gives "ffffffff".
        if (hex.length() % 2 == 1) {return "0" + hex;}
        return hex;
    }

    public static String reverseOrder(final String msg) {
        StringBuffer sb = new StringBuffer();

        // Walks the pairs from the end, so "0a1b2c" becomes "2c1b0a"; with an odd length the first
        // character is never copied.
        for (int i = msg.length() - 2; i >= 0; i -= 2) {
            sb.append(msg.substring(i, i + 2));
        }

        return sb.toString();
    }

    public static List<String> toHexString(List<byte[]> bytes) {
        List<String> hexStringList = new ArrayList<String>();

        for (byte[] b : bytes) {
            String hexString = bytes2HexString(b, false);

            hexStringList.add(hexString);
        }

        return hexStringList;
    }

    public static boolean isValidHexString(final String hex)
    {
        boolean isValidHexString = false;

        if(hex!=null && !hex.isEmpty())
        {
            String hexLowerCase = hex.toLowerCase(Locale.US);

            isValidHexString = true;

            for(int index=0; index < hexLowerCase.length(); index++)
            {
                char letter = hexLowerCase.charAt(index);

                // Spaces count as invalid here, unlike in hexString2Bytes, and odd lengths are
                // accepted.
                if(numbers.indexOf(letter)==-1)
                {
                    isValidHexString = false;
                    break;
                }
            }
        }

        return isValidHexString;
    }
}
