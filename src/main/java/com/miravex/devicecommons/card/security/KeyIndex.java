package com.miravex.devicecommons.card.security;

/**
 * Represents a set of SAM-specific per application key indexes.
 * These indexes are used to read/write CSC data.
 */
public class KeyIndex {
    /**
     * Indexes are stored as given, with no range check. There are no setters, so an instance never
     * changes after construction.
     */
    private int cscReadKeyIndex;
    private int cscWriteKeyIndex;
    private int samReadSessionKeyIndex;
    private int samWriteSessionKeyIndex;

    /**
     * Constructor which sets the member variables for the
     * SAM auth objects and key indexes.
     *
     * @param cscReadKeyIndex        CSC read key index.
     * @param cscWriteKeyIndex       CSC write key index.
     * @param samReadSessionKeyIndex SAM read session key index.
     * @param samWriteSessionKeyIndex SAM write session key index.
     */
    public KeyIndex(int cscReadKeyIndex, int cscWriteKeyIndex, int samReadSessionKeyIndex, int samWriteSessionKeyIndex) {
        this.cscReadKeyIndex = cscReadKeyIndex;
        this.cscWriteKeyIndex = cscWriteKeyIndex;
        this.samReadSessionKeyIndex = samReadSessionKeyIndex;
        this.samWriteSessionKeyIndex = samWriteSessionKeyIndex;
    }

    /**
     * Copy constructor which returns a deep copy.
     *
     * @return A deep copy of this object.
     */
    public KeyIndex copy() {
        // Every field is an int, so building a new instance field by field gives a fully
        // independent copy.
        return new KeyIndex(cscReadKeyIndex, cscWriteKeyIndex, samReadSessionKeyIndex, samWriteSessionKeyIndex);
    }

    /**
     * @return The read key index.
     */
    public int getReadKeyIndex() {
        // Read and write getters return the CSC indexes, not the SAM session ones.
        return cscReadKeyIndex;
    }

    /**
     * @return The write key index.
     */
    public int getWriteKeyIndex() {
        return cscWriteKeyIndex;
    }

    /**
     * @return The SAM Auth read session key index.
     */
    public int getSAMReadSessionKeyIndex() {
        return samReadSessionKeyIndex;
    }

    /**
     * The SAM Auth write session key index.
     *
     * @return The SAM write session key index.
     */
    public int getSAMWriteSessionKeyIndex() {
        return samWriteSessionKeyIndex;
    }
}
