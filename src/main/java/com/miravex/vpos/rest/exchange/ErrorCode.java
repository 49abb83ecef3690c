/*
 * Fixed catalogue of error codes, each pairing a number with a readable message. ErrorResult
 * copies these into its errorCode and reason fields. Negative numbers run from -442 to -2 and
 * positive ones from 1 to 71, and each number is used once. Nothing here maps a number back to a
 * constant.
 */
package com.miravex.vpos.rest.exchange;

public enum ErrorCode
{

    INTERNAL_VPOS_SYSTEM_ERROR(-442, "Internal VPOS Server Error."), TRM_PROXY_ERROR(-441,
            "Error in the terminal proxy."), VPOS_CONFIG_ERROR(-11, "Invalid VPOS configuration"),
    REQUEST_ERROR(-10, "Invalid request sent"), CSC_ERROR(-9, "Contactless Smart Card Error."),
    TMS_ERROR(-8, "Error from Transaction Manager Service."), KMS_ERROR(-7, "Error from Key Manager Service."),
    METHOD_NOT_IMPLEMENTED_ERROR(-6, "This CSM method has not been implemented!"),
    DESFIRE_AUTHENTICATION_ERROR(-5, "Cannot authenticate with Desfire CSC."), DPS_ERROR(-4,
            "Error from Data Processor Service."),
    DPS_NO_SUPPORTED_APPLICATIONS_ERROR(-3, "Data Processor Service has no supported applications."),
    EXTERNAL_SYSTEM_UNKNOWN_ERROR(-2, "Unknown error from external system."),
    EXTERNAL_SYSTEM_ERROR(1, "Known error from external system. See details."), NO_SESSION_AVAILABLE(2,
            "No session available. Try again later."), UNKNOWN_ERROR(3, "Unknown error happened. See details."),
    ILLEGAL_ARGUMENT(4, "Illegal argument found. See details."), SALESTRX_NOT_VALID(5,
            "MBS sales transaction not in correct state."), IDENTICAL_CARD_DATA(6,
            "The card data returned from the data processor matches the data we sent."), READ_ERROR(18, "READ ERROR"),
    WRITE_ERROR(19, "WRITE ERROR"), STATUS_WALKAWAY(44, "Retries exhausted or no card present."),
    STATUS_CSC_MODIFIED(71, "Card Data has been externally modified.");

    /**
     * Set only by the constructor and read through the getters, since no method here changes them.
     */
    private int errorCode;
    private String errorMessage;

    private ErrorCode(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
