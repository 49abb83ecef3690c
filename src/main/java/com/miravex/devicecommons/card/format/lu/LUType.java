/*
 * Lists the eight 3-bit LU type codes, 0 to 7, with each constant holding its code in declaration
 * order.
 */
package com.miravex.devicecommons.card.format.lu;

public enum LUType
{
    RESERVED_0(0),
    VALUE(1),
    PASS(2),
    VALUE_AND_PARKING(3),
    RESERVED_4(4),
    RESERVED_5(5),
    RESERVED_6(6),
    RESERVED_7(7);

    /**
     * Read through getValue; it matches the constant's ordinal.
     */
    private int value;

    LUType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
