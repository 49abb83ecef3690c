/*
 * Encodes and decodes a simple tag-length-value structure with one-byte tags and BER-style lengths
 * of one to three bytes. A TLV is either an atom holding raw bytes or a container holding child
 * TLVs. toByteArray serialises recursively by concatenating the children's encodings as the value.
 * fromByteArray validates the header with encodedSize, then either copies the value or, for the
 * two container tags, splits it into children by repeated parsing.
 */
package com.miravex.vpos.trm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class TLV {

    /**
     * Tag used by the list-only constructor; fromByteArray treats this tag and 0x80 as containers.
     */
    public static final byte TAG_SEQUENCE = 0x10;

    /**
     * The constructors set either data (atoms) or tlvData (containers); isAtom decides which one
     * serialisation uses by testing tlvData for null.
     */
    private byte tag;
    private byte[] data;

    private List<TLV> tlvData;

    public TLV(byte tag, byte ...data) {
        this.tag = tag;
        this.data = data;
    }

    /**
     * These overloads copy the fixed leading bytes and the remaining varargs into one new array,
     * while the plain varargs constructor above keeps the array it receives.
     */
    public TLV(byte tag, byte data0, byte ...data1){
        this.tag = tag;
        this.data = new byte[data1.length + 1];
        this.data[0] = data0;
        System.arraycopy(data1, 0, this.data, 1, data1.length);
    }

    public TLV(byte tag, byte data0, byte data1, byte ...data2){
        this.tag = tag;
        this.data = new byte[data2.length + 2];
        this.data[0] = data0;
        this.data[1] = data1;
        System.arraycopy(data2, 0, this.data, 2, data2.length);
    }

    public TLV(List<TLV> tlvData) {
        this.tag = TAG_SEQUENCE;
        this.tlvData = tlvData;
    }

    public TLV(byte tag, List<TLV> tlvData) {
        this.tag = tag;
        this.tlvData = tlvData;
    }

    public TLV(byte tag, TLV ...tlvData) {
        this.tag = tag;
        // Arrays.asList returns a fixed-size list backed by the varargs array, so children cannot
        // be added later.
        this.tlvData = Arrays.asList(tlvData);
    }

    /**
     * Short form below 128, else 0x81 plus one byte below 256, else 0x82 plus two big-endian
     * bytes; for example 127 gives 7F, 200 gives 81 C8, and 300 gives 82 01 2C.
     */
    private byte[] calcBERLengthEncoding(int dataLength) {
        byte[] len;
        if (dataLength < 128) {
            len = new byte[1];
            len[0] = (byte) dataLength;
        } else if (dataLength < 256) {
            len = new byte[2];
            len[0] = (byte) 0x81;
            len[1] = (byte) dataLength;
        } else {
            len = new byte[3];
            len[0] = (byte) 0x82;
            len[1] = (byte) (dataLength >> 8);
            len[2] = (byte) (dataLength & 0xFF);
        }
        return len;
    }

    public byte getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isAtom() {
        return tlvData == null;
    }

    public List<TLV> getList() {
        return tlvData;
    }

    /**
     * Children are encoded first and their bytes joined to form the value, so nesting is encoded
     * depth-first.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] d = data;
            if (!isAtom()) {
                ByteArrayOutputStream bosTlvList = new ByteArrayOutputStream();
                for (TLV t : tlvData) {
                    bosTlvList.write(t.toByteArray());
                }
                d = bosTlvList.toByteArray();
            }
            // A zero-length value, or an empty child list, produces no output at all, not even the
            // tag, so such an element vanishes from the parent's encoding.
            if (d.length > 0) {
                bos.write(tag);
                byte[] len = calcBERLengthEncoding(d.length);
                bos.write(len);
                bos.write(d);
            }
        } catch (IOException ex) {
            // never happens
        }
        return bos.toByteArray();
    }

    /**
     * Parses one TLV from the start of the array, ignoring any trailing bytes; for example 10 04
     * 01 02 AA BB gives a sequence holding one child with tag 01 and value AA BB.
     */
    public static TLV fromByteArray(byte[] data) {

        // Called only for its checks: it throws IllegalArgumentException when the header is
        // truncated or the declared length runs past the array.
        encodedSize(data);

        int length;
        int lengthByteCount = 1;
        if ((data[1] & 0x80) == 0) {
            length = data[1] & 0xFF;
        } else {
            // The low seven bits of a long-form length byte count the following length bytes; 81
            // means one and 82 means two.
            lengthByteCount += data[1] & 0x7F;
            length = data[2] & 0xff;
            if (lengthByteCount == 3) {
                length = (length << 8) + (data[3] & 0xff);
            }
        }

        // sequence tags and 0x80 hold nested TLVs
        if (data[0] == TLV.TAG_SEQUENCE || data[0] == (byte) 0x80) {

            List<TLV> list = new ArrayList<>();

            byte[] content = new byte[length];
            System.arraycopy(data, lengthByteCount + 1, content, 0, length);

            int read = 0;
            // Each child is parsed from the rest of the content, and encodedSize supplies how far
            // to advance; in the example above the child 01 02 AA BB advances read by 4.
            while (read < content.length) {
                byte[] aux = Arrays.copyOfRange(content, read, content.length);
                TLV t = fromByteArray(aux);
                list.add(t);
                read += encodedSize(aux);
            }
            return new TLV(data[0], list);
        } else {
            byte[] da = new byte[length];
            System.arraycopy(data, lengthByteCount + 1, da, 0, length);
            return new TLV(data[0], da);
        }
    }

    private int getTotalLength() {
        return toByteArray().length;
    }

    /**
     * Returns tag byte plus length bytes plus value length; for example a header 81 C8 gives 1 + 2
     * + 200 = 203 bytes.
     */
    private static int encodedSize(byte[] data) {
        if (data == null || data.length < 2) {
            throw new IllegalArgumentException("truncated TLV header");
        }
        int lengthByteCount = 1;
        int length;
        if ((data[1] & 0x80) == 0) {
            length = data[1] & 0xFF;
        } else {
            lengthByteCount += data[1] & 0x7F;
            if (data.length < 3 || (lengthByteCount == 3 && data.length < 4)) {
                throw new IllegalArgumentException("truncated TLV length");
            }
            length = data[2] & 0xff;
            if (lengthByteCount == 3) {
                length = (length << 8) + (data[3] & 0xff);
            }
        }
        int size = 1 + lengthByteCount + length;
        if (size > data.length) {
            throw new IllegalArgumentException("TLV length exceeds available data");
        }
        return size;
    }

    public String toString() {
        return HexUtils.bytesToString(toByteArray());
    }


    @Override
    public int hashCode() {
        // Hashes tag, child list and data together so that objects equal under equals hash alike.
        return Arrays.deepHashCode(ArrayUtils.addAll(new Object[]{tag, tlvData}, new Object[]{data}));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj != null && obj.getClass() == getClass()) {
            TLV tlv = (TLV) obj;
            // Two TLVs are equal when their tags and data arrays match and their child lists match
            // element by element.
            return tlv.tag == tag &&
                    Arrays.equals(tlv.data, data) &&
                    tlvDataMatches(tlv.tlvData);
        } else {
            return false;
        }
    }

    /**
     * The same reference, including both being null, matches; exactly one null or differing sizes
     * do not; otherwise children are compared pairwise in order.
     */
    private boolean tlvDataMatches(List<TLV> anotherTlvData) {
        if (anotherTlvData == tlvData) {
            return true;
        } else if (anotherTlvData == null) {
            return false;
        } else if (tlvData == null || anotherTlvData.size() != tlvData.size()) {
            return false;
        } else {
            Iterator<TLV> it1 = anotherTlvData.iterator();
            Iterator<TLV> it2 = tlvData.iterator();
            while (it1.hasNext()) {
                if (!it1.next().equals(it2.next())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Implemented by types that can express themselves as a TLV.
     */
    public static interface TLVSerializable {
        TLV toTLV();
    }
}
