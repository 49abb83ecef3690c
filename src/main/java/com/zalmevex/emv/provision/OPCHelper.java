/*
 * Holds a string and exposes it Base64-encoded without line wrapping; a null value reads as an
 * empty string, so isOPCSet is false for null or empty input.
 */
package com.zalmevex.emv.provision;

import android.util.Base64;

class OPCHelper {
    private String opc;

    OPCHelper(String opc) {
        setOPC(opc);
    }

    String getOPC() {
        if(opc != null) {
            return Base64.encodeToString(opc.getBytes(), Base64.NO_WRAP);
        }
        return "";
    }

    private void setOPC(String opc) {
        this.opc = opc;
    }

    boolean isOPCSet() {
        return ! getOPC().equals("");
    }
}
