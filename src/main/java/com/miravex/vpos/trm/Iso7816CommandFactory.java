/*
 * Builds ISO 7816 command APDUs through Iso7816Apdu and returns their encoded bytes.
 * convertTrmCommandToApdu is the entry point: it switches on the TrmCommand type and hands the raw
 * command data to the matching factory method. For read and write, that data is a packed parameter
 * array whose first two bytes give the file offset placed in P1 and P2.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.ByteUtils;
import com.miravex.devicecommons.card.command.Type;
import com.miravex.vpos.exception.IllegalParameterException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * CLA INS P1 P2 Lc Data
 * where for read and write binary p1 and p2 represent a file offset
 *
 * read binary: CLA INS p1 p2 Le
 * write binary: CLA INS p1 p2 Lc data
 */
public class Iso7816CommandFactory {

    /**
     * Class byte used by every command here except the HCE commit, which uses CLA_PROPRIETARY.
     */
    private static final byte CLA = 0x00;


    private static final int WRITE_BINARY_MIN_PARAM_LENGTH = 3;
    private static final int READ_BINARY_PARAM_LENGTH = 3;

    private static final int OFFSET_BYTES = 2;


    private static final byte BYTE_MASK = (byte)0xFF;
    private static final byte LSB_MASK = (byte)0xFF;
    private static final byte MSBIT_MASK = (byte)0x7F;


    private static final byte SELECT_INS = Type.SELECT_ISO_7816.getVal();
    private static final byte MUTUAL_AUTH_INS = Type.MUTUAL_AUTH_ISO_7816.getVal();
    private static final byte READ_BINARY_INS = Type.READ_BINARY_ISO_7816.getVal();
    private static final byte WRITE_BINARY_INS = Type.WRITE_BINARY_ISO_7816.getVal();
    private static final byte HCE_COMMIT_INS = Type.CUBIC_HCE_COMMIT.getVal();

    private static final byte CLA_PROPRIETARY = (byte)0x80;

    private Iso7816CommandFactory() {}

    public static Iso7816Apdu createSelectCommand(byte[] data) {
        return new Iso7816Apdu(CLA, SELECT_INS, (byte)0x04, (byte)0, data);
    }

    public static Iso7816Apdu createMutualAuthCommand(byte[] data) {
        return new Iso7816Apdu(CLA, MUTUAL_AUTH_INS, (byte)0, (byte)0, data);
    }

    public static Iso7816Apdu createReadCommand(short offset, byte len) {
        byte[] offsets = ByteUtils.shortToBytes(offset, true);

        // mask the MSBIT so that when the reader recombines the 2 bytes, the MSBIT is zero
        offsets[0] &= MSBIT_MASK;
        // After masking, P1 stays within 0x00 to 0x7F.
        byte p1 = offsets[0];
        byte p2 = offsets[1];

        // This Iso7816Apdu constructor builds an Le-only APDU, and a len of 0 becomes an expected
        // length of 256, so one read can fetch 256 bytes.
        return new Iso7816Apdu(CLA, READ_BINARY_INS, p1, p2, len);
    }

    public static Iso7816Apdu createWriteCommand(short offset, byte[] data) {
        byte[] offsets = ByteUtils.shortToBytes(offset, true);

        // mask the MSBIT so that when the reader recombines the 2 bytes, the MSBIT is zero
        offsets[0] &= MSBIT_MASK;
        byte p1 = offsets[0];
        byte p2 = offsets[1];

        // Iso7816Apdu appends no trailing Le byte after the data for write-binary or HCE commit,
        // while select and mutual auth get a trailing Le of 0.
        return new Iso7816Apdu(CLA, WRITE_BINARY_INS, p1, p2, data);
    }

    public static Iso7816Apdu createHceCommitCommand(byte[] data) {
        return new Iso7816Apdu(CLA_PROPRIETARY, HCE_COMMIT_INS, (byte)0, (byte)0, data);
    }

    public static Iso7816Apdu createReadCommand(byte[] params) {
        // Example: params {0x00, 0x10, 0x20} gives an offset built from 0x00 0x10 and a read
        // length of 0x20; any other length, or null, is rejected.
        if ((params == null) || (params.length != READ_BINARY_PARAM_LENGTH)) {
            throw new IllegalParameterException("createReadCommand received invalid input; expects 3 byte input");
        }

        return createReadCommand(ByteUtils.bytesToShort(ArrayUtils.subarray(params, 0, OFFSET_BYTES), true),
            params[params.length - 1]);
    }

    public static Iso7816Apdu createWriteCommand(byte[] params) {
        if ((params == null) || (params.length < WRITE_BINARY_MIN_PARAM_LENGTH)) {
            throw new IllegalParameterException("createWriteCommand received invalid input; expects minimum 3 byte input");
        }

        // Everything after the two offset bytes is write data, so {0x00, 0x04, 0xAA, 0xBB} writes
        // two bytes.
        return createWriteCommand(ByteUtils.bytesToShort(ArrayUtils.subarray(params, 0, OFFSET_BYTES), true),
                ArrayUtils.subarray(params, OFFSET_BYTES, params.length));
    }


    /**
     * The command's data array is passed on unchanged, so its layout must match what the chosen
     * factory method expects.
     */
    public static byte[] convertTrmCommandToApdu(TrmCommand command) {
        Iso7816Apdu apdu;
        Type type = command.getType();
        switch (type) {
            case READ_BINARY_ISO_7816:
                apdu = createReadCommand(command.data);
                break;
            case WRITE_BINARY_ISO_7816:
                apdu = createWriteCommand(command.data);
                break;
            case SELECT_ISO_7816:
                apdu = createSelectCommand(command.data);
                break;
            case MUTUAL_AUTH_ISO_7816:
                apdu = createMutualAuthCommand(command.data);
                break;
            case CUBIC_HCE_COMMIT:
                apdu = createHceCommitCommand(command.data);
                break;
            default:
                throw new IllegalParameterException("Could not convert TrmCommand of type %s to ISO7816 APDU", type.toString());
        }
        return apdu.getCommandApdu().getBytes();
    }
}
