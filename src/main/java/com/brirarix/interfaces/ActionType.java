/*
 * Lists the kinds of card and session operations a caller can request, plus NONE.
 */
package com.brirarix.interfaces;

public enum ActionType {
    NONE,
    PRODUCT_CATALOG,
    CARD_SUMMARY,
    ADD_VALUE,
    ADD_PASS,
    CONVERT_CARD,
    NXP_CARD_READ,
    NXP_HOTLIST_CARD,
    NXP_DIGITIZATION_URI_REFRESH,
    SESSION_CLOSE
}
