/*
 * Runs card sessions for a VPOS terminal. It is registered as the card reader's callback, and when
 * a card appears it opens a session on the channel, runs the terminal commands the server sends
 * back on the card, and closes the session. For MIFARE-type cards a pending proxy Command, set by
 * waitForCard, drives extra command rounds until it reports done. Commands run either through a
 * card-specific ICardProxy, chosen from the card's ATR bytes, or through a built-in dispatcher
 * keyed on command type. Call setReader and setChannel before waitForCard, because the callbacks
 * use both.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.card.command.Type;
import com.miravex.devicecommons.card.mediatype.CscType;
import com.miravex.devicecommons.card.mediatype.Sak;
import com.miravex.vpos.communication.Result;
import com.miravex.vpos.communication.VPOSChannel;
import com.miravex.vpos.exception.IllegalParameterException;
import com.miravex.vpos.rest.exchange.AbstractResult;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.ErrorResult;
import com.miravex.vpos.rest.exchange.OpenSessionResult;

import java.io.IOException;
import java.util.Arrays;

import javax.smartcardio.ATR;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reader callbacks arrive here once setReader has registered the instance as the listener.
 */
public class TerminalProxy implements CardReader.Callback {

    private static final Logger LOGGER = LoggerFactory.getLogger(TerminalProxy.class);

    private VPOSChannel channel;
    private CardReader reader;
    private TerminalProxyListener listener;

    /**
     * Milliseconds spent on the last MIFARE session from open to close; set to 0 when the proxy
     * command is rejected.
     */
    private long processDuration;

    // command to process on card
    private Command proxyCmd;

    /**
     * The received read length is checked against these block sizes: 4 bytes for Ultralight and 16
     * for every other card.
     */
    private static final int MFC_BYTES_PER_BLOCK = 16;
    private static final int LU_BYTES_PER_BLOCK = 4;

    /**
     * A DESFire write longer than the initial size is sent as a first frame of 52 bytes followed
     * by extra frames of up to 54 bytes.
     */
    private static final int DESFIRE_INITIAL_WRITE_DATA_SIZE = 52;
    private static final int DESFIRE_ADDITIONAL_WRITE_DATA_SIZE = 54;

    // DESFire command byte requesting/sending an additional frame
    private static final byte DESFIRE_ADDITIONAL_FRAME = (byte) 0xAF;

    /**
     * Data and block of the last successful WRITE in the current batch; a later READ covering that
     * block is checked against these bytes.
     */
    private byte[] lastMfcWrite;
    private int lastMfcWriteBlock;

    private Sak currentCardSak;

    /**
     * When non-null, all command batches go to this card-specific proxy instead of the built-in
     * dispatcher.
     */
    private ICardProxy cardProxy;

    public TerminalProxy() {
    }

    public void setCurrentCardSak(Sak currentCardSak) {
        this.currentCardSak = currentCardSak;
    }

    public TerminalProxy(TerminalProxyListener listener) {
        this.listener = listener;
    }

    /**
     * A null batch yields null responses rather than an empty TrmResponses.
     */
    protected TrmResponses executeCommandsOnReader(TrmCommands cmds) {
        TrmResponses resps = null;
        if (cmds != null) {
            if (cardProxy!=null){
                resps = cardProxy.executeCommandsOnReader(cmds);
            } else {
                resps = doExecuteCommandsOnReader(cmds);
            }
        }
        return resps;
    }

    /**
     * Runs the commands in order and collects one response per command. Reader exceptions are
     * stored with setLastException rather than thrown, and the batch stops after the first failing
     * command.
     */
    private TrmResponses doExecuteCommandsOnReader(TrmCommands cmds) {
        TrmResponses resps = new TrmResponses();
        TrmResponse resp = null;

        // Clearing the remembered write means a verifying read only compares against writes made
        // in the same batch.
        lastMfcWrite = null;

        for (TrmCommand cmd : cmds) {
            Type type = cmd.getType();
            // Local to each command, so switching to the additional-frame byte below never affects
            // the next command.
            byte commandByte = type.getVal();
            boolean result = false;

            if (type.equals(Type.READ)) {
                byte[] readResult = null;
                try {
                    readResult = reader.read(cmd.firstBlock, cmd.numOfBlocks);
                } catch (IOException ex) {
                    resps.setLastException(ex);
                }
                int bytes_per_block = MFC_BYTES_PER_BLOCK;
                if (Sak.MIFARE_ULTRALIGHT.equals(currentCardSak)) {
                    bytes_per_block = LU_BYTES_PER_BLOCK;
                }
                // The read succeeds only when exactly numOfBlocks full blocks arrive; for example
                // 4 Classic blocks must give 64 bytes.
                result = readResult != null && readResult.length == cmd.numOfBlocks * bytes_per_block;

                if (result && isMfcVerifyWriteCmd(cmd)) {
                    // Locates the written block inside the read data; a write to block 9 checked
                    // by a read from block 8 gives record 1, offset 16, and compares bytes 16 up
                    // to 16 plus the write length.
                    int writeRecordNum = lastMfcWriteBlock - cmd.firstBlock;
                    int offset = writeRecordNum * bytes_per_block;
                    byte[] readData = Arrays.copyOfRange(readResult, offset, offset + lastMfcWrite.length);
                    result = Arrays.equals(lastMfcWrite, readData);
                    if (!result) {
                        LOGGER.error("write validation failed for record [{}]", lastMfcWriteBlock);
                    }
                }
                resp = TrmResponse.createReadResponse(result, readResult);
            } else if (type.equals(Type.GET_KEY_VERSION)) {
                resp = processDesFireCommand(cmd, resps);
            } else if (type.equals(Type.WRITE)) {
                boolean writeResult = false;
                try {
                    // The reader receives a copy, while the original array is kept for the later
                    // verification.
                    writeResult = reader.write(cmd.firstBlock, Arrays.copyOf(cmd.data, cmd.data.length));
                    if ( writeResult ){
                        lastMfcWrite = cmd.data;
                        lastMfcWriteBlock = cmd.firstBlock;
                    }
                } catch (IOException ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createTrmResponse(Type.WRITE, (byte) (writeResult ? 0 : 1));
            } else if (type.equals(Type.AUT_A)) {
                boolean authResult = false;
                try {
                    authResult = reader.authenticateA(cmd.sectorNum, cmd.key);
                } catch (IOException ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createTrmResponse(type, (byte) (authResult ? 0 : 1));
            } else if (type.equals(Type.AUT_B)) {
                boolean authResult = false;
                try {
                    authResult = reader.authenticateB(cmd.sectorNum, cmd.key);
                } catch (IOException ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createTrmResponse(type, (byte) (authResult ? 0 : 1));
            } else if (type.equals(Type.APDU_7816)) {
                byte[] transceiveResult = null;
                try {
                    transceiveResult = reader.tranceive(cmd.data);
                } catch (IOException ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createTrmResponse(type, transceiveResult);
            } else if (type.equals(Type.SELECT)) {
                boolean selectSimpleResult = false;
                try {
                    selectSimpleResult = reader.select(cmd.uid);
                } catch (Exception ex) {
                    resps.setLastException(ex);

                }
                resp = TrmResponse.createTrmResponse(type, (byte) (selectSimpleResult ? 0 : 1));
            } else if (type.equals(Type.GET_APPLICATION_IDS) ||
                    type.equals(Type.GET_FILE_IDS) ||
                    type.equals(Type.GET_KEY_SETTINGS) ||
                    type.equals(Type.COMMIT_TRANSACTION)) {
                // These commands are sent with no payload, whatever data came with them.
                cmd.data = null;
                resp = processDesFireCommand(cmd, resps);
            } else if (
                    type.equals(Type.CHANGE_KEY_SETTINGS) ||
                            type.equals(Type.CHANGE_KEY) ||
                            type.equals(Type.CREATE_APPLICATION) ||
                            type.equals(Type.CREATE_STANDARD_FILE)) {
                resp = processDesFireCommand(cmd, resps);
            } else if (type.equals(Type.SELECT_DESFIRE_EV1)) {
                resp = processDesFireCommand(cmd, resps);
            } else if (type.equals(Type.AUTH_1ST_PASS_DESFIRE_EV1) ||
                    type.equals(Type.AUTH_1ST_PASS_DESFIRE_EV1_AES)) {
                byte[] answer = null;
                try {
                    answer = reader.sendCommandToDesfireEV1(commandByte, cmd.data);
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.create1STPassDesFireEV1Response(type, answer != null, answer);
            } else if (type.equals(Type.ADDITIONAL_FRAME_NEEDED)) {
                byte[] answer = null;
                try {
                    answer = reader.sendCommandToDesfireEV1(commandByte, cmd.data);
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.create2NDPassDesFireEV1Response(answer != null, answer);
            } else if (type.equals(Type.READ_DESFIRE_EV1)) {
                byte[] aux = null;
                byte[] resultArray = new byte[1024];
                int totalLength = 0;

                boolean finished = false;
                byte[] answer = null;

                while (!finished) {

                    try {
                        answer = reader.sendCommandToDesfireEV1(commandByte, cmd.data);

                        // The last two bytes of each answer are a status and are not kept; the
                        // buffer grows to double its size, or more if a frame needs it.
                        if (totalLength + answer.length - 2 > resultArray.length) {
                            resultArray = Arrays.copyOf(resultArray, Math.max(resultArray.length * 2, totalLength + answer.length - 2));
                        }
                        System.arraycopy(answer, 0, resultArray, totalLength, answer.length - 2);
                        totalLength += answer.length - 2;

                        // While the card signals that more data follows, the next frame asks for
                        // it with the additional-frame byte and no data. For example, answers of
                        // 60 and 20 bytes yield 58 + 18 = 76 data bytes.
                        if (TrmResponse.isDesFireEV1ResponseContinue(answer)) {
                            commandByte = DESFIRE_ADDITIONAL_FRAME;
                            cmd.data = null;
                        } else {
                            aux = new byte[totalLength];
                            System.arraycopy(resultArray, 0, aux, 0, totalLength);
                            finished = true;
                        }
                    } catch (Exception ex) {
                        resps.setLastException(ex);
                        break;
                    }
                }

                resp = TrmResponse.createReadDesFireEV1Response(TrmResponse.isDesFireEV1ResponseOk(answer), aux);
            } else if (type.equals(Type.WRITE_DESFIRE_EV1) ||
                    type.equals(Type.WRITE_RECORD_DESFIRE_EV1)) {
                byte[] aux = null;
                try {
                    // For example, 120 bytes go out as 52, then 54, then the remaining 14, with
                    // each further frame sent only while the card answers with continue.
                    if (cmd.data.length <= DESFIRE_INITIAL_WRITE_DATA_SIZE) {
                        aux = reader.sendCommandToDesfireEV1(commandByte, cmd.data);
                    } else {
                        int offset = 0;

                        byte[] writeData = new byte[DESFIRE_INITIAL_WRITE_DATA_SIZE];
                        while (true) {
                            System.arraycopy(cmd.data, offset, writeData, 0, writeData.length);
                            aux = reader.sendCommandToDesfireEV1(commandByte, writeData);

                            if (TrmResponse.isDesFireEV1ResponseContinue(aux)) {
                                offset += writeData.length;
                                int currentNumBytes = cmd.data.length - offset;
                                if (currentNumBytes > DESFIRE_ADDITIONAL_WRITE_DATA_SIZE) {
                                    currentNumBytes = DESFIRE_ADDITIONAL_WRITE_DATA_SIZE;
                                }
                                if (writeData.length != currentNumBytes) {
                                    writeData = new byte[currentNumBytes];
                                }

                                commandByte = DESFIRE_ADDITIONAL_FRAME;
                            } else {
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                // Both write types use the same framing; only the response factory differs.
                if (type.equals(Type.WRITE_RECORD_DESFIRE_EV1)) {
                    resp = TrmResponse.createWriteDesFireEV1CyclicRecordResponse(TrmResponse.isDesFireEV1ResponseOk(aux), aux);
                } else {
                    resp = TrmResponse.createWriteDesFireEV1Response(TrmResponse.isDesFireEV1ResponseOk(aux), aux);
                }
            } else if (type.equals(Type.SELECT_ISO_7816)) {
                Iso7816Apdu selectCommand = Iso7816CommandFactory.createSelectCommand(cmd.data);
                byte[] answer = null;

                try {
                    answer = reader.sendIso7816CommandApdu(selectCommand);
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createTrmResponse(type, answer);
            } else if (type.equals(Type.MUTUAL_AUTH_ISO_7816)) {
                Iso7816Apdu mutualAuthCommand = Iso7816CommandFactory.createMutualAuthCommand(cmd.data);
                byte[] mutualAnswer = null;
                try {
                    mutualAnswer = reader.sendIso7816CommandApdu(mutualAuthCommand);
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createTrmResponse(type, mutualAnswer);
            } else if (type.equals(Type.READ_BINARY_ISO_7816)) {
                Iso7816Apdu readBinaryCommand = Iso7816CommandFactory.createReadCommand(cmd.data);
                byte[] readBinaryAnswer = null;
                try {
                    readBinaryAnswer = reader.sendIso7816CommandApdu(readBinaryCommand);
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createResponseWithData(type, readBinaryAnswer);
            } else if (type.equals(Type.WRITE_BINARY_ISO_7816)) {
                Iso7816Apdu writeBinaryCommand = Iso7816CommandFactory.createWriteCommand(cmd.data);
                byte[] writeBinaryAnswer = null;
                try {
                    writeBinaryAnswer = reader.sendIso7816CommandApdu(writeBinaryCommand);
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createResponseWithData(type, writeBinaryAnswer);
            } else if (type.equals(Type.CUBIC_HCE_COMMIT)) {
                Iso7816Apdu hceCommitCommand = Iso7816CommandFactory.createHceCommitCommand(cmd.data);
                byte[] hceCommitAnswer = null;
                try {
                    hceCommitAnswer = reader.sendIso7816CommandApdu(hceCommitCommand);
                } catch (Exception ex) {
                    resps.setLastException(ex);
                }
                resp = TrmResponse.createResponseWithData(type, hceCommitAnswer);
            } else {
                // An unknown type records an exception and a null response, and that null ends the
                // batch below.
                LOGGER.warn("unknown command type: {}", Integer.toHexString(type.getVal()));
                resps.setLastException(new IllegalParameterException("Unknown command type!"));
                resp = null;
            }

            // The failing response is added before the check, so callers see the command that
            // stopped the batch.
            resps.add(resp);

            // Treats a non-zero first data byte as failure; the status responses above put 0 there
            // for success and 1 for failure.
            if (resp == null || resp.getData() == null || resp.getData()[0] != 0) {
                break; // Abort execution of TRM commands
            }
        }
        return resps;
    }


    /**
     * Does nothing unless a valid proxy command is pending. It records the SAK and chooses a card
     * proxy before opening, so commands sent during open already use them. The session is closed
     * only after a successful open.
     */
    @Override
    public void mifareCardDetected(byte[] uid, byte sak, byte[] historicalBytes, ExtTerminalAttributes atrs) {

        if (checkProxyCommand()) {
            currentCardSak = Sak.fromByte(sak);
            cardProxy = createCardProxy(historicalBytes, reader);
            long start = System.currentTimeMillis();

            AbstractResult result = openSession(uid, sak, atrs);

            if (result != null && result.isOk()) {
                closeSession(processProxyCommand(result.getTrmCommands()));
            }
            processDuration = System.currentTimeMillis() - start;
        }
    }

    /**
     * Calls open repeatedly while the server answers with continue. Each retry sends the responses
     * to the commands it just received and the session id it returned; the first call sends
     * neither.
     */
    AbstractResult openSession(byte[] uid, byte currentCardSak, ExtTerminalAttributes atrs) {

        TrmResponses resps = null;
        String continueSessionId = null;

        Result openRes;
        do {
            openRes = channel.open(currentCardSak, uid, atrs, resps, continueSessionId);
            if (openRes == null) {
                sendListenerError("channel.open returned null");
                return null;
            }
            if (openRes.isContinue()) {
                OpenSessionResult openSessionResult = openRes.getOpenSessionResult();
                String newSessionId;
                // A continue answer without a session id ends the session attempt with an error.
                if (openSessionResult != null && (newSessionId = openSessionResult.getSessionId()) != null) {
                    continueSessionId = newSessionId;
                }
                if (openSessionResult == null || continueSessionId == null) {
                    sendListenerError("channel.open does not return session id for continue");
                    return null;
                }

                // set resps to iterate again on open
                resps = processTrmCommands(openSessionResult.getTrmCommands());
            }
        } while (openRes.isContinue());

        if (openRes.isError()) {
            // Only ErrorResult failures are reported to the listener; other error results are
            // returned without notifying it.
            if (openRes.isErrorResult()) {
                ErrorResult errorRes = openRes.getErrorResult();
                sendListenerError(errorRes);
                return errorRes;
            } else {
                return openRes.getAbstractResult();
            }
        } else {
            return openRes.getOpenSessionResult();
        }
    }

    /**
     * Runs the open-session commands, then asks the proxy command for more rounds until it reports
     * done. A round that returns null commands leaves the previous responses in place, and the
     * last responses are what closeSession sends.
     */
    private TrmResponses processProxyCommand(TrmCommands openTrmCmds) {
        TrmResponses trmResps = null;

        if (openTrmCmds != null) {
            trmResps = processTrmCommands(openTrmCmds);
        }

        TrmCommands trmCmds;
        while (!proxyCmd.done()) {
            trmCmds = proxyCmd.execute(trmResps, channel, listener);
            if (trmCmds != null) {
                trmResps = processTrmCommands(trmCmds);
            }
        }
        return trmResps;
    }

    /**
     * Repeats close while the server answers with continue, running the returned commands and
     * sending their responses on the next close; a null or error result is reported and ends the
     * loop.
     */
    private void closeSession(TrmResponses trmResps) {
        boolean closeFinish = false;
        while (!closeFinish) {
            Result closeRes = channel.close(trmResps);
            if (closeRes == null || !closeRes.isContinue()) {
                closeFinish = true;
                if (closeRes == null) {
                    sendListenerError("channel.close returned null");
                } else if (closeRes.isError() && closeRes.isErrorResult()) {
                    sendListenerError(closeRes.getErrorResult());
                }
            } else {
                LOGGER.warn("close session got CONTINUE, executing new terminal commands and retrying...");
                trmResps = processTrmCommands(closeRes.getTrmCommands());
            }
        }
    }

    /**
     * Registers this object as the reader's listener, so card detections call back into it.
     */
    public void setReader(CardReader reader) {
        this.reader = reader;
        this.reader.setListener(this);
    }

    public void setChannel(VPOSChannel channel) {
        this.channel = channel;
    }

    /**
     * The proxy command must be stored before waiting, because the detection callback checks it.
     */
    public void waitForCard(Command cmd) throws IOException {
        this.proxyCmd = cmd;
        this.reader.waitForCard();
    }

    /**
     * A command without a use case counts as invalid.
     */
    private boolean checkProxyCommand() {
        boolean valid = proxyCmd != null && proxyCmd.getUsecase() != null;
        if (!valid) {
            sendListenerError("invalid proxy command");
            processDuration = 0;
        }
        return valid;
    }

    /**
     * Reports only a recorded exception; failed responses without an exception are not reported
     * here.
     */
    private void notifyListenerOnError(TrmResponses trmResps) {
        if (trmResps != null) {
            Throwable thrw = trmResps.getLastException();
            if (thrw != null) {
                if (listener != null) {
                    listener.onError(new ErrorResult(ErrorCode.TRM_PROXY_ERROR, "Internal error " + thrw.getMessage()));
                }
            }
        }
    }

    private void sendListenerError(String message) {
        sendListenerError(new ErrorResult(ErrorCode.TRM_PROXY_ERROR, message));
    }

    private void sendListenerError(ErrorResult errorResult) {
        if (listener != null) {
            listener.onError(errorResult);
        } else {
            LOGGER.warn("no TerminalProxyListener to notify!");
        }
    }

    /**
     * Clears any card proxy so the built-in dispatcher runs the commands, and passes the character
     * 'I' where a SAK would go. It runs a single open, execute and close round with no continue
     * handling and no use of the proxy command.
     */
    @Override
    public void isoCardDetected(byte[] uid, ExtTerminalAttributes atrs) {
        cardProxy = null;
        Result openResult = channel.open('I', uid, atrs, null, null);
        if (openResult == null) {
            sendListenerError("channel.open returned null");
            return;
        }
        TrmResponses trmResps = executeCommandsOnReader(openResult.getTrmCommands());

        notifyListenerOnError(trmResps);

        channel.close(trmResps);
    }

    public long getProcessDuration() {
        return processDuration;
    }

    /**
     * True for a READ whose range covers the last written block; for example a read of 3 blocks
     * from block 8 covers blocks 8 to 10.
     */
    private boolean isMfcVerifyWriteCmd(TrmCommand cmd) {
        if (cmd == null || !cmd.getType().equals(Type.READ)) {
            return false;
        }

        int readFirstBlock = cmd.firstBlock;
        int readNumOfBlocks = cmd.numOfBlocks;

        return lastMfcWrite != null &&
                lastMfcWriteBlock >= readFirstBlock && lastMfcWriteBlock <= readFirstBlock + readNumOfBlocks - 1;

    }

    private TrmResponses processTrmCommands(TrmCommands trmCmds) {
        TrmResponses trmResps = executeCommandsOnReader(trmCmds);
        notifyListenerOnError(trmResps);
        return trmResps;
    }

    /**
     * Sends one frame using the type's own value as the command byte; the response counts as
     * successful whenever any answer arrived.
     */
    private TrmResponse processDesFireCommand(TrmCommand cmd, TrmResponses resps) {
        byte commandByte = cmd.getType().getVal();
        byte[] desFireResult = null;
        try {
            desFireResult = reader.sendCommandToDesfireEV1(commandByte, cmd.data);
        } catch (Exception ex) {
            resps.setLastException(ex);
        }
        return TrmResponse.createDesFireEV1Response(cmd.getType(), desFireResult != null, desFireResult);
    }

    /**
     * Only MIFARE Plus gets a dedicated proxy; other or unrecognised card types return null and
     * use the built-in dispatcher.
     */
    private ICardProxy createCardProxy(byte[] historicalBytes, CardReader reader){

        if (historicalBytes == null) return null;

        CscType cscType = parseATR(historicalBytes);

        if (cscType != null) {
            switch (cscType) {
                case MIFARE_PLUS:
                    return new MfPlusProxy(reader);
                default:
                case MIFARE_CLASSIC_7BUID:
                case MIFARE_LIMITED_USE:
                case MIFARE_CLASSIC:
                    break;
            }
        }

        return null;
    }

    /**
     * The bytes are parsed as a full ATR by javax.smartcardio, and only its historical bytes are
     * inspected.
     */
    private CscType parseATR(byte[] historicalBytes) {

        ATR atr = new ATR(historicalBytes);
        byte[] tk = atr.getHistoricalBytes();

        switch (tk.length) {
            case 7:
                // historical bytes length of 7 indicates MIFARE Plus
                return CscType.MIFARE_PLUS;
            case 15:
                // With 15 historical bytes, the card type is read from the byte after a zero at
                // position 6.
                if (tk[6] == 0) {
                    return cscTypeByNN2(0xFF & tk[7]);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Values other than 1, 2 and 3 give null, so the card gets no dedicated proxy.
     */
    private CscType cscTypeByNN2(int nn2) {
        switch (nn2) {
            case 1:
                return CscType.MIFARE_CLASSIC;
            case 2:
                return CscType.MIFARE_CLASSIC_7BUID;
            case 3:
                return CscType.MIFARE_LIMITED_USE;
            default:
        }
        return null;
    }


}
