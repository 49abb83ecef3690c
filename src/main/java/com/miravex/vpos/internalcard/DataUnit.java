package com.miravex.vpos.internalcard;

import com.miravex.vpos.util.ByteArray;

/**
 * A Protocol Data Unit (PDU), as defined by the ISO/IEC 7816 standard, consisting of
 * bytes of varying meaning according to the context of the Unit.
 */
public class DataUnit extends ByteArray {

	/**
	 * Default constructor.
	 */
	public DataUnit() {
		// Every constructor only delegates to ByteArray, so length and content rules are those of
		// ByteArray. This type only names the ISO/IEC 7816 unit that ResponseDataUnit builds on.
		super();
	}
		
	/**
	 * Constructor for given package size.
	 * 
	 * @param size The size of the data unit.
	 */
	public DataUnit(final int size) {
		super(size);
	}
	
	/**
	 * Constructor for given PDU.
	 * 
	 * @param pdu the PDU object bytes
	 */
	public DataUnit(final byte[] pdu) {
		super(pdu);
	}
	
    /**
     * Constructor for a part of the given PDU.
     * @param pdu the PDU object bytes
     * @param offset the byte where to start from
     * @param size the number of bytes
     */
    public DataUnit(final byte[] pdu, final int offset, final int size) {
        super(pdu, offset, size);
    }

	/**
	 * Constructor for data units that is created by a given hexadecimal string.
	 * 
	 * @param hexstr the hexadecimal string
	 */
	public DataUnit(final String hexstr) {
		super(hexstr);
	}

}
