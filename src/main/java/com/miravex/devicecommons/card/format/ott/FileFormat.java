/*
 * Maps integer file format codes to constants; INVALID (-1) is the result when no code matches.
 */
package com.miravex.devicecommons.card.format.ott;

public enum FileFormat
{
    INVALID(-1),
    UNUSED(0),
    PROTOTYPE_OTT(1),
    BOSTON_OTT(2);

    private int value;

    FileFormat(final int value)
    {
        this.value = value;
    }

    public static FileFormat fromInt(final int val)
    {
        for (FileFormat ff : FileFormat.values())
        {
            if (ff.value == val)
            {
                return ff;
            }
        }
        // Any unknown code, e.g. 3, falls through the loop to INVALID; passing -1 also yields
        // INVALID.
        return INVALID;
    }
}
