package com.miravex.devicecommons.card.app;

import java.util.stream.Stream;

/**
 * This Enum provides a list of the desfire authentication types.
 */
public enum DesFireAuthType {

    AES("Type 1 - AES Encryption", 16),
    TRIPLE_DES("Type 2 - 3DES Encryption", 8);

    private String description;
    private int randomByteArrSize;

    DesFireAuthType(String description, int randomByteArrSize) {
        this.description = description;
        this.randomByteArrSize = randomByteArrSize;
    }

    /**
     * Checks if the given length is valid to be used as a random number
     *
     * @param arrayLength to be validated
     * @return true if the given array length is valid
     */
    public static boolean isValidRandomByteArrLength(int arrayLength) {
        // Only 16 or 8 pass, the sizes of the declared types; the result does not say which type
        // matched.
        return Stream.of(DesFireAuthType.values())
                .anyMatch(x -> x.getRandomByteArrSize() == arrayLength);
    }

    public String getDescription() {
        return description;
    }

    public int getRandomByteArrSize() {
        return randomByteArrSize;
    }
}
