/*
 * Captures an NFC tag in a short-lived activity and publishes it through the TransientVariables
 * singleton for other code to read. The tag can arrive in the launching intent (onCreate) or
 * through foreground dispatch (onNewIntent). Either way the same steps run: reset the shared
 * holder, read the Tag extra, derive a UID string with EncoderDecoder, and store both. initNFC
 * must run before onResume, since onResume hands the PendingIntent it builds to the adapter. Each
 * path ends in finish(), so the activity closes right after handling one intent.
 */
package com.brirarix.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirarix.utility.EncoderDecoder;
import com.brirarix.utility.TransientVariables;

public class TagDetector extends AppCompatActivity {

    private PendingIntent pendingIntent;
    private NfcAdapter nfcAdapter;
    private Tag tag = null;
    private String tagUID = null;

    /**
     * Tech lists for foreground dispatch: a tag must support every tech in one inner array, and
     * matching any one array is enough, so a tag with either MifareClassic or IsoDep is delivered.
     */
    private static final String[][] TECH_LIST_ALL = new String[][]{
            new String[]{MifareClassic.class.getName()},
            new String[]{IsoDep.class.getName()},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNFC();

        // Only a launch caused by tag discovery carries a tag; any other launch goes straight to
        // finish() and leaves the shared holder untouched.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
            // dispose runs before the setters so the holder is reset for this tag rather than
            // keeping values from a previous one.
            TransientVariables.getInstance().dispose();
            tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
            tagUID = EncoderDecoder.convertToBigEndian(tag.getId());

            TransientVariables.getInstance().setTag(tag);
            TransientVariables.getInstance().setTagUID(tagUID);
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // nfcAdapter is null when the device has no NFC, so dispatch is only enabled on devices
        // that have an adapter.
        if (nfcAdapter != null) {
            IntentFilter[] filters = new IntentFilter[1];
            filters[0] = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, TECH_LIST_ALL);
        }
    }

    private void initNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter == null) {
            Toast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            Toast.makeText(this, "NFC is turned OFF. Please turn ON the NFC!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // SINGLE_TOP makes a tag scanned while this is on top arrive in onNewIntent, not in a new
        // instance. Mutable, so that the system can add the tag to it (required from Android 12).
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            TransientVariables.getInstance().dispose();
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            tagUID = EncoderDecoder.convertToBigEndian(tag.getId());

            TransientVariables.getInstance().setTag(tag);
            TransientVariables.getInstance().setTagUID(tagUID);
        }
        finish();
    }
}
