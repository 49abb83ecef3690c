/*
 * Builds one ReactNativeHost tied to this application when the object is constructed and hands
 * that same host out on every request. onCreate installs the OkHttp client factory right after the
 * base setup.
 */
package com.lordarex;

import android.app.Application;

import com.brirarix.VposPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.quadarix.CRNPaymentPackage;
import com.security.safetynet.CRNSafetyNetPackage;
import com.zalmevex.emv.provision.CRNWalletPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app: its React Native host lists the packages of every native module and view, and React
 * Native's networking gets its OkHttp clients from SSLPinnerFactory.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Only the modules and views of these four packages are registered with React Native;
            // a module left out of this list cannot be called from JS.
            return Arrays.asList(
                    new CRNPaymentPackage(),
                    new VposPackage(),
                    new CRNWalletPackage(),
                    new CRNSafetyNetPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set at startup so that clients React Native networking builds afterwards come from
        // SSLPinnerFactory.
        OkHttpClientProvider.setOkHttpClientFactory(new SSLPinnerFactory());
    }
}
