/*
 * Adds to a card record a lookup from a summary index to the card page where that summary starts.
 */
package com.miravex.devicecommons.card.format.lu;

public abstract class LUSummaryRecord
    extends LUCardRecord
{
    public abstract int getStartPage(int summaryIndex);
}
