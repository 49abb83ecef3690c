/*
 * Builds and parses the commands the virtual POS sends to a terminal for card access: block reads
 * and writes, sector authentication, ISO 7816 APDUs, DesFire EV1 file and key operations, card
 * selection and status text. Each static factory fills the public fields that describe the
 * command. In the same step it builds the TLV that toTLV later hands out, with the command type's
 * value as tag and a payload laid out for that command. fromTLV does the reverse for incoming
 * TLVs, and equals and hashCode compare both the fields and the stored TLV.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.ByteUtils;
import com.miravex.devicecommons.card.command.Type;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TrmCommand implements TLV.TLVSerializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(TrmCommand.class);
    private final Type type;
    /**
     * The public fields only describe the command; the wire form is the tlv fixed at creation, so
     * changing a field afterwards does not change what toTLV returns.
     */
    public int firstBlock;
    public int numOfBlocks;
    public int sectorNum;
    public byte[] key;
    public byte[] data;
    public boolean forceRFreset;
    public String uid;
    /**
     * Set by every factory and by fromTLV, and returned unchanged by toTLV.
     */
    private TLV tlv;

    private TrmCommand(final Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Sends the block number and block count as one byte each; for example block 8 with 2 blocks
     * gives payload {8, 2} and sector 2.
     */
    public static TrmCommand createRead(final int block, final int numOfBlocks) {
        return TrmCommand.createRead(Type.READ, block, numOfBlocks, new byte[]{
                (byte) block, (byte) numOfBlocks});
    }

    public static TrmCommand createRead(final Type type, final int block, final int numOfBlocks, final byte[] data) {
        final TrmCommand cmd = new TrmCommand(type);
        cmd.firstBlock = block;
        // Derives the sector by integer division by four, so blocks 4 to 7 map to sector 1.
        cmd.sectorNum = block / 4;
        cmd.numOfBlocks = numOfBlocks;
        cmd.tlv = new TLV(cmd.getType().getVal(), data);
        return cmd;
    }

    public static TrmCommand createWrite(final int block, final byte[] data) {
        // Counts whole 16-byte chunks of the data: 48 bytes give 3 blocks, and a 20-byte array
        // gives 1 because the remainder is dropped.
        return TrmCommand.createWrite(Type.WRITE, block, data.length / 16, data);
    }

    public static TrmCommand createWrite(final Type type, final int block, final int numOfBlocks, final byte[] data) {
        final TrmCommand cmd = new TrmCommand(type);
        cmd.firstBlock = block;
        cmd.sectorNum = block / 4;
        cmd.numOfBlocks = numOfBlocks;
        cmd.data = data;
        // Payload is block byte, count byte, then the data, which the WRITE branch of fromTLV
        // splits again at offset 2.
        cmd.tlv = new TLV(cmd.getType().getVal(), (byte) block, (byte) cmd.numOfBlocks, data);
        return cmd;
    }

    public static TrmCommand createAuthA(final int sectorNum, final byte[] key) {
        final TrmCommand cmd = new TrmCommand(Type.AUT_A);
        cmd.sectorNum = sectorNum;
        cmd.key = key;
        // Payload is the sector byte followed by the key; fromTLV reads back exactly six key bytes
        // after the sector.
        cmd.tlv = new TLV(cmd.getType().getVal(), (byte) sectorNum, key);
        return cmd;
    }

    public static TrmCommand createAuthB(final int sectorNum, final byte[] key) {
        final TrmCommand cmd = new TrmCommand(Type.AUT_B);
        cmd.sectorNum = sectorNum;
        cmd.key = key;
        cmd.tlv = new TLV(cmd.getType().getVal(), (byte) sectorNum, key);
        return cmd;
    }

    public static TrmCommand createDataCommand(final Type type, final byte[] data) {
        final TrmCommand cmd = new TrmCommand(type);
        cmd.data = data;
        cmd.tlv = new TLV(cmd.getType().getVal(), data);
        return cmd;
    }

    public static TrmCommand createIso7816Select(final byte[] data) {
        // ArrayUtils.isEmpty rejects both a null and a zero-length AID before any command is
        // built.
        if (ArrayUtils.isEmpty(data)) {
            throw new IllegalArgumentException("createIso7816Select AID == null!");
        }
        final TrmCommand cmd = new TrmCommand(Type.SELECT_ISO_7816);
        cmd.data = data;
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createIso7816MutualAuth(final byte[] data) {
        final TrmCommand cmd = new TrmCommand(Type.MUTUAL_AUTH_ISO_7816);
        cmd.data = data;
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createIso7816ReadBinary(final short offset, final byte length) {
        final TrmCommand cmd = new TrmCommand(Type.READ_BINARY_ISO_7816);
        // Payload is the two bytes ByteUtils.shortToBytes returns for the offset, then the length
        // byte, three bytes in all.
        cmd.data = ArrayUtils.add(ByteUtils.shortToBytes(offset, true), length);
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createIso7816WriteBinary(final short offset, final byte[] data) {
        final TrmCommand cmd = new TrmCommand(Type.WRITE_BINARY_ISO_7816);
        // Same two-byte offset prefix as the read command, followed by the bytes to write.
        cmd.data = ArrayUtils.addAll(ByteUtils.shortToBytes(offset, true), data);
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createCubicHceCommitCommand(final byte[] sessionMac) {
        if (sessionMac == null) {
            throw new IllegalArgumentException("createCubicHceCommitCommand: sessionMac == null");
        }
        final TrmCommand cmd = new TrmCommand(Type.CUBIC_HCE_COMMIT);
        cmd.data = sessionMac;
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createChangeKeySettingsCommand(final byte[] cipheredKeySettings) {
        if (cipheredKeySettings == null) {
            throw new IllegalArgumentException("cipheredKeySettings == null");
        }
        final TrmCommand cmd = new TrmCommand(Type.CHANGE_KEY_SETTINGS);
        cmd.data = cipheredKeySettings;
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    /**
     * Create change key command. The key number is prepended to the ciphered key data.
     */
    public static TrmCommand createChangeKeyCommand(final byte keyNo, final byte[] cipheredKey) {
        if (cipheredKey == null) {
            throw new IllegalArgumentException("cipheredKeySettings == null");
        }
        final TrmCommand cmd = new TrmCommand(Type.CHANGE_KEY);
        // ArrayUtils.add with index 0 returns a new array with keyNo in front, so key number 1
        // with 16 ciphered bytes gives 17 bytes starting with 1.
        cmd.data = ArrayUtils.add(cipheredKey, 0, keyNo);
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createCreateApplicationCommand(final byte[] aid, final byte keySettings, final byte numOfKeys) {
        final TrmCommand cmd = new TrmCommand(Type.CREATE_APPLICATION);
        // Appends the key settings byte and then the key count byte after the AID bytes.
        cmd.data = ArrayUtils.addAll(aid, keySettings, numOfKeys);
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createCreateStandardFileCommand(final byte fileNo, final byte commSettings,
            final byte[] accessRights, final byte[] fileSize) {
        final TrmCommand cmd = new TrmCommand(Type.CREATE_STANDARD_FILE);
        // Builds the payload in the order file number, communication settings, access rights, file
        // size; each addAll returns a new array.
        cmd.data = new byte[]{fileNo, commSettings};
        cmd.data = ArrayUtils.addAll(cmd.data, accessRights);
        cmd.data = ArrayUtils.addAll(cmd.data, fileSize);
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createGetKeySettingsCommand() {
        final TrmCommand cmd = new TrmCommand(Type.GET_KEY_SETTINGS);
        // These query commands carry a single zero byte as payload.
        cmd.data = new byte[]{0};
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createGetApplicationIDsCommand() {
        final TrmCommand cmd = new TrmCommand(Type.GET_APPLICATION_IDS);
        cmd.data = new byte[]{0};
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createGetFileIDsCommand() {
        final TrmCommand cmd = new TrmCommand(Type.GET_FILE_IDS);
        cmd.data = new byte[]{0};
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createSelectDesFireEV1ApplicationCommand(final byte[] selectCommand) {
        final TrmCommand cmd = new TrmCommand(Type.SELECT_DESFIRE_EV1);
        cmd.data = selectCommand;
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createAuthenticate1stPassDesFireEV1Command(final byte dkNo) {
        final TrmCommand cmd = new TrmCommand(Type.AUTH_1ST_PASS_DESFIRE_EV1);
        cmd.data = new byte[]{dkNo};
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createAuthenticate2ndPassDesFireEV1Command(final byte[] dkNo_RndA_Plus_RndBPrime)
            throws IllegalArgumentException {
        if (dkNo_RndA_Plus_RndBPrime == null) {
            throw new IllegalArgumentException("dkNo_RndA_Plus_RndBPrime == null");
        }
        // The second authentication pass is sent with the ADDITIONAL_FRAME_NEEDED type and carries
        // the caller's bytes unchanged.
        final TrmCommand cmd = new TrmCommand(Type.ADDITIONAL_FRAME_NEEDED);
        cmd.data = dkNo_RndA_Plus_RndBPrime;
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createCommitCommand() {
        final TrmCommand cmd = new TrmCommand(Type.COMMIT_TRANSACTION);
        cmd.data = new byte[]{0};
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createDesFireEV1Command(final Type type, final byte[] data) {
        final TrmCommand cmd = new TrmCommand(type);
        // Unlike the other factories, which keep the caller's array itself, this one copies it, so
        // later changes by the caller do not alter data.
        cmd.data = Arrays.copyOf(data, data.length);
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    /**
     * Writes only the low 24 bits, lowest byte first: 0x012345 gives {0x45, 0x23, 0x01}, and any
     * higher bits are dropped.
     */
    private static byte[] intToLittleEndian(final int val) {
        return new byte[]{(byte) (val & 0xff), (byte) ((val >> 8) & 0xff), (byte) ((val >> 16) & 0xff)};
    }

    public static TrmCommand createDesFireEV1ReadCommand(final byte fileNum, final int offset, final int numOfBlocks, final int recordSize,
            final int blocksSize) {
        // Here blocksSize is passed straight through and becomes the byte offset written to the
        // payload.
        return createDesFireEV1ReadCommand(Type.READ_DESFIRE_EV1, fileNum, offset, numOfBlocks, recordSize, blocksSize);
    }

    public static TrmCommand createDesFireEV1ReadCommand(final byte fileNum, final int offset, final int numBlocks, final int recordSize) {
        return createDesFireEV1ReadCommand(Type.READ_DESFIRE_EV1, fileNum, offset, numBlocks, recordSize);
    }

    public static TrmCommand createDesFireEV1ReadRecordsCommand(final byte fileNum, final int offset, final int numBlocks) {
        // A record size of 1 makes the offset and length fields equal the given offset and count.
        return createDesFireEV1ReadCommand(Type.READ_RECORDS_DESFIRE_EV1, fileNum, offset, numBlocks, 1);
    }

    private static TrmCommand createDesFireEV1ReadCommand(final Type type, final byte fileNum, final int offset, final int numBlocks,
            final int recordSize) {
        // Turns the record offset into a byte offset: offset 3 with 32-byte records gives 96.
        return createDesFireEV1ReadCommand(type, fileNum, offset, numBlocks, recordSize, offset * recordSize);
    }

    private static TrmCommand createDesFireEV1ReadCommand(final Type type, final byte fileNum, final int offset, final int numBlocks,
            final int recordSize, final int blocksSize) {
        final TrmCommand cmd = new TrmCommand(type);
        cmd.firstBlock = offset;
        cmd.numOfBlocks = numBlocks;
        // The length field is count times record size, and the payload is file number, 3-byte
        // offset, 3-byte length; file 1, offset 96 and 2 records of 32 bytes give {1, 0x60, 0, 0,
        // 0x40, 0, 0}.
        final byte[] sizeU8 = TrmCommand.intToLittleEndian(numBlocks * recordSize);
        final byte[] offsetU8 = TrmCommand.intToLittleEndian(blocksSize);
        cmd.data = new byte[]{fileNum, offsetU8[0], offsetU8[1], offsetU8[2], sizeU8[0], sizeU8[1], sizeU8[2]};
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createDesFireEV1WriteCommand(final byte fileNum, final int recordNo, final int numOfRecords,
            final byte[] writeData) {
        // The offset passed on is recordNo times numOfRecords, so record 2 with 16 records gives
        // offset 32, and numOfRecords becomes the length field.
        return TrmCommand.createDesFireEV1WriteCommand(Type.WRITE_DESFIRE_EV1, fileNum, recordNo * numOfRecords, numOfRecords, writeData);
    }

    public static TrmCommand createDesFireEV1WriteRecordCommand(final byte fileNum, final int recordNo, final int numOfRecords,
            final byte[] writeData) {
        // Unlike the plain write, recordNo is passed through as the offset without multiplication.
        return TrmCommand.createDesFireEV1WriteCommand(Type.WRITE_RECORD_DESFIRE_EV1, fileNum, recordNo, numOfRecords, writeData);
    }

    public static TrmCommand createDesFireEV1WriteCommand(final Type type, final byte fileNum, final int offset, final int numOfRecords,
            final byte[] writeData) {
        final TrmCommand cmd = new TrmCommand(type);
        final byte[] offsetU8 = TrmCommand.intToLittleEndian(offset);
        final byte[] numU8 = TrmCommand.intToLittleEndian(numOfRecords);
        // Seven-byte header of file number, 3-byte little-endian offset and 3-byte little-endian
        // count, after which writeData is copied into the same array.
        final byte[] header = new byte[]{fileNum, offsetU8[0], offsetU8[1], offsetU8[2], numU8[0], numU8[1], numU8[2]};
        cmd.data = new byte[header.length + writeData.length];
        System.arraycopy(header, 0, cmd.data, 0, header.length);
        System.arraycopy(writeData, 0, cmd.data, header.length, writeData.length);
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createSelect(final boolean forceRFreset, final String uid) {
        // Both public overloads keep the uid as hex text and as bytes, converting whichever form
        // the caller did not give through HexUtils.
        return TrmCommand.createSelect(forceRFreset, uid, HexUtils.parseArrayofByte(uid));
    }

    public static TrmCommand createSelect(final boolean forceRFreset, final byte[] uid) {
        return TrmCommand.createSelect(forceRFreset, HexUtils.bytes2HexString(uid, false), uid);
    }

    private static TrmCommand createSelect(final boolean forceRFreset, final String uid, final byte[] uidData) {
        final TrmCommand cmd = new TrmCommand(Type.SELECT);
        cmd.forceRFreset = forceRFreset;
        cmd.uid = uid;
        cmd.data = uidData;
        // Payload is one flag byte, 1 to force an RF reset and 0 otherwise, followed by the uid
        // bytes; the SELECT branch of fromTLV reads it back in this layout.
        cmd.tlv = new TLV(cmd.getType().getVal(), (byte) (cmd.forceRFreset ? 0x1 : 0x0), cmd.data);
        return cmd;
    }

    public static TrmCommand create7816APDU(final byte[] apduCMD) {
        final TrmCommand cmd = new TrmCommand(Type.APDU_7816);
        cmd.data = apduCMD;
        cmd.tlv = new TLV(cmd.getType().getVal(), apduCMD);
        return cmd;
    }

    public static TrmCommand createStatus(final byte statusNumber, final String statusText) {
        final TrmCommand cmd = new TrmCommand(Type.STATUS);
        try {
            // The status text is sent as its UTF-8 bytes.
            cmd.data = statusText.getBytes("UTF8");
        } catch (final UnsupportedEncodingException e) {
            // ignore
        }
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    @Override
    public TLV toTLV() {
        // Returns the TLV built when the command was created or parsed, not one rebuilt from the
        // current fields.
        return this.tlv;
    }

    public static TrmCommand fromTLV(final TLV tlv) {
        TrmCommand trmCommand = null;
        // Type.valueOf maps the tag to a type; when it yields null the error is logged and null is
        // returned, so callers must handle a null command.
        final Type t = Type.valueOf(tlv.getTag());
        if (t == null) {
            LOGGER.error("unknown TrmCommand tag: {}", tlv.getTag());
        } else {
            switch (t) {
            case READ:
                trmCommand = new TrmCommand(Type.READ);
                trmCommand.firstBlock = tlv.getData()[0];
                trmCommand.numOfBlocks = tlv.getData()[1];
                break;
            case WRITE:
                trmCommand = new TrmCommand(Type.WRITE);
                // The first two payload bytes are block and count; everything after them is copied
                // out as the write data.
                trmCommand.firstBlock = tlv.getData()[0];
                trmCommand.numOfBlocks = tlv.getData()[1];
                trmCommand.data = new byte[tlv.getData().length - 2];
                System.arraycopy(tlv.getData(), 2, trmCommand.data, 0, tlv.getData().length - 2);
                break;
            case AUT_A:
                trmCommand = new TrmCommand(Type.AUT_A);
                // Reads the sector byte and then exactly six key bytes starting at offset 1.
                trmCommand.sectorNum = tlv.getData()[0];
                trmCommand.key = new byte[6];
                System.arraycopy(tlv.getData(), 1, trmCommand.key, 0, 6);
                break;
            case AUT_B:
                trmCommand = new TrmCommand(Type.AUT_B);
                trmCommand.sectorNum = tlv.getData()[0];
                trmCommand.key = new byte[6];
                System.arraycopy(tlv.getData(), 1, trmCommand.key, 0, 6);
                break;
            case SELECT:
                trmCommand = new TrmCommand(Type.SELECT);
                final byte[] data = tlv.getData();

                // With no payload the SELECT command keeps its default fields: no RF reset, and
                // null uid and data.
                if (data != null) {
                    // Everything after the flag byte is the uid, so payload {1, 0x04, 0xA1} gives
                    // forceRFreset true and a two-byte uid.
                    final int tmpUidLength = data.length - 1;
                    trmCommand.forceRFreset = data[0] == 0x1;
                    trmCommand.data = new byte[tmpUidLength];
                    System.arraycopy(data, 1, trmCommand.data, 0, tmpUidLength);
                    trmCommand.uid = HexUtils.bytesToString(trmCommand.data);
                }
                break;
            default:
                // Any other type keeps the payload as its data without further parsing.
                trmCommand = new TrmCommand(t);
                trmCommand.data = tlv.getData();
                break;
            }
            // Keeps the incoming TLV so toTLV returns exactly what was received.
            trmCommand.tlv = tlv;
        }
        return trmCommand;
    }

    public static TrmCommand createVirtualDesFireEV1EndEvent() {
        final TrmCommand cmd = new TrmCommand(Type.END_EVENT_VIRTUAL_DESFIRE_EV1);
        cmd.data = new byte[]{0};
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    public static TrmCommand createVirtualDesFireEV1Deselect() {
        final TrmCommand cmd = new TrmCommand(Type.DESELECT_VIRTUAL_DESFIRE_EV1);
        try {
            // An IOException while building the payload is logged and rethrown as a VposException
            // with INTERNAL_VPOS_SYSTEM_ERROR.
            cmd.data = new SequencedTLV((byte) -127, (byte) -61, 1, new byte[]{0}).toByteArray();
        } catch (final IOException e) {
            LOGGER.error("Unable to generate DESELECT command: {}", e.getMessage());
            throw new VposException("Unable to generate DESELECT command", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }
        cmd.tlv = new TLV(cmd.getType().getVal(), cmd.data);
        return cmd;
    }

    @Override
    public String toString() {
        return "[cmd='" + this.type + "', data=" + HexUtils.bytesToString(this.data) + "]";
    }

    @Override
    public int hashCode() {
        // Arrays.deepHashCode hashes the contents of the key and data arrays placed as elements,
        // matching the Arrays.equals comparison in equals.
        return Arrays.deepHashCode(ArrayUtils.addAll(
                ArrayUtils.addAll(new Object[] { type, firstBlock, numOfBlocks, sectorNum, forceRFreset, uid, tlv }, new Object[] { key }),
                new Object[] { data }));
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }
        if (that == null || that.getClass() != this.getClass()) {
            return false;
        }
        final TrmCommand c = (TrmCommand) that;
        // Two commands are equal only when type, every numeric field, the key and data contents,
        // the reset flag, the uid and the stored TLV all match.
        return !(c.type != this.type || c.firstBlock != this.firstBlock || c.numOfBlocks != this.numOfBlocks || c.sectorNum != this.sectorNum
                || !Arrays.equals(c.key, this.key) || !Arrays.equals(c.data, this.data) || c.forceRFreset != this.forceRFreset
                || !Objects.equals(c.uid, this.uid) || !Objects.equals(c.tlv, this.tlv) );
    }
}
