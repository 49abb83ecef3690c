/*
 * Receives a broadcast carrying an NFC Tag extra and, like TagDetector, resets TransientVariables
 * and stores the tag with its UID string from EncoderDecoder.
 */
package com.brirarix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.brirarix.utility.EncoderDecoder;
import com.brirarix.utility.TransientVariables;

public class TagDetectorService extends BroadcastReceiver {
    private Tag tag = null;
    private String tagUID = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every broadcast delivered here is handled as a
        // tag event.
        TransientVariables.getInstance().dispose();
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        tagUID = EncoderDecoder.convertToBigEndian(tag.getId());

        TransientVariables.getInstance().setTag(tag);
        TransientVariables.getInstance().setTagUID(tagUID);
    }


}
