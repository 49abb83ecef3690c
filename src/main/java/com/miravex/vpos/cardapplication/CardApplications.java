/*
 * Holds a card's applications in one list, with the factory or master application at index 0 and
 * the others from index 1, each built from a configured app by CardApplicationFactory. It turns
 * the applications into TRM read commands, feeds the TRM responses back into them, and gathers
 * their current data, pending-write data and summary records. One cursor, currentAppIndex, drives
 * both plain stepping and the write sequence. Callers reset it with clearCardApplicationIndex,
 * then step with getNextCardApplicationToWriteId and add write, fraud-check or commit commands for
 * the application it points at. A separate list of application type ids gives the write order.
 */
package com.miravex.vpos.cardapplication;

import com.miravex.devicecommons.card.app.CardApp;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.DesFireAuthType;
import com.miravex.vpos.exception.FareCardException;
import com.miravex.vpos.exception.IllegalParameterException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class CardApplications extends ArrayList<CardApplication> {

    /**
     * Index of the first application after the factory one; bulk reads, response parsing, hex
     * loading and cyclic record loading all start here, so index 0 is skipped.
     */
    public static final int FIRST_APPLICATION_INDEX = 1;
    /**
     * Slot 0 holds the factory application, which updateMasterApplication may replace.
     */
    public static final int FACTORY_APPLICATION_INDEX = 0;

    public static final int INTEGER_LENGTH_IN_APDU = 3;

    /**
     * Sum of getNumBytes over every application added by the main constructor, including the one
     * at index 0; saveCardData expects twice this many hex characters.
     */
    private int totalNumberOfBytesOnCard;
    /**
     * Shared cursor for both the navigation methods and the write-sequence methods; the main
     * constructor starts it at FIRST_APPLICATION_INDEX.
     */
    private int currentAppIndex;

    /**
     * Application type ids in the order of the writeOrder argument; the write lookups index this
     * list with the same cursor as the application list, so position n here is paired with the
     * application at position n.
     */
    private List<Integer> myCardApplicationsWriteOrder;

    public CardApplications(List<CardApp> newCardApplications, List<CardApp> writeOrder, byte[] csc) {
        this(newCardApplications, writeOrder, csc, 0);
    }

    /**
     * Builds one CardApplication per CardApp in the given order, so list positions follow the
     * input; a null list gives an empty collection or an empty write order.
     */
    public CardApplications(List<CardApp> newCardApplications, List<CardApp> writeOrder, byte[] csc,
            int factoryApplicationLength) {
        totalNumberOfBytesOnCard = 0;
        currentAppIndex = FIRST_APPLICATION_INDEX;

        if (newCardApplications != null) {
            for (CardApp newCardApplication : newCardApplications) {
                CardApplication cardApplication = CardApplicationFactory
                        .createCardApplication(newCardApplication, csc, factoryApplicationLength);
                add(cardApplication);
                totalNumberOfBytesOnCard += cardApplication.getNumBytes();
            }

        }

        myCardApplicationsWriteOrder = new ArrayList<>();

        if (writeOrder != null) {
            for (CardApp cardAppToWrite : writeOrder) {
                myCardApplicationsWriteOrder.add(cardAppToWrite.getId());
            }
        }

    }

    /**
     * Copies each application through its copy method and carries over the cursor, the byte total
     * and the write order; a null source gives an empty collection with the cursor at 0.
     */
    public CardApplications(CardApplications org) {

        myCardApplicationsWriteOrder = new ArrayList<>();

        if (org != null) {
            totalNumberOfBytesOnCard = org.getTotalNumberOfBytesOnCard();
            currentAppIndex = org.getCurrentAppIndex();
            org.getSupportedApplications();

            for (CardApplication orgCardApp : org) {
                add(orgCardApp.copy());
            }

            myCardApplicationsWriteOrder.addAll(org.getApplicationsWriteOrder());
        }

    }

    private CardApplication getCardApplication(int applicationType) {
        return getCardApplication(applicationType, -1);
    }

    /**
     * Returns the first application whose type id matches and, unless fileID is -1, whose DESFire
     * file id also matches; returns null when none does.
     */
    private CardApplication getCardApplication(int applicationType, int fileID) {
        CardApplication cardApplication = null;

        for (CardApplication cardAppoc : this) {
            int applicationTypeID = cardAppoc.getAppType().getId();
            int currentFileID = cardAppoc.getDesFireAppType().getFileId();

            if ((applicationType == applicationTypeID)
                    && ((fileID == -1) || (fileID == currentFileID))) {

                cardApplication = cardAppoc;
                break;
            }
        }

        return cardApplication;
    }

    public void clearCardApplicationIndex() {
        currentAppIndex = FIRST_APPLICATION_INDEX;
    }

    private CardApplication getLastCardApplication() {
        return get(size() - 1);
    }

    /**
     * Moves the cursor only when a further element exists; at the last element it returns null and
     * leaves the cursor where it is.
     */
    private CardApplication getNextCardApplication() {
        if ((currentAppIndex + 1) < size()) {
            currentAppIndex++;
        } else {
            return null;
        }

        return get(currentAppIndex);
    }

    /**
     * Returns null rather than throwing once the cursor has passed the end.
     */
    public CardApplication getCurrentCardApplication() {
        if (currentAppIndex < size()) {
            return get(currentAppIndex);
        }

        return null;
    }

    public int getTotalNumberOfBytesOnCard() {
        return totalNumberOfBytesOnCard;
    }

    public List<byte[]> getSummaryRecords() {
        List<byte[]> summary = new ArrayList<>();

        for (CardApplication cardApplication : this) {
            List<byte[]> records = cardApplication.getSummaryRecords();
            summary.addAll(records);
        }

        return summary;
    }

    public List<byte[]> getSummaryRecordsToWrite() {
        List<byte[]> summary = new ArrayList<>();

        for (CardApplication cardApplication : this) {
            List<byte[]> records = cardApplication.getSummaryRecordsToWrite();
            summary.addAll(records);
        }

        return summary;
    }

    public List<byte[]> getRecords() {
        List<byte[]> records = new ArrayList<>();

        for (CardApplication cardApplication : this) {
            records.add(cardApplication.getAppData());
        }

        return records;
    }

    /**
     * Unlike getRecords, this leaves out applications with nothing pending, so positions in the
     * result need not match list positions.
     */
    public List<byte[]> getRecordsToWrite() {
        List<byte[]> records = new ArrayList<>();

        for (CardApplication cardApplication : this) {
            byte[] dataToWrite = cardApplication.getAppDataToWrite();

            if (dataToWrite != null) {
                records.add(dataToWrite);
            }
        }

        return records;
    }

    /**
     * Copies each pending write into the current data and leaves the pending data in place;
     * applications with nothing pending keep their current data.
     */
    public void mergeCardDataToWrite() {
        for (CardApplication cardApplication : this) {
            byte[] dataToWrite = cardApplication.getAppDataToWrite();

            if (dataToWrite != null) {
                cardApplication.setAppData(dataToWrite);
            }
        }
    }

    public List<Integer> getSupportedApplications() {
        List<Integer> supportedApplications = new ArrayList<>();

        for (CardApplication ca : this) {
            supportedApplications.add(ca.getAppType().getId());
        }

        return supportedApplications;
    }

    public List<Integer> getSupportedApplicationWriteOrder() {
        List<Integer> supportedApplicationWriteOrder = new ArrayList<>();

        for (Integer writeApp : myCardApplicationsWriteOrder) {
            supportedApplicationWriteOrder.add(writeApp);
        }

        return supportedApplicationWriteOrder;
    }

    /**
     * Builds a single read of all records of the matching type and file, starting at record 0;
     * returns an empty command list when no application matches.
     */
    public TrmCommands readFile(DesFireAppType pApp) {
        TrmCommands commands = new TrmCommands();
        CardApplication thisApp = getCardApplication(pApp.getId(), pApp.getFileId());

        if (thisApp != null) {
            int startIndex = 0;
            int numberOfRecords = thisApp.getMaxRecords();
            int recordSize = thisApp.getRecordSize();

            commands.add(TrmCommand
                    .createDesFireEV1ReadCommand((byte) pApp.getFileId(), startIndex, numberOfRecords, recordSize));
        }

        return commands;
    }

    public TrmCommands getFullCardRead() {
        return getFullCardRead(false);
    }

    public TrmCommands getFreeRead() {
        return getFullCardRead(true);
    }

    /**
     * Collects read commands from each application after index 0 whose free-read flag equals the
     * argument, so getFullCardRead and getFreeRead split the applications into two disjoint sets.
     */
    private TrmCommands getFullCardRead(boolean freeRead) {
        TrmCommands commands = new TrmCommands();

        for (int index = FIRST_APPLICATION_INDEX; index < size(); index++) {
            CardApplication cardApplication = get(index);

            if (cardApplication != null && (cardApplication.isFreeReadEnabled() == freeRead)) {
                cardApplication.addTrmCommandsToRead(commands);
            }
        }

        return commands;
    }

    public void setDataFromTrmResponses(TrmResponses responses, DesFireSessionData sessionData,
            DesFireAuthType authType, TrmCommands commands) {
        setDataFromTrmResponses(responses, FIRST_APPLICATION_INDEX, sessionData, authType, commands, false);
    }

    public void setFreeReadDataFromTrmResponses(TrmResponses responses, DesFireSessionData sessionData,
            DesFireAuthType authType, TrmCommands commands) {
        setDataFromTrmResponses(responses, FIRST_APPLICATION_INDEX, sessionData, authType, commands, true);
    }

    /**
     * Walks the applications from offset and hands the shared response index to each one whose
     * free-read flag matches; each processTrmResponses call returns the index of the next
     * unconsumed response. Skipped applications do not move the index, so responses must come in
     * the same order and split as the commands built by getFullCardRead or getFreeRead.
     */
    public void setDataFromTrmResponses(TrmResponses responses, int offset, DesFireSessionData sessionData,
            DesFireAuthType authType, TrmCommands commands, boolean freeRead) {
        if (responses.getSize() == 0) {
            throw new FareCardException(ErrorCode.READ_ERROR, "Read Error - no data returned");
        }

        int index = 0;

        while (index < responses.getSize()) {
            CardApplication thisApp = get(offset);

            if (thisApp.isFreeReadEnabled() == freeRead) {
                index = thisApp.processTrmResponses(index, responses, commands, sessionData, authType);
            }

            offset++;
        }
    }

    private int getCurrentAppIndex() {
        return currentAppIndex;
    }

    /**
     * Looks up by type id only, so with several files of one type the first is used;
     * ArrayUtils.addAll with a null first array returns a copy of the app data, or null when there
     * is none.
     */
    public byte[] getDataFromApp(DesFireAppType pApp) {
        CardApplication thisApp = getCardApplication(pApp.getId());
        byte[] bytes = null;

        if (thisApp != null) {
            bytes = ArrayUtils.addAll(bytes, thisApp.getAppData());
        }

        return bytes;
    }

    public byte[] getWriteDataFromApp(DesFireAppType pApp) {
        CardApplication thisApp = getCardApplication(pApp.getId());
        byte[] bytes = null;

        if (thisApp != null) {
            bytes = ArrayUtils.addAll(bytes, thisApp.getAppDataToWrite());
        }

        return bytes;
    }

    public TrmCommands addCurrentTrmCommandsToWrite(TrmCommands commands, DesFireSessionData newSessionData,
            DesFireAuthType authType) {
        CardApplication thisApp = getCurrentCardApplicationToWrite();

        if (thisApp != null) {
            commands = thisApp.addTrmCommandsToWrite(commands, newSessionData, authType);
        }

        return commands;
    }

    public TrmCommands addCurrentTrmCommandsToWrite(TrmCommands commands, DesFireSessionData newSessionData,
            boolean freeRead, DesFireAuthType authType) {
        CardApplication thisApp = getCurrentCardApplicationToWrite();

        if (thisApp != null) {
            commands = thisApp.addTrmCommandsToWrite(commands, newSessionData, freeRead, authType);
        }

        return commands;
    }

    /**
     * Same as the four-argument write method but without the cursor bounds check; it is used for
     * cyclic record applications.
     */
    public TrmCommands addCurrentTrmCommandsToWriteCyclicRecord(TrmCommands commands, DesFireSessionData newSessionData,
            boolean freeRead, DesFireAuthType authType) {
        CardApplication thisApp = getCurrentMetaApplicationToWrite();

        if (thisApp != null) {
            commands = thisApp.addTrmCommandsToWrite(commands, newSessionData, freeRead, authType);
        }

        return commands;
    }

    public boolean isAppPendingWrite(int appType) {
        CardApplication thisApp = getCardApplication(appType);
        boolean pendingWrite = false;

        if (thisApp != null) {
            pendingWrite = thisApp.isAppDataPendingWrite();
        }

        return pendingWrite;
    }

    public byte[] getAid(int appType) {
        CardApplication thisApp = getCardApplication(appType);
        byte[] aid = null;

        if (thisApp != null) {
            aid = ArrayUtils.addAll(aid, thisApp.getAID());
        }

        return aid;
    }

    /**
     * These four key lookups read the first key entry of the application's security and return -1
     * when no application of the type exists.
     */
    public int getSamWriteSessionKeyIndex(int appType) {
        CardApplication thisApp = getCardApplication(appType);
        int samKeyNum = -1;

        if (thisApp != null) {
            samKeyNum = thisApp.getAppSecurity().getKeyIndex(0).getSAMWriteSessionKeyIndex();
        }

        return samKeyNum;
    }

    public int getSamReadSessionKeyIndex(int appType) {
        CardApplication thisApp = getCardApplication(appType);
        int samKeyNum = -1;

        if (thisApp != null) {
            samKeyNum = thisApp.getAppSecurity().getKeyIndex(0).getSAMReadSessionKeyIndex();
        }

        return samKeyNum;
    }

    public int getWriteKeyIndex(int appType) {
        CardApplication thisApp = getCardApplication(appType);
        int writeKeyNum = -1;

        if (thisApp != null) {
            writeKeyNum = thisApp.getAppSecurity().getKeyIndex(0).getWriteKeyIndex();
        }

        return writeKeyNum;
    }

    public int getReadKeyIndex(int appType) {
        CardApplication thisApp = getCardApplication(appType);
        int readKeyNum = -1;

        if (thisApp != null) {
            readKeyNum = thisApp.getAppSecurity().getKeyIndex(0).getReadKeyIndex();
        }

        return readKeyNum;
    }

    public int getNextCardApplicationId() {
        CardApplication thisApp = getNextCardApplication();

        return (thisApp != null) ? thisApp.getAppType().getId() : -1;
    }

    public int peekCurrentCardApplicationId() {
        CardApplication thisApp = getCurrentCardApplication();

        return (thisApp != null) ? thisApp.getAppType().getId() : -1;
    }

    public int getLastCardApplicationId() {
        CardApplication thisApp = getLastCardApplication();

        return (thisApp != null) ? thisApp.getAppType().getId() : -1;
    }

    /**
     * Compares each application's pending data from the pre-write snapshot against this state,
     * skipping applications with nothing pending. The loop stops at the first application that
     * reports false, so the result is true only if at least one application had pending data and
     * every one checked reported it written.
     */
    public boolean wasDataWritten(CardApplications preWriteCardApplications) {
        boolean wasDataWritten = false;

        for (CardApplication postWriteApp : this) {
            byte[] preWriteAppBytes = preWriteCardApplications.getWriteDataFromApp(postWriteApp.getAppType());

            if (preWriteAppBytes == null) {
                continue;
            }

            wasDataWritten = postWriteApp.wasDataWritten(preWriteAppBytes);

            if (wasDataWritten == false) {
                break;
            }
        }

        return wasDataWritten;
    }

    /**
     * Loads a hex dump of the card, two characters per byte, into each application after index 0,
     * as current data or, when write is true, as pending write data.
     */
    public void saveCardData(String cardData, boolean write) {
        int lengthExpected = getTotalNumberOfBytesOnCard() * 2;
        int currentLength = 0;
        int start = 0;

        if (cardData.length() != lengthExpected) {
            throw new IllegalParameterException(String
                    .format("Invalid size for cscbytes = %d.  Expected size = %d", cardData.length(), lengthExpected));
        }

        for (int index = FIRST_APPLICATION_INDEX; index < size(); index++) {
            CardApplication thisApp = get(index);
            // Each application takes maxRecords times recordSize bytes; for example 3 records of
            // 32 bytes use 192 hex characters, so its slice runs from start to start plus 192.
            int bytesPerRecord = 2 * thisApp.getRecordSize();
            currentLength += (thisApp.getMaxRecords() * bytesPerRecord);
            String appData = cardData.substring(start, currentLength);

            if (write) {
                thisApp.setAppDataToWrite(com.miravex.vpos.trm.HexUtils.hexString2Bytes(appData));
            } else {
                thisApp.setAppData(com.miravex.vpos.trm.HexUtils.hexString2Bytes(appData));
            }

            start = currentLength;
        }
    }

    /**
     * Gives the same record list to every CyclicRecord after index 0 and leaves the other
     * applications untouched.
     */
    public void saveCardCyclicRecordData(List<byte[]> data) {
        for (int index = FIRST_APPLICATION_INDEX; index < size(); index++) {
            if (get(index) instanceof com.miravex.vpos.cardapplication.CyclicRecord) {
                CyclicRecord app = (CyclicRecord) get(index);
                app.setAppDataRecordsToWrite(data);
            }
        }
    }

    public Collection<Integer> getApplicationsWriteOrder() {
        List<Integer> writeOrder = new ArrayList<>();
        writeOrder.addAll(myCardApplicationsWriteOrder);
        return writeOrder;
    }

    /**
     * Pairs the type id at the cursor in the write order with the file id of the application at
     * the same cursor position, then looks up the matching application; returns null when the
     * cursor is outside the write order.
     */
    private CardApplication getCurrentCardApplicationToWrite() {
        CardApplication cardApp = null;

        if (currentAppIndex < 0 || currentAppIndex >= myCardApplicationsWriteOrder.size()) {
            return cardApp;
        }

        int writeAppId = myCardApplicationsWriteOrder.get(currentAppIndex);
        int currentFileID = get(currentAppIndex).getDesFireAppType().getFileId();

        cardApp = getCardApplication(writeAppId, currentFileID);

        return cardApp;
    }

    private CardApplication getCurrentMetaApplicationToWrite() {
        int writeAppId = myCardApplicationsWriteOrder.get(currentAppIndex);
        int currentFileID = get(currentAppIndex).getDesFireAppType().getFileId();

        return getCardApplication(writeAppId, currentFileID);
    }

    /**
     * Builds one single-record read for each fraud-check record index of the current write
     * application, so its records can be checked before writing; the list is empty when there is
     * no current write application.
     */
    public TrmCommands getFraudCheckCommandsForCurrentApp() {
        TrmCommands commands = new TrmCommands();
        CardApplication thisApp = getCurrentCardApplicationToWrite();

        if (thisApp != null) {
            for (int index : thisApp.getFraudCheckRecordIndices()) {
                commands.add(TrmCommand
                        .createDesFireEV1ReadCommand((byte) thisApp.getFileId(), index, 1, thisApp.getRecordSize()));
            }
        }

        return commands;
    }

    /**
     * Meant to follow the commands from getFraudCheckCommandsForCurrentApp at the same cursor
     * position.
     */
    public void processFraudCheck(TrmResponses fraudCheckResponse, DesFireSessionData newSessionData,
            DesFireAuthType authType) {
        CardApplication thisApp = getCurrentCardApplicationToWrite();
        thisApp.processFraudCheck(fraudCheckResponse, newSessionData, authType);
    }

    /**
     * Moves the cursor past applications with nothing pending and returns the type id of the first
     * one with pending data, or -1 once the write order runs out. The cursor stays on the returned
     * application so the add-write methods act on it, and a second call without moving it returns
     * the same id.
     */
    public int getNextCardApplicationToWriteId() {
        CardApplication thisApp = getCurrentCardApplicationToWrite();

        while ((thisApp != null) && !thisApp.isAppDataPendingWrite()) {
            currentAppIndex++;
            thisApp = getCurrentCardApplicationToWrite();
        }

        return (thisApp != null) ? thisApp.getAppType().getId() : -1;
    }

    public int peekCurrentCardApplicationToWriteId() {
        CardApplication thisApp = getCurrentCardApplicationToWrite();

        return (thisApp != null) ? thisApp.getAppType().getId() : -1;
    }

    /**
     * Returns the last id of the write order itself, not of a looked-up application.
     */
    public int getLastCardApplicationToWriteId() {
        return myCardApplicationsWriteOrder.get(myCardApplicationsWriteOrder.size() - 1);
    }

    public void clearCardDataToWrite() {
        for (CardApplication cardApplication : this) {
            cardApplication.setAppDataToWrite(null);
        }
    }

    /**
     * Replaces the application at index 0 with one built from masterApp, but only when the write
     * key index of its first key is 0. A null app, security data whose lookup throws
     * NullPointerException, or any other index leaves the list unchanged and returns false.
     */
    public boolean updateMasterApplication(DesFireAppType masterApp) {
        if (masterApp == null) {
            return false;
        }

        CardApplication masterApplication = CardApplicationFactory.createCardApplication(masterApp, null, 0);
        int masterAppWriteKeyIndex;

        try {
            masterAppWriteKeyIndex = masterApplication.getAppSecurity().getKeyIndex(0).getWriteKeyIndex();

        } catch (NullPointerException e) {
            return false;
        }

        if (masterAppWriteKeyIndex != 0) {
            return false;
        }

        // Removing and then inserting at 0 keeps every other application at its position, so the
        // indices used by the cursor and the write order stay the same.
        remove(0);
        add(0, masterApplication);

        return true;
    }
}
