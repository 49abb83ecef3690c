/*
 * Holds a sequence-numbered list of terminal commands and converts it to and from Base64 text and
 * TLV. fromString decodes Base64 into a TLV, and fromTLV reads each entry's two-byte sequence
 * number and command TLV back into the list. toString and getBytes serialize through the inherited
 * toTLV. The class also reports whether a write command is present and flattens the commands into
 * DesFire APDU byte arrays.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.card.command.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the incoming trmCommands.
 *
 */
public class TrmCommands extends TrmList<TrmCommand> {

    private static Logger LOGGER = LoggerFactory.getLogger(TrmCommands.class);

    public TrmCommands(final int seqNumber) {
        super(seqNumber);
    }

    public TrmCommands() {
        super(0);
    }

    /**
     * Never returns null: empty, undecodable or unparsable input is logged and yields an empty
     * list.
     */
    public static TrmCommands fromString(final String trmCommands) {
        if (trmCommands == null || trmCommands.isEmpty()) {
            LOGGER.error("TrmCommands.fromString(..): Cannot construct TrmCommands with an empty or missing string.");
            return new TrmCommands();
        } else {
            try {
                byte[] x;
                x = Base64.decodeBase64(trmCommands);
                if (x == null || x.length == 0) {
                    LOGGER.error("TrmCommands.fromString(..): Cannot construct TrmCommands with invalid input.");
                    return new TrmCommands();
                }
                final TLV tmp = TLV.fromByteArray(x);
                return fromTLV(tmp);
            } catch (final Exception e) {
                LOGGER.error("could not convert bytes to TrmCommands", e);
                return new TrmCommands();
            }
        }

    }

    public static TrmCommands fromTLV(final TLV tlv) {
        final TrmCommands r = new TrmCommands();
        // A null or atomic TLV gives an empty list.
        if (tlv != null && !tlv.isAtom()) {
            for (final TLV tlvCmd : tlv.getList()) {
                // Each entry is a list whose first element holds the sequence number and whose
                // second holds the command TLV.
                final TLV seqBytes = tlvCmd.getList().get(0);
                final TLV trmCommandBytes = tlvCmd.getList().get(1);
                // sequence number is stored as two unsigned big-endian bytes
                final int seqNumber = ((seqBytes.getData()[0] & 0xff) << 8) + (seqBytes.getData()[1] & 0xff);
                final TrmCommand cmd = TrmCommand.fromTLV(trmCommandBytes);
                // Keeps the received sequence number; this add does not advance the list's own
                // counter.
                r.add(seqNumber, cmd);
            }
        }
        return r;
    }

    public byte[] getBytes() {
        final TLV tlv = this.toTLV();
        return tlv.toByteArray();
    }

    /**
     * Only the MFP_WRITE_A1, WRITE_DESFIRE_EV1 and WRITE types count, and null entries are
     * skipped.
     */
    public boolean containsWriteCommand() {

        for (final TrmCommand trmCommand : this) {

            if (trmCommand != null) {
                final Type cmdType = trmCommand.getType();

                if (Type.MFP_WRITE_A1.equals(cmdType) || Type.WRITE_DESFIRE_EV1.equals(cmdType) || Type.WRITE.equals(cmdType)) {
                    return true;
                }
            }
        }
        return false;

    }

    @Override
    public String toString() {
        final TLV tlv = this.toTLV();
        // Produces the Base64 form that fromString accepts.
        return DatatypeConverter.printBase64Binary(tlv.toByteArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.getItemsArray());
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }
        if (that == null || that.getClass() != this.getClass()) {
            return false;
        }
        final TrmCommands c = (TrmCommands) that;
        // Compares the commands in order and ignores their sequence numbers.
        return this.itemsMatch(c);
    }

    /**
     * Return a list of DesFire APDU byte arrays. The first byte is always the command number, followed by the command data.
     */
    public List<byte[]> getDesFireApdus() {
        final List<byte[]> result = new ArrayList<byte[]>();
        for (final TrmCommand cmd : this) {
            final byte cmdId = cmd.getType().getVal();
            final byte[] data = cmd.data;
            // Prefixes the command type value to the data, so type value v with data {0x10, 0x20}
            // gives {v, 0x10, 0x20}.
            byte[] bytes = new byte[data.length+1];
            bytes[0]=cmdId;
            System.arraycopy(data,  0, bytes, 1, data.length);
            result.add(bytes);
        }
        return result;
    }

}
