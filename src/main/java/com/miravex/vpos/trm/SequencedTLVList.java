/*
 * Keeps an ordered list of SequencedTLV entries and converts it to and from an envelope.
 * toByteArray concatenates each entry's bytes and wraps them under tag 0x10 with a BER length, and
 * encodeBase64 Base64-encodes that. decodeBase64 reverses this: it walks the entries after the
 * envelope header, returns null when an entry's structure does not match, and lets
 * DecoderException escape when a BER length cannot be read.
 */
package com.miravex.vpos.trm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SequencedTLVList {
    private static final Logger LOG = LoggerFactory.getLogger(SequencedTLVList.class);

    public static final byte TLV_HEADER_APDU = (byte)0x81;
    public static final byte TLV_HEADER_TERMINAL = (byte)0x8f;
    public static final byte TLV_ENVELOPE = (byte)0x10;

    private List<SequencedTLV> tlvList = new ArrayList<SequencedTLV>();

    public List<SequencedTLV> getTlvList() {
        return tlvList;
    }

    /**
     * Compares the two lists element by element in order, using SequencedTLV.equals.
     */
    public boolean equals(SequencedTLVList rhs) {
        return (this.tlvList.equals(rhs.tlvList));
    }

    /*
     * Method to add to the seq list data
     *
     * @param tlvTag the seq tag
     * @param cmdTag the cmd tag
     * @param sequenceNo the sequence number
     * @param cmd the command
     */
    public void add(byte tlvTag, byte cmdTag, int sequenceNo, byte[] cmd) {
        tlvList.add(new SequencedTLV(tlvTag, cmdTag, sequenceNo, cmd));
    }

    public String encodeBase64() throws IOException {
        return Base64.encodeBase64String(toByteArray());
    }

    /*
     * Method to convert the seq list data into a byte array
     *
     * @return byte[] list data as a byte array
     *
     * @throws IOException thrown if we can't create the list data
     */
    public byte[] toByteArray() throws IOException{

        // Example: the single ten-byte entry 81 08 02 02 00 01 03 02 AA BB becomes 10 0A followed
        // by those ten bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (SequencedTLV tlv : tlvList) {
            baos.write(tlv.toByteArray());
        }
        byte[] result = baos.toByteArray();

        baos = new ByteArrayOutputStream();
        baos.write(TLV_ENVELOPE);
        baos.write(SequencedTLV.BERLengthEncoding(result.length));
        baos.write(result);
        return baos.toByteArray();
    }

    public static SequencedTLVList decodeBase64(String encoded) throws DecoderException {
        SequencedTLVList aTLVList = null;
        // Null or empty input, a one-byte payload, or a first byte other than 0x10 all return null
        // rather than an empty list.
        if (encoded != null && encoded.length() > 0) {
            byte[] data = Base64.decodeBase64(encoded);
            if (data.length > 1 && data[0] == TLV_ENVELOPE) {
                aTLVList = new SequencedTLVList();
                // Single-element array used as an out-parameter: extractBERLength writes the
                // decoded length into it and returns how many bytes it consumed.
                int[] langth = new int[] { 0 };
                // Skips the envelope tag and its length field; the envelope length value itself is
                // not used, and entries are read until the data ends.
                int index = 1 + extractBERLength(data, 1, langth);
                while (index < data.length) {
                    if (LOG.isTraceEnabled()) {
                        // The copy and hex conversion are only made when trace logging is on.
                        byte[] log = Arrays.copyOfRange(data, index, data.length);
                        LOG.trace("{}", Hex.toHexString(log));
                    }
                    byte tag = data[index++];
                    index += extractBERLength(data, index, langth);
                    // A zero-length entry has nothing after its length bytes, so the loop goes
                    // straight to the next tag.
                    if (langth[0] <= 0) {
                        // empty entry, nothing to decode
                        continue;
                    }
                    // An entry needs at least the six bytes of sequence header, command tag and
                    // one-byte length, must fit in the data, and must begin with 0x02 0x02.
                    if ((langth[0] >= 6)
                            && ((langth[0] + index) <= data.length)
                            && data[index] == 0x02
                            && data[index + 1] == 0x02) {
                        int sequenceNo = ((data[index + 2] & 0xFF) << 8) + (data[index + 3] & 0xFF);
                        byte cmdTag = data[index + 4];
                        // Skips the 0x02 0x02 header, the two sequence bytes and the command tag.
                        index += 5;
                        index += extractBERLength(data, index, langth);
                        // A command length of zero, or one running past the data, makes the whole
                        // decode return null.
                        if ((langth[0] > 0) && ((langth[0] + index) <= data.length)) {
                            byte[] cmd = new byte[langth[0]];
                            System.arraycopy(data, index, cmd, 0, langth[0]);
                            // The index moves to just after the command bytes, and the next tag is
                            // read from there.
                            index += langth[0];
                            aTLVList.add(tag, cmdTag, sequenceNo, cmd);
                            if (LOG.isTraceEnabled()) {
                                String trace = String.format("%6s:%02X %04X (%02X %s)",
                                        sequenceNo,
                                        tag,
                                        cmd.length,
                                        cmdTag,
                                        Hex.toHexString(cmd)
                                );
                                LOG.trace("{}", trace);
                            }
                        } else {
                            // invalid encoding
                            return null;
                        }
                    } else {
                        // invalid encoding
                        return null;
                    }
                }
            }
        }
        return aTLVList;
    }

    /**
     * Reads the BER length at index into length[0] and returns the bytes used: 0x2A gives 42 and
     * returns 1; 0x81 0xC8 gives 200 and returns 2; 0x82 0x01 0x2C gives 300 and returns 3.
     */
    private static int extractBERLength(byte[] data, int index, int[] length)
            throws DecoderException {

        int extraLenOfLen = 0;
        if(index >= data.length) {
            // invalid encoding
            throw new DecoderException();
        }
        else if((data[index] & 0x80) == 0) {
            length[0] = data[index] & 0xFF;
        }
        else {
            extraLenOfLen = data[index] & 0x7F;
            // Only one or two length bytes are accepted, so a first byte such as 0x83 or 0x80
            // throws, as does running off the end.
            if (++index >= data.length
                    || (1 != extraLenOfLen && 2 != extraLenOfLen)) {
                // invalid encoding
                throw new DecoderException();
            } else {
                length[0] = data[index] & 0xFF;
                if (2 == extraLenOfLen) {
                    if (++index >= data.length) {
                        // invalid encoding
                        throw new DecoderException();
                    }
                    length[0] = (length[0] << 8) + (data[index] & 0xFF);
                }
            }
        }
        return 1 + extraLenOfLen;
    }

    @Override
    public String toString() {
        String str = "";
        byte[] cmd;
        for (SequencedTLV tlv : tlvList) {
            cmd = tlv.getCmd();
            // One line per entry: sequence number padded to six characters, tag, command length as
            // four hex digits, command tag and the command in hex.
            str += String.format("%6s:%02X  %04X (%02X  %s)\n",
                    tlv.getSequenceNo(),
                    tlv.getTag(),
                    cmd.length,
                    tlv.getCmdTag(),
                    Hex.toHexString(cmd));
        }
        return str;
    }
}
