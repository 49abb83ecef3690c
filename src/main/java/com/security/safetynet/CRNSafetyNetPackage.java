/*
 * React Native asks this package for its modules and view managers with the app's context; it
 * returns one new CRNSafetyNetModule bound to that context and an empty view list, and
 * MainApplication lists it among its host's packages.
 */
package com.security.safetynet;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the CRNSafetyNetModule for JS; it has no views.
 */
public class CRNSafetyNetPackage implements ReactPackage {

  @Override
  @Nonnull
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    return Collections.singletonList(new CRNSafetyNetModule(reactContext));
  }

  @Override
  @Nonnull
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
