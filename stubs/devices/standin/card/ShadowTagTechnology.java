package standin.card;

import android.nfc.Tag;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the stand-in for the NFC card: connects a tag technology (IsoDep, MifareClassic) to
 * CardStandIn instead of the NFC service; as on a phone, the connection belongs to the tag, not
 * to one technology object.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ShadowTagTechnology {

    @RealObject
    private Object technology;

    private Tag tag() {
        return ReflectionHelpers.getField(technology, "mTag");
    }

    private int selected() {
        return ReflectionHelpers.getField(technology, "mSelectedTechnology");
    }

    @Implementation
    protected void connect() throws IOException {
        CardStandIn.connect(tag(), selected());
    }

    @Implementation
    protected boolean isConnected() {
        return CardStandIn.isConnected(tag(), selected());
    }

    @Implementation
    protected void close() {
        CardStandIn.close(tag());
    }

    @Implementation
    protected void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
    }

    @Implementation
    protected byte[] transceive(byte[] data, boolean raw) throws IOException {
        checkConnected();
        return CardStandIn.transceive(tag(), data);
    }
}
