package standin.card;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implements;

/**
 * Part of the stand-in for the NFC card: IsoDep as ShadowTagTechnology has it, in place of
 * Robolectric's own IsoDep shadow.
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowTagTechnology {
}
