package com.miravex.devicecommons.card.app;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Contains hardcoded values specific to the MpcRIS Core application
 */
public class MpcRISCoreApp {

    /**
     * Holds only static values and helpers, so no instances are made.
     */
    private MpcRISCoreApp() {}

    /**
     * Used as a character count on record strings, so the PIO comparisons look only at characters
     * 0 to 13.
     */
    public static final int PIO_RECORD_CRC_START_INDEX = 14;

    /**
     * The index sets are disjoint and together cover 0 to 49 once each, matching RECORD_COUNT.
     * getPIORecordIndex pairs PIO and PIO extension entries by their position in these arrays.
     */
    public static final int[] DIO_RECORD_INDICES = {0};
    public static final int[] DIO_EXT_RECORD_INDICES = {1};
    public static final int[] TAPO_RECORD_INDICES = {2};
    public static final int[] PHPO_RECORD_INDICES = {3};
    public static final int[] PIO_RECORD_INDICES = {4, 6};
    public static final int[] PIO_EXT_RECORD_INDICES = {5, 7, 8, 9, 10, 11};
    public static final int[] SVHO_RECORD_INDICES = {12, 13, 14, 15, 16, 17};
    public static final int[] THO_RECORD_INDICES = {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};
    public static final int[] PRODUCT_RECORD_INDICES = {34, 36, 38, 40, 42, 44, 46, 48};
    public static final int[] PRODUCT_EXT_RECORD_INDICES = {35, 37, 39, 41, 43, 45, 47, 49};

    /**
     * Equals the total number of indices across the sets above.
     */
    public static int RECORD_COUNT = 50;


    /**
     * Checks if the record index supplied is a Personal Information Original record index.
     *
     * @param recordIndex Record index to check
     * @return True if record index is a PIO record index. False otherwise.
     */
    public static boolean isPIORecord(int recordIndex) {
        // PIO is indices 4 and 6 only; 5, between them, is a PIO extension.
        return ArrayUtils.contains(PIO_RECORD_INDICES, recordIndex);
    }

    /**
     * Checks if the record index supplied is a Personal Information Original Extension record index.
     *
     * @param recordIndex Record index to check
     * @return True if record index is a PIO Extension record index. False otherwise.
     */
    public static boolean isPIOExtRecord(int recordIndex) {
        return ArrayUtils.contains(PIO_EXT_RECORD_INDICES, recordIndex);
    }

    /**
     * Checks if the record index supplied is a Discount Information Original record index.
     *
     * @param recordIndex Record index to check
     * @return True if record index is a DIO record index. False otherwise.
     */
    public static boolean isDIORecord(int recordIndex) {
        return ArrayUtils.contains(DIO_RECORD_INDICES, recordIndex);
    }

    /**
     * Checks if the record index supplied is a Discount Information Original Extension record index.
     *
     * @param recordIndex Record index to check
     * @return True if record index is a DIO Extension record index. False otherwise.
     */
    public static boolean isDIOExtRecord(int recordIndex) {
        return ArrayUtils.contains(DIO_EXT_RECORD_INDICES, recordIndex);
    }

    /**
     * Checks if the record index supplied is a Product Extension record index.
     *
     * @param recordIndex Record index to check
     * @return True if record index is a Product Extension record index. False otherwise.
     */
    public static boolean isProductExtRecord(int recordIndex) {
        return ArrayUtils.contains(PRODUCT_EXT_RECORD_INDICES, recordIndex);
    }

    /**
     * Checks if the record index supplied is an extension record index.
     *
     * @param recordIndex Record index to check
     * @return True if record index is an extension record index. False otherwise.
     */
    public static boolean isExtRecord(int recordIndex) {
        // Only PIO, DIO and Product extensions count; TAPO, PHPO, SVHO and THO indices return
        // false.
        return isPIOExtRecord(recordIndex) || isDIOExtRecord(recordIndex) || isProductExtRecord(recordIndex);
    }

    /**
     * Returns an integer list of Discount Information Original record indices
     *
     * @return Integer list of Discount Information Original record indices
     */
    public static List<Integer> getDIORecords() {
        return arrayToList(DIO_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Discount Information Original Extension record indices
     *
     * @return Integer list of Discount Information Original Extension record indices
     */
    public static List<Integer> getDIOExtRecords() {
        return arrayToList(DIO_EXT_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Transit Application Participant Original record indices
     *
     * @return Integer list of Transit Application Participant Original record indices
     */
    public static List<Integer> getTAPORecords() {
        return arrayToList(TAPO_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Program Holder Participant Original record indices
     *
     * @return Integer list of Program Holder Participant Original record indices
     */
    public static List<Integer> getPHPORecords() {
        return arrayToList(PHPO_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Personal Information Original record indices
     *
     * @return Integer list of Personal Information Original record indices
     */
    public static List<Integer> getPIORecords() {
        return arrayToList(PIO_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Personal Information Original Extension record indices
     *
     * @return Integer list of Personal Information Original Extension record indices
     */
    public static List<Integer> getPIOExtRecords() {
        return arrayToList(PIO_EXT_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Stored Value History Original record indices
     *
     * @return Integer list of Stored Value History Original record indices
     */
    public static List<Integer> getSVHORecords() {
        return arrayToList(SVHO_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Transaction History Original record indices
     *
     * @return Integer list of Transaction History Original record indices
     */
    public static List<Integer> getTHORecords() {
        return arrayToList(THO_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Product record indices
     *
     * @return Integer list of Product record indices
     */
    public static List<Integer> getProductRecords() {
        return arrayToList(PRODUCT_RECORD_INDICES);
    }

    /**
     * Returns an integer list of Product Extension record indices
     *
     * @return Integer list of Product Extension record indices
     */
    public static List<Integer> getProductExtRecords() {
        return arrayToList(PRODUCT_EXT_RECORD_INDICES);
    }

    /**
     * Converts a array of record indices to a list
     *
     * @param recordArr Integer array of record indices
     * @return List of record indices
     */
    private static List<Integer> arrayToList(int[] recordArr) {
        // A new mutable list on every call, so callers can change it without touching the arrays.
        List<Integer> recordList = new ArrayList<>();
        for (int i : recordArr) {
            recordList.add(i);
        }
        return recordList;
    }

    /**
     * Checks if the id passed in is the MpcRISCoreApp Id
     *
     * @param id Application Id to check
     * @return True if Id matches. False otherwise.
     */
    public static boolean isRISCoreAppId(int id) {
        // Only MPC_RIS_R (0x8D) matches; MPC_RIS and the other RIS ids return false.
        return DesFireAppType.MPC_RIS_R.getId() == id;
    }

    /**
     * Returns a list containing the order of record indices for tear proof writes.
     *
     * @return List of integers in the correct order for tear proof writes
     */
    public static List<Integer> getRISCoreTearProofWriteOrder() {
        // Returns all 50 indices once each, in a new list per call. Each extension set precedes
        // its base set and DIO index 0 comes last; reordering changes which records are already
        // written if the sequence stops part way.
        List<Integer> compiledList = new ArrayList<>();
        compiledList.addAll(getProductExtRecords());
        compiledList.addAll(getProductRecords());
        compiledList.addAll(getTHORecords());
        compiledList.addAll(getSVHORecords());
        compiledList.addAll(getTAPORecords());
        compiledList.addAll(getPHPORecords());
        compiledList.addAll(getPIOExtRecords());
        compiledList.addAll(getPIORecords());
        compiledList.addAll(getDIOExtRecords());
        compiledList.addAll(getDIORecords());
        return compiledList;
    }

    /**
     * Checks if differences exist within the first 14 characters of the PIO record between the
     * data read from the card and the data intended to be written to the card.
     *
     * @param bytesReceived bytes read from card
     * @param bytesToWrite  bytes intended to be written to card
     * @return true if differences exist in the range of required bytes. False if not
     */
    public static boolean isPIOValidToWrite(String bytesReceived, String bytesToWrite) {
        //Check the range of bytes in the first 14
        return !bytesReceived.substring(0, PIO_RECORD_CRC_START_INDEX)
                .equals(bytesToWrite.substring(0, PIO_RECORD_CRC_START_INDEX));
    }

    /**
     * Gets the PIO record index for a given PIO extension record index.
     *
     * @param recordIndex Record index to check
     * @return Related PIO record index. -1 if record index has no relation or is out of range.
     */
    public static int getPIORecordIndex(int recordIndex) {
        // Positions pair up: extension 5 gives 4 and 7 gives 6. Extensions 8 to 11 lie past the
        // end of PIO_RECORD_INDICES and, like non-extension indices, give -1.
        int index = ArrayUtils.indexOf(PIO_EXT_RECORD_INDICES, recordIndex);
        return ((index != -1) && (index < PIO_RECORD_INDICES.length))
                ? PIO_RECORD_INDICES[index]
                : -1;
    }

    /**
     * Checks whether the first 14 characters of both strings are equal.
     *
     * @param firstRecordData  first record data String containing bytes
     * @param secondRecordData second record data String containing bytes
     * @return true if the range of required bytes is equal. False if not
     */
    public static boolean comparePIORecordData(String firstRecordData, String secondRecordData) {
        // Both strings need at least 14 characters, or substring throws
        // StringIndexOutOfBoundsException; a null argument throws NullPointerException.
        return firstRecordData.substring(0, PIO_RECORD_CRC_START_INDEX)
                .equals(secondRecordData.substring(0, PIO_RECORD_CRC_START_INDEX));
    }

}
