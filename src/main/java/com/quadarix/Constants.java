/*
 * Default card auth methods, used by PaymentsUtil when none are supplied.
 */
package com.quadarix;

import java.util.Arrays;
import java.util.List;

public class Constants {
    public static final List<String> SUPPORTED_METHODS = Arrays.asList("PAN_ONLY");
}
