package com.lordarex.host;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implements;

/**
 * IsoDep as ShadowTagTechnology has it, in place of Robolectric's own IsoDep shadow.
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowTagTechnology {
}
