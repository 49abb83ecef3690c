/*
 * Enumerates three negative list override modes, each holding an integer code from 0 to 2.
 */
package com.miravex.devicecommons.card.format.ott;

public enum NegativeListOverride
{
    NO_OVERRIDE_ALLOWED(0),
    ONLINE_SALE(1),
    OFFLINE_SALE(2);

    private int value;

    NegativeListOverride(final int value)
    {
        this.value = value;
    }

}
