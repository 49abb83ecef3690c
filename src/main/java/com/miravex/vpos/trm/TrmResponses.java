/*
 * Holds an ordered list of TrmResponse items and moves it between Base64 text, a nested TLV and
 * objects. In the TLV, each entry is a two-item list: a two-byte command index and a response TLV,
 * which fromTLV decodes into add(index, response). matchWithCommands must run before
 * containsErrors. It checks that the response types line up with the commands and fills
 * recordIndices, and containsErrors reports an error while that list is still null. equals
 * compares both the items and the recorded indices.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.card.command.Type;
import com.miravex.vpos.util.Base64;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrmResponses extends TrmList<TrmResponse> {
    private static Logger LOGGER = LoggerFactory.getLogger(TrmResponses.class);

    /**
     * Null until matchWithCommands runs. Each call replaces it with a fresh list, even when the
     * match then fails.
     */
    private List<Integer> recordIndices;

    /**
     * Only stored and read through the accessor pair below.
     */
    private Throwable lastException;

    public TrmResponses() {
        super(0);
    }

    public TrmResponses(int size) {
        super(size);
    }

    /**
     * Null or empty text, an empty decode, or any exception all yield an empty TrmResponses. The
     * one case that returns null is an atom TLV, because fromTLV's null is passed straight
     * through.
     */
    public static TrmResponses valueOf(String trmResponsesStr) {
        if (trmResponsesStr == null || trmResponsesStr.isEmpty()) {
            LOGGER.error("TrmResponses.valueOf(..): Cannot construct TrmResponses "
                    + "with an empty or missing string.");
            return new TrmResponses();
        }
        try {
            byte[] trmResponsesBytes = DatatypeConverter.parseBase64Binary(trmResponsesStr);
            if (trmResponsesBytes == null || trmResponsesBytes.length == 0) {
                LOGGER.error("TrmResponses.valueOf(..): Cannot construct TrmResponses "
                        + "with invalid base64 data.");
                return new TrmResponses();
            }
            return TrmResponses.fromTLV(TLV.fromByteArray(trmResponsesBytes));
        } catch (Exception ex) {
            LOGGER.error("could not convert string to TrmResponses", ex);
            return new TrmResponses();
        }
    }

    public static TrmResponses fromTLV(TLV tlvResponses) {
        TrmResponses ret = new TrmResponses();
        // A lone atom rather than a list gives null instead of an empty result.
        if (tlvResponses.isAtom()) {
            return null;
        }

        for (TLV tlvCR : tlvResponses.getList()) {
            // Each entry must be a list with the index at element 0 and the response at element 1.
            // Shorter entries throw, and valueOf catches that.
            TLV tlvCommandIndex = tlvCR.getList().get(0);
            TLV tlvResponse = tlvCR.getList().get(1);
            // two-byte big-endian unsigned command index
            int index = (((tlvCommandIndex.getData()[0] & 0xFF) << 8) + (tlvCommandIndex.getData()[1] & 0xFF));
            // For example, index bytes {0x01, 0x02} give (1 << 8) + 2 = 258, which is passed as
            // the position to add.
            TrmResponse response = TrmResponse.fromTLV(tlvResponse);
            ret.add(index, response);
        }
        return ret;
    }

    /**
     * Returns null for null input. Note that this uses the project's Base64 helper, while toString
     * uses DatatypeConverter.
     */
    public static String encodeTrmResponses(TrmResponses trmResponses) {
        if (trmResponses == null) {
            LOGGER.error("TrmResponses.encodeTrmResponses(...): cannot encode null trmResponses object");
            return null;
        }
        return Base64.encodeBytes(trmResponses.toTLV().toByteArray());
    }

    public Throwable getLastException() {
        return lastException;
    }

    public void setLastException(Throwable lastException) {
        this.lastException = lastException;
    }

    /**
     * Returns true if the response types match the given commands and collects
     * the record indices of the read commands.
     */
    public boolean matchWithCommands(TrmCommands commands) {
        // Reset before the size check, so a failed match still leaves a non-null list.
        // containsErrors then goes on to check the responses.
        recordIndices = new LinkedList<>();
        // More responses than commands fails. Fewer responses are allowed, because the loop stops
        // at the shorter sequence.
        if (commands.getSize() < this.getSize()) {
            return false;
        }
        Iterator<TrmCommand> it1 = commands.iterator();
        Iterator<TrmResponse> it2 = this.iterator();
        while (it1.hasNext() && it2.hasNext()) {
            TrmCommand c = it1.next();
            TrmResponse resp = it2.next();
            // Type is an enum, as the switch in TrmResponse shows, so identity comparison is
            // exact.
            if (c.getType() != resp.getType()) {
                return false;
            } else if (resp.getType() == Type.READ
                    || resp.getType() == Type.MFP_READ_31
                    || resp.getType() == Type.READ_DESFIRE_EV1) {
                // For example, firstBlock 4 with numOfBlocks 3 records 4, 5 and 6.
                for (int i = c.firstBlock; i < c.firstBlock + c.numOfBlocks; i++) {
                    recordIndices.add(i);
                }
            }
        }
        return true;
    }

    /**
     * Returns true if a response reports an error or a read response has an
     * unexpected data length.
     */
    public boolean containsErrors(TrmCommands commands) {
        // Uses the default block length of 16 bytes.
        return containsErrors(commands, 16);
    }

    public boolean containsErrors(TrmCommands commands, int blockLength) {
        // Null means matchWithCommands has not run, which is treated as an error.
        if (recordIndices == null) {
            return true;
        }
        Iterator<TrmCommand> it1 = commands.iterator();
        Iterator<TrmResponse> it2 = this.iterator();
        while (it2.hasNext() && it1.hasNext()) {
            TrmCommand c = it1.next();
            TrmResponse resp = it2.next();
            if (resp.getData() == null) {
                return true;
            }
            // The first payload byte is the status, so any non-zero value such as ERROR, TIMEOUT
            // or SKIPPED counts as an error. An empty payload array would throw here.
            if (resp.getData()[0] != 0) {
                return true;
            }
            // chk data length
            if (resp.getType() == Type.READ || resp.getType() == Type.MFP_READ_31) {
                // For example, 2 blocks of 16 bytes expect 32 bytes, so a payload of 33 bytes
                // including the status byte passes. READ_DESFIRE_EV1 payloads are not
                // length-checked.
                int expDataLength = c.numOfBlocks * blockLength;
                int dataLength = resp.getData().length - 1;
                if (dataLength != expDataLength) {
                    LOGGER.error("dataLength:{} != expDataLength:{}", dataLength, expDataLength);
                    return true;
                }
            }
        }
        return false;
    }

    public List<Integer> getRecordIndices() {
        return recordIndices;
    }

    public byte[] getBytes() {
        return this.toTLV().toByteArray();
    }

    @Override
    public int hashCode() {
        // Hashes only the items; recordIndices is left out.
        return Arrays.hashCode(this.getItemsArray());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        TrmResponses other = (TrmResponses) obj;
        if (!this.itemsMatch(other) || !recordIndicesMatch(other.recordIndices)) {
            return false;
        }
        return true;
    }

    /**
     * Two nulls match, and a null on only one side does not. List.equals handles the case where
     * only the other list is null.
     */
    private boolean recordIndicesMatch(List<Integer> otherRecordIndices) {
        if (this.recordIndices == null && otherRecordIndices == null) {
            return true;
        }
        if (this.recordIndices == null) {
            return false;
        }
        return this.recordIndices.equals(otherRecordIndices);
    }


    @Override
    public String toString() {
        // Produces standard Base64 of the TLV bytes, the same form that valueOf parses back.
        return DatatypeConverter.printBase64Binary(this.toTLV().toByteArray());
    }

}
