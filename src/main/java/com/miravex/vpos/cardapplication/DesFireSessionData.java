/*
 * Mutable holder for a DESFire session's IV, session key and list of last command APDUs; the
 * setters keep the given objects without copying them.
 */
package com.miravex.vpos.cardapplication;

import java.util.List;

public class DesFireSessionData {

    private byte[] iv;

    private byte[] sessionKey;

    private List<byte[]> lastCmdApdu;

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public List<byte[]> getLastCmdApdu() {
        return lastCmdApdu;
    }

    /**
     * Returns an empty array instead of throwing when the list is unset or the index is out of
     * range.
     */
    public byte[] getLastCmdApdu(int cmdnum) {
        if (cmdnum >= 0 && lastCmdApdu != null && cmdnum < lastCmdApdu.size()) {
            return lastCmdApdu.get(cmdnum);
        } else {
            return new byte[0];
        }
    }

    public void setLastCmdApdu(List<byte[]> lastCmdApdu) {
        this.lastCmdApdu = lastCmdApdu;
    }
}
