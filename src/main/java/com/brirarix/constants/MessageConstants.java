/*
 * Maps each status of an operation to its user-facing text. Operations are grouped into triples of
 * SUCCESS, ERROR and EXCEPTION variants, plus one general SUCCESS. Callers pass a StatusConstants
 * value to getMessage, which finds the constant here with the same name and returns its text, so
 * the two enums must keep matching names.
 */
package com.brirarix.constants;

public enum MessageConstants {
    /* OVERALL SUCCESS/ERROR */
    SUCCESS("Success!"),

    /* CONFIG SAVE */
    CONFIG_SAVE_SUCCESS("Config saved successfully!"),
    CONFIG_SAVE_ERROR("Invalid config supplied"),
    CONFIG_SAVE_EXCEPTION("An exception occurred while saving the config."),

    /* SAVE AUTH TOKEN */
    AUTH_TOKEN_SUCCESS("Auth token saved successfully!"),
    AUTH_TOKEN_ERROR("An error occurred while saving the auth token."),
    AUTH_TOKEN_EXCEPTION("An exception occurred while saving the auth token."),

    /* CARD CONNECTION */
    CARD_CONNECTION_SUCCESS("Card detected!"),
    CARD_CONNECTION_ERROR("No card or a different card was detected..."),
    CARD_CONNECTION_EXCEPTION("An exception occurred while detecting the card."),

    /* SESSION ID */
    SESSION_SUCCESS("Session completed successfully!"),
    SESSION_ERROR("Something went wrong!"),
    SESSION_EXCEPTION("Couldn't get session ID from server. Please try again..."),

    /* OPEN SESSION */
    SESSION_OPEN_SUCCESS("Session started successfully."),
    SESSION_OPEN_ERROR("An error occurred while trying to open a session."),
    SESSION_OPEN_EXCEPTION("An exception occurred while trying to open a session."),

    /* CARD SUMMARY */
    CARD_SUMMARY_FETCH_SUCCESS("Card summary fetched successfully!"),
    CARD_SUMMARY_FETCH_ERROR("An error occurred while fetching card summary."),
    CARD_SUMMARY_FETCH_EXCEPTION("An exception occurred while fetching card summary."),

    /* PRODUCT CATALOG */
    PRODUCT_CATALOG_FETCH_SUCCESS("Product catalog fetched successfully!"),
    PRODUCT_CATALOG_FETCH_ERROR("An error occurred while fetching product catalog."),
    PRODUCT_CATALOG_FETCH_EXCEPTION("An exception occurred while fetching product catalog."),

    /* ADD VALUE */
    ADD_VALUE_SUCCESS("SV added successfully!"),
    ADD_VALUE_ERROR("An error occurred while adding SV."),
    ADD_VALUE_EXCEPTION("An exception occurred while adding SV."),

    /* ADD PASS */
    ADD_PASS_SUCCESS("Pass added successfully!"),
    ADD_PASS_ERROR("An error occurred while adding the pass."),
    ADD_PASS_EXCEPTION("An exception occurred while adding the pass."),

    /* GET LOGS */
    GET_LOGS_SUCCESS("Logs fetched successfully!"),
    /**
     * Both log operations use this same text for their ERROR case, pointing the user at debug mode
     * rather than describing the failure.
     */
    GET_LOGS_ERROR("Configure debug mode."),
    GET_LOGS_EXCEPTION("An exception occurred while fetching logs."),

    /* DELETE LOGS */
    DELETE_LOGS_SUCCESS("Logs deleted successfully!"),
    DELETE_LOGS_ERROR("Configure debug mode."),
    DELETE_LOGS_EXCEPTION("An exception occurred while deleting logs."),

    /* CONVERT CARD */
    CONVERT_CARD_SUCCESS("Card converted successfully!"),
    CONVERT_CARD_ERROR("An error occurred while converting card."),
    CONVERT_CARD_EXCEPTION("An exception occurred while converting card."),

    /* NXP CARD READ */
    NXP_CARD_READ_SUCCESS("NXP card read successful!"),
    NXP_CARD_READ_ERROR("An error occurred while reading the NXP card."),
    NXP_CARD_READ_EXCEPTION("An exception occurred while reading the NXP card."),

    /* NXP HOTLIST CARD */
    NXP_HOTLIST_CARD_SUCCESS("NXP hotlist card successful!"),
    NXP_HOTLIST_CARD_ERROR("An error occurred while hotlisting the NXP card."),
    NXP_HOTLIST_CARD_EXCEPTION("An exception occurred while hotlisting the NXP card."),

    /* NXP DIGITIZATION URI REFRESH */
    NXP_DIGITIZATION_URI_REFRESH_SUCCESS("NXP digitization URI refresh successful"),
    NXP_DIGITIZATION_URI_REFRESH_ERROR("An error occurred while refreshing the digitization URI"),
    NXP_DIGITIZATION_URI_REFRESH_EXCEPTION("An exception occurred while refreshing the digitization URI");

    /**
     * Set once by the constructor and never changed afterwards, so each constant carries exactly
     * one message.
     */
    private String message;

    MessageConstants(String message) {
        this.message = message;
    }

    /**
     * Lookup goes through the name, not the ordinal: a status named ADD_PASS_ERROR returns the
     * text of ADD_PASS_ERROR here. A status whose name has no constant here makes valueOf throw
     * IllegalArgumentException, and a null status throws NullPointerException at name().
     */
    public static String getMessage(StatusConstants status) {
        return valueOf(status.name()).message;
    }
}
