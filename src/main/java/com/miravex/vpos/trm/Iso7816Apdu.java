package com.miravex.vpos.trm;

import com.miravex.devicecommons.card.command.Type;

import javax.smartcardio.CommandAPDU;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Builds the APDU
 * CLA INS P1 P2 Lc Data Le
 * For a Short Encoded Data it will be:
 * CLA INS P1 P2 Le
 * For a Short Encoded Command:
 * CLA INS P1 P2 Lc Data
 *
 * Any other combination will generate an IllegalArgumentException
 *
 *
 */
public class Iso7816Apdu {

    public static final int ISO_7816_APDU_MIN_LENGTH = 5;

    private static final int BYTE_MASK = 0xFF;
    public static final int RESPONSE_DATA_LENGTH = 2;
    public static final int MAX_READ_BINARY_LENGTH = 256;
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private byte lc;
    private byte le;
    private byte[] data;
    private CommandAPDU commandApdu;

    // Two bytes response (if success SW1 = 0x90, SW2 = 0x00)
    private static final byte APDU_SUCCESS_SW1 = (byte)0x90;
    private static final byte APDU_SUCCESS_SW2 = (byte)0x00;

    /**
     * CLA is fixed at 0x90, and P1 and P2 at zero.
     */
    public Iso7816Apdu(byte ins, byte[] data) {
        this.cla = (byte)0x90;
        this.ins = ins;
        this.p1 = 0;
        this.p2 = 0;
        this.lc = 0;
        this.le = 0;
        byte[] apdu = initFullApdu(data);
        this.commandApdu = new CommandAPDU(apdu);
    }

    public Iso7816Apdu(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.lc = 0;
        this.le = 0;
        byte[] apdu = initFullApdu(data);
        this.commandApdu = new CommandAPDU(apdu);
    }

    /**
     * Builds a command with no data and only an expected response length. An le of 0 requests 256
     * bytes, the most a one-byte Le can ask for.
     */
    public Iso7816Apdu(byte cla, byte ins, byte p1, byte p2, byte le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.lc = 0;
        this.le = le;
        int leValue = le & BYTE_MASK;
        if (le == 0) { // if le is zero, then treat it as 256 so that 256 bytes can be read in one go
            leValue = 256;
        }
        this.commandApdu = new CommandAPDU(this.cla, this.ins, this.p1, this.p2, new byte[]{}, leValue);
    }

    /**
     * Writes, HCE commit and commands without data get no trailing Le byte. Other commands with
     * data end with this.le, which every constructor leaves at 0. Null data gives a 5-byte header
     * with Lc 0.
     */
    private byte[] initFullApdu(byte[] data) {

        int dataSize = 0;
        if (data != null) {
            dataSize = data.length;
            this.lc = (byte)(dataSize & BYTE_MASK);
        }

        byte[] header = new byte[ISO_7816_APDU_MIN_LENGTH];

        header[0] = this.cla;
        header[1] = this.ins;
        header[2] = this.p1;
        header[3] = this.p2;
        header[4] = this.lc;

        byte[] apdu;
        if (dataSize > 0) {

            if (Type.WRITE_BINARY_ISO_7816.equals(Type.valueOf(this.ins)) || Type.CUBIC_HCE_COMMIT.equals(Type.valueOf(this.ins))) {
                apdu = new byte[header.length + dataSize];
            } else {
                apdu = new byte[header.length + dataSize + 1]; // 1 is for le
                apdu[apdu.length-1] = this.le;
            }

        } else {
            apdu = new byte[header.length];
        }
        System.arraycopy(header, 0, apdu, 0, header.length);
        // For empty or null data, getData() stays null.
        if (dataSize > 0) {
            System.arraycopy(data, 0, apdu, header.length, dataSize);
            this.data = ArrayUtils.clone(data);
        }

        return apdu;
    }

    public CommandAPDU getCommandApdu() {
        return commandApdu;
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns true if the response APDU has SW1/SW2 both = 0x90 and 0x00, false if missing response bytes or contains 
     * any other response code 
     * @param data the response APDU
     * @return true if the status word signals success
     */
    public static boolean isIso7816ResponseOk(final byte[] data) {
        boolean result = false;
        // At least two bytes are needed, and only the last two are checked.
        if (data != null && data.length > 1) {
            int position = data.length - 2;
            if (data[position] == APDU_SUCCESS_SW1 && data[position+1] == APDU_SUCCESS_SW2) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Removes the first 1 byte address, and the trailing 2 bytes (SW1 and SW2)
     * @param data the response APDU
     * @return the response data without the address and status bytes
     */
    public static byte[] removeResponseBytes(final byte[] data) {
        // Arrays shorter than two bytes come back unchanged. {A, d1, d2, 90, 00} gives {d1, d2},
        // and exactly two bytes give an empty array.
        byte[] result = data;
        if (data != null && data.length >= 2) {
            result = ArrayUtils.subarray(data, 1, data.length-2);
        }
        return result;
    }
}
