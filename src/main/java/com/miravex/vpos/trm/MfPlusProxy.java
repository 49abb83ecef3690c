package com.miravex.vpos.trm;

import java.io.IOException;
import java.util.Arrays;

import javax.smartcardio.CommandAPDU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as a middle layer to talk to the reader via the CardReader 
 * convert the TRM commands into the format needed to talk to the 
 * Card reader and then convert the response of the card reader 
 * back into a TRM aware format and then return the response
 */
public class MfPlusProxy implements ICardProxy {

    private static final Logger LOG = LoggerFactory.getLogger(MfPlusProxy.class);
    private static final int MIN_RESPONSE_LENGTH = 3;
    private CardReader reader;

    public MfPlusProxy(CardReader reader) {
        this.reader = reader;
    }

    /* Method to execute the commands ontop of the card reader
     *
     * @param cmds Commands to execute
     * @return TrmResponses
     */
    @Override
    public TrmResponses executeCommandsOnReader(TrmCommands cmds) {
        // Commands run in list order. A command whose exchange throws IOException still adds a
        // response with null data, the exception is recorded on the response list, and the
        // remaining commands still run.
        TrmResponses rsps = new TrmResponses();
        for (TrmCommand cmd : cmds) {
            TrmResponse rsp = processCommand(cmd, rsps);
            rsps.add(rsp);
        }
        return rsps;
    }

    /* Method to process a single commands via the card reader
     *
     * @param cmd Command to execute
     * @param responses All previous responses
     * @return TrmResponse
     */
    private TrmResponse processCommand(TrmCommand cmd, TrmResponses responses) {
        byte[] respData = null;
        try {
            // we need to add the TRM type as the first byte of the data
            byte[] data = new byte[cmd.data.length + 1];
            data[0] = cmd.getType().getVal();
            System.arraycopy(cmd.data, 0, data, 1, cmd.data.length);
            LOG.debug("< {}", HexUtils.bytesToString(data));
            CommandAPDU sCmd = new CommandAPDU(0xFF, 0x41, 0x00, 0x01, data, 256);
            respData = reader.tranceive(sCmd.getBytes());
            checkResponse(respData);
            // Strips the trailing status word once checkResponse has accepted it.
            respData = Arrays.copyOf(respData, respData.length - 2);
            LOG.debug("> {}", HexUtils.bytesToString(respData));

        } catch (IOException ex) {
            responses.setLastException(ex);
        }
        return TrmResponse.createTrmResponse(cmd.getType(), respData);
    }


    private void checkResponse(byte[] data) throws IOException {
        // At least one byte besides the two-byte status word is required.
        if (data.length < MIN_RESPONSE_LENGTH) {
            throw new IOException("response too short: length="+data.length);
        }

        // Check same content of SW1 and SW2
        byte[] statusWord = Arrays.copyOfRange(data, data.length - 2, data.length);
        if (!Arrays.equals(statusWord, SC_OK)) {
            throw new IOException("response APDU error: SC=" + HexUtils.bytesToString(statusWord));
        }
    }
}
