/*
 * Wraps a DesFire EV1 command byte and its parameters in an ISO 7816 style frame with class byte
 * 0x90. The static checks compare a raw command byte with the value of one Type constant each. The
 * frame is built once, in the constructor, and handed out by getDesfireApdu.
 */
package com.miravex.vpos.trm;

import com.miravex.devicecommons.card.command.Type;

/**
 * Class for representing an apdu command sent to DesFire EV1 card
 * 
 *
 */
public class DesfireEv1Apdu {

    private byte cla = (byte) 0x90;
    private byte ins;
    private byte p1;
    private byte p2;
    private byte lc;
    private byte le;

    private byte[] desfireApdu;

    /**
     * Constructor
     * 
     * @param command
     *            Desfire command
     * @param params
     *            Desfire command parameters
     */
    public DesfireEv1Apdu(byte command, byte[] params) {
        this.ins = command;
        this.p1 = 0x00;
        this.p2 = 0x00;
        this.lc = 0x00;
        this.le = 0x00;

        // Lc stays 0 when params is null. Otherwise it is the params length cast to a byte.
        byte paramsLength = 0;

        if (params != null) {
            paramsLength = (byte) params.length;
            this.lc = paramsLength;
        }

        byte[] apduHeader = new byte[] { cla, ins, p1, p2, lc };
        int apduHeaderLength = apduHeader.length;

        // With params the frame is the header, then the data, then a trailing Le of 0. For
        // example, two parameter bytes give 5 + 2 + 1 = 8 bytes: 90 ins 00 00 02 p0 p1 00. Without
        // params the frame is only the 5-byte header, with Lc 0.
        if (params != null) {
            this.desfireApdu = new byte[apduHeaderLength + paramsLength + 1];
            this.desfireApdu[this.desfireApdu.length - 1] = this.le;
        } else {
            this.desfireApdu = new byte[apduHeaderLength];
        }

        System.arraycopy(apduHeader, 0, desfireApdu, 0, apduHeaderLength);
        // A non-null empty params array skips this copy but still keeps the Le byte, which gives a
        // 6-byte frame.
        if (paramsLength > 0) {
            System.arraycopy(params, 0, this.desfireApdu, apduHeaderLength, paramsLength);
        }
    }

    public static boolean isGetApplicationIdsCommand(byte command) {
        return command == Type.GET_APPLICATION_IDS.getVal();
    }

    public static boolean isGetFileIdsCommand(byte command) {
        return command == Type.GET_FILE_IDS.getVal();
    }

    public static boolean isSelectCommand(byte command) {
        return command == Type.SELECT_DESFIRE_EV1.getVal();
    }

    public static boolean isFirstPassAuthCommand(byte command) {
        return command == Type.AUTH_1ST_PASS_DESFIRE_EV1.getVal();
    }

    public static boolean isAdditionalFramesCommand(byte command) {
        return command == Type.ADDITIONAL_FRAME_NEEDED.getVal();
    }

    public static boolean isReadCommand(byte command) {
        return command == Type.READ_DESFIRE_EV1.getVal();
    }

    public static boolean isWriteCommand(byte command) {
        return command == Type.WRITE_DESFIRE_EV1.getVal();
    }

    public static boolean isGetKeySettingsCommand(byte command) {
        return command == Type.GET_KEY_SETTINGS.getVal();
    }
    
    public static boolean isChangeKeySettingsCommand(byte command) {
        return command == Type.CHANGE_KEY_SETTINGS.getVal();
    }
    
    public static boolean isChangeKeyCommand(byte command) {
        return command == Type.CHANGE_KEY.getVal();
    }
    
    public static boolean isCreateApplicationCommand(byte command) {
        return command == Type.CREATE_APPLICATION.getVal();
    }
    
    public static boolean isCreateStandardFileCommand(byte command) {
        return command == Type.CREATE_STANDARD_FILE.getVal();
    }
    
    /**
     * Returns the internal array itself, so a caller that changes it changes this command.
     */
    public byte[] getDesfireApdu() {
        return this.desfireApdu;
    }

}
