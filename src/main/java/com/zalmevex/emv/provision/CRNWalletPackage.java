/*
 * React Native asks this package for its modules and view managers with the app's context; each
 * call returns a one-element list, holding a new CRNWalletModule or a new
 * CRNWalletButtonViewManager built with that context, and MainApplication lists it among its
 * host's packages.
 */
package com.zalmevex.emv.provision;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the CRNWalletModule for JS and the CRNWalletButton view manager.
 */
public class CRNWalletPackage implements ReactPackage {

  @Override
  @Nonnull
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    return Collections.singletonList(new CRNWalletModule(reactContext));
  }

  @Override
  @Nonnull
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    return Collections.singletonList(new CRNWalletButtonViewManager(reactContext));
  }

}
