/*
 * Describes an 8-byte stored value record whose DAC occupies the bytes from index 6.
 */
package com.miravex.devicecommons.card.format.lu;

public class LUSVFixedRecord
    extends LUCardRecord
{

    @Override
    public int getDacStartIdx()
    {
        return 6;
    }

    @Override
    public int getRecordSize()
    {
        return 8;
    }

    @Override
    public boolean hasDac()
    {
        return true;
    }

}
