/*
 * Holds one sequenced command entry: an outer tag, a sequence number, an inner command tag and the
 * command bytes. toByteArray nests them as outer tag, BER length, then 0x02 0x02 with the two
 * sequence-number bytes, followed by the command tag, its BER length and the command. The
 * constructor is package-private, so entries are created through SequencedTLVList.add.
 */
package com.miravex.vpos.trm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SequencedTLV {
    public static final byte TLV_TAG_SEQ = 0x02;
    public static final byte TLV_TAG_S_BLOCK = (byte)0xC3;
    public static final byte TLV_TAG_CMD = 0x03;
    public static final byte TLV_TAG_SELECT = (byte)0x93;

    public static final byte TLV_RESPONSE_OK = 0x00;
    public static final byte TLV_RESPONSE_ERROR = 0x01;
    public static final byte TLV_RESPONSE_TIMEOUT = 0x02;
    public static final byte TLV_RESPONSE_SKIPPED = 0x03;

    private int sequenceNo;
    private byte tag;
    private byte cmdTag;
    private byte[] cmd;

    /**
     * The cmd array is stored as given, not copied, and must be non-null before serialising
     * because cmd.length is read there.
     */
    SequencedTLV(byte tlvTag, byte cmdTag, int sequenceNo, byte[] cmd) {
        this.sequenceNo = sequenceNo;
        this.tag = tlvTag;
        this.cmdTag = cmdTag;
        this.cmd = cmd;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public byte getTag() {
        return tag;
    }

    public byte getCmdTag() {
        return cmdTag;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }

    @Override
    public boolean equals(Object object) {
        // cmdTag is left out of equality and of hashCode, so two entries differing only in command
        // tag compare equal; cmd is compared by content.
        if (!(object instanceof SequencedTLV)) {
            return false;
        }
        if (object == this) {
            return true;
        }

        SequencedTLV rhs = (SequencedTLV) object;
        return new EqualsBuilder().
                append(this.sequenceNo, rhs.sequenceNo).
                append(this.tag, rhs.tag).
                append(this.cmd, rhs.cmd).
                isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(19, 31).
                append(this.sequenceNo).
                append(this.tag).
                append(this.cmd).
                toHashCode();
    }

    /**
     * Example: tag 0x81, sequence 1, cmdTag 0x03, cmd {AA BB} serialise inside as 02 02 00 01 03
     * 02 AA BB, which is eight bytes, giving 81 08 02 02 00 01 03 02 AA BB.
     */
    public byte[] toByteArray() throws IOException {
        byte[] bytes = serialize();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(tag);
        baos.write(BERLengthEncoding(bytes.length));
        baos.write(bytes);
        return baos.toByteArray();
    }

    private byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(TLV_TAG_SEQ);
        baos.write(2); // value length
        // Only the low 16 bits of sequenceNo are written, so 0x12345 is written as 23 45.
        baos.write((byte) (sequenceNo >> 8));
        baos.write((byte) (sequenceNo & 0xFF));
        baos.write(cmdTag);
        baos.write(BERLengthEncoding(cmd.length));
        baos.write(cmd);
        return baos.toByteArray();
    }

    /**
     * Short form below 128, else 0x81 plus one byte, else 0x82 plus two bytes: 100 gives 64, 200
     * gives 81 C8, 300 gives 82 01 2C.
     */
    static byte[] BERLengthEncoding(int length) {
        byte[] len;
        if (length < 128) {
            len = new byte[]{(byte) length};
        } else if (length < 256) {
            len = new byte[]{(byte) 0x81, (byte) length};
        } else {
            len = new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) (length & 0xFF)};
        }
        return len;
    }

}
