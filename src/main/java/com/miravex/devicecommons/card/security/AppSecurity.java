package com.miravex.devicecommons.card.security;

/**
 * Represents the app security key index sets for a specific app.
 */
public class AppSecurity {
    private KeyIndex keySetA;
    private KeyIndex keySetB;

    /**
     * Constructor that takes two key indexes.
     *
     * @param setA KeyIndex for key set A.
     * @param setB KeyIndex for key set B.
     */
    public AppSecurity(KeyIndex setA, KeyIndex setB) {
        // A null set stays null. A non-null set is copied, so later changes to the caller's
        // KeyIndex cannot reach this object.
        if (setA != null) {
            keySetA = setA.copy();
        }
        if (setB != null) {
            keySetB = setB.copy();
        }
    }

    /**
     * Copy constructor.
     *
     * @return A deep copy of this object.
     */
    public AppSecurity copy() {
        return new AppSecurity(keySetA, keySetB);
    }

    /**
     * Returns the key at the requested index.
     *
     * @param setIndex 0 for key set A, 1 for key set B
     * @return The key index set at the specified index.
     */
    public KeyIndex getKeyIndex(int setIndex) {
        // Any index other than 0 selects set B. The stored set is returned as a copy, so callers
        // cannot alter it. A null set throws NullPointerException here.
        return setIndex == 0 ? keySetA.copy() : keySetB.copy();
    }
}
