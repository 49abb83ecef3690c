package com.lordarex.host;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native loads its native bridge library when a native-backed type is first touched; on a
 * JVM there is none to load, and the JS side is played by JsHost instead.
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    public static void staticInit() {
    }
}
