/*
 * Checks that a device ID is exactly eight characters: three ASCII letters followed by five ASCII
 * digits.
 */
package com.miravex.devicecommons;

public class DeviceUtils {
    private DeviceUtils() {
    }

    //Sample good device ID: PGF00501
    public static boolean isValidDeviceId(String deviceId) {
        boolean isValid = false;

        if((deviceId != null) && (!deviceId.isEmpty()) && (deviceId.length() == 8))
        {
            String letters = deviceId.substring(0, 3);
            String digits = deviceId.substring(3, 8);

            // matches tests the whole substring, so "AB100501" fails on its third character.
            isValid = letters.matches("[a-zA-Z]+") && digits.matches("[0-9]+");
        }

        return isValid;
    }
}
