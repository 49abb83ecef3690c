package com.brirarix.utility;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

/**
 * State of the current card and its server session, shared by the module, the tag receivers and
 * the background tasks; each value is read and written whole, from any thread.
 */
public class TransientVariables {

    private static TransientVariables ourInstance = new TransientVariables();

    private volatile Tag tag;
    private volatile String tagUID;
    private volatile String sessionID;
    private volatile String sessionUUID;
    private volatile String trmResponses;
    private volatile String workflowId;
    private volatile String rmpAttemptId;
    private volatile boolean sessionCloseInProgress;

    public static TransientVariables getInstance() {
        return ourInstance;
    }

    private TransientVariables() {
    }

    /**
     * Forgets the card and everything learnt from it, but not a session close under way.
     */
    public void dispose() {
        tag = null;
        tagUID = null;
        sessionID = null;
        sessionUUID = null;
        trmResponses = null;
        workflowId = null;
        rmpAttemptId = null;
    }

    /**
     * The tag's SAK as two upper-case hex digits ("08", "18", "20"), or null without a tag.
     */
    public String getSAK() {
        Tag current = tag;
        NfcA nfcA = current == null ? null : NfcA.get(current);
        return nfcA == null ? null : String.format("%02X", nfcA.getSak());
    }

    /**
     * Connects the tag's card technology (IsoDep, else MIFARE Classic) when it is not connected
     * yet, and tells whether it is connected now.
     */
    public synchronized boolean isCardConnected() {
        Tag current = tag;
        if (current == null) {
            return false;
        }
        TagTechnology technology = IsoDep.get(current);
        if (technology == null) {
            technology = MifareClassic.get(current);
        }
        if (technology == null) {
            return false;
        }
        try {
            if (!technology.isConnected()) {
                technology.connect();
            }
            return technology.isConnected();
        } catch (IOException | RuntimeException e) {
            LogHelper.printDebugLog("Card connection: ", e.getMessage());
            return false;
        }
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public String getTagUID() {
        return tagUID;
    }

    public void setTagUID(String tagUID) {
        this.tagUID = tagUID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionUUID() {
        return sessionUUID;
    }

    public void setSessionUUID(String sessionUUID) {
        this.sessionUUID = sessionUUID;
    }

    /**
     * The last terminal responses, Base64 text.
     */
    public String getTrmResponses() {
        return trmResponses;
    }

    public void setTrmResponses(String trmResponses) {
        this.trmResponses = trmResponses;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public String getRmpAttemptId() {
        return rmpAttemptId;
    }

    public void setRmpAttemptId(String rmpAttemptId) {
        this.rmpAttemptId = rmpAttemptId;
    }

    public boolean isSessionCloseInProgress() {
        return sessionCloseInProgress;
    }

    public void setSessionCloseInProgress(boolean sessionCloseInProgress) {
        this.sessionCloseInProgress = sessionCloseInProgress;
    }
}
