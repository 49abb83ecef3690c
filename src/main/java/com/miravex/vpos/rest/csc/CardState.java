/*
 * Card lifecycle states keyed by integer, with UNKNOWN (-1) as the fallback for values that are
 * not recognised.
 */
package com.miravex.vpos.rest.csc;

public enum CardState {
    UNKNOWN(-1),
    BLANK(0),
    INITIALIZED(1),
    NEW_CARD(2),
    IN_USE(3);

    private int value;

    CardState(int cardState) {
        this.value = cardState;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null or any unmatched value yields UNKNOWN, e.g. 3 gives IN_USE and 7 gives UNKNOWN.
     */
    public static CardState fromInt(final Integer val) {
        if (val != null) {
            for (CardState cs : CardState.values()) {
                if (val.equals(cs.getValue())) {
                    return cs;
                }
            }
        }
        return CardState.UNKNOWN;
    }
}
