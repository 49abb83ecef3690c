/*
 * Response APDU bytes whose last two bytes form the status word, which can be read or cut off.
 */
package com.miravex.vpos.internalcard;

public class ResponseDataUnit extends DataUnit {
    /**
     * Default constructor.
     */
    public ResponseDataUnit() {
        super();
    }

    public ResponseDataUnit(final byte[] pdu, final int offset, final int size) {
        super(pdu, offset, size);
    }

    public ResponseDataUnit(final byte[] pdu) {
        super(pdu);
    }

    public ResponseDataUnit(final int size) {
        super(size);
    }

    public ResponseDataUnit(final String hexstr) {
        super(hexstr);
    }
    
    // returns null if the status word cannot be read from the last two bytes
    public Integer getStatusWord() {
        // Masking with 0xffff turns a negative short into its unsigned value, e.g. a short of
        // -28672 becomes 0x9000 = 36864.
        Short sw = asShort(length() - 2);
        return (sw != null) ? (sw & 0xffff) : null;
    }
    
    /**
     * Reads the status word before shrinking the length by two, since afterwards those bytes are
     * no longer counted.
     */
    public Integer stripStatusWord() {
        Integer sw = getStatusWord();
        setLength(length() - 2);
        return sw;
    }

    
}
