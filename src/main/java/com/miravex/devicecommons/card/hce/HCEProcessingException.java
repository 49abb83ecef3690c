package com.miravex.devicecommons.card.hce;

/**
 * Unchecked, so parse and validation failures need no throws clause along the call path.
 */
public class HCEProcessingException extends RuntimeException {


    /**
     * Constructor for HCEProcessingException
     *
     * @param message - message
     */
    public HCEProcessingException(String message) {
        super(message);
    }
}
