package com.lordarex;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/* SSLPinnerFactory.java
*  This class adds certificate pinning for the API host to the OkHttp client
*  used by the React Native network module.
* */

public class SSLPinnerFactory implements OkHttpClientFactory {

    /**
     * OkHttp accepts a connection to this host only when a certificate in its chain matches one of
     * the pins; other hosts are not pinned.
     */
    private static String hostname = "api.payments-host.example";
    private static String[] pins = new String[] { "sha256/esQ5xGIqtm1r125XdVfwpwJF0ScmFdpKfxUPhTocD9A=", "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=" };

    @Override
    public OkHttpClient createNewNetworkModuleClient() {

        final CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(hostname, pins)
                .build();

        // Starting from the provider's builder keeps React Native's default client settings and
        // adds only the pinner.
        return OkHttpClientProvider.createClientBuilder()
                .certificatePinner(certificatePinner)
                .build();
    }

}
