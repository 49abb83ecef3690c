/*
 * Checks under Robolectric that a JsHost built with an echo that drops every line ends up with
 * exactly these four native modules and two view managers, taken from the app's own packages. It
 * also checks that the OkHttp client React Native's provider creates after the host exists carries
 * two certificate pins.
 */
package com.lordarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.lordarex.host.JsHost;

import java.util.Arrays;
import java.util.HashSet;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void hostHandsReactNativeEveryModuleAndViewAndThePinnedClient() throws Exception {
        JsHost host = new JsHost(line -> { });

        // The key sets are compared as sets, so the order in which packages register modules does
        // not matter, but an extra or missing name fails.
        assertEquals(new HashSet<>(Arrays.asList("VPOS", "CRNPaymentModule", "CRNWalletModule", "CRNSafetyNetModule")),
                host.modules.keySet());
        assertEquals(new HashSet<>(Arrays.asList("CRNPaymentButton", "CRNWalletButton")), host.viewManagers.keySet());

        OkHttpClient client = OkHttpClientProvider.createClient();
        // Only the first pin the pinner's set yields is checked against the hostname; the count
        // below covers the rest.
        CertificatePinner.Pin pin = client.certificatePinner().getPins().iterator().next();
        assertTrue(pin.matchesHostname("api.payments-host.example"));
        assertEquals(2, client.certificatePinner().getPins().size());
    }
}
