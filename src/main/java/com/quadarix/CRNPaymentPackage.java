/*
 * Registers the payment native module and the payment button view manager with React Native,
 * building both from the context the host passes in.
 */
package com.quadarix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

@SuppressWarnings("unused")
public class CRNPaymentPackage implements ReactPackage {

  @Override
  @Nonnull
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    return Arrays.asList(new CRNPaymentModule(reactContext));
  }

  @Override
  @Nonnull
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    // The view manager keeps this context and hands it to every button view it inflates.
    return Collections.singletonList(new CRNPaymentViewManager(reactContext));
  }

}
