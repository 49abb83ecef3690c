/*
 * Declares one hook for handing a React Native bridge callback to an implementer.
 */
package com.brirarix.interfaces;

import com.facebook.react.bridge.Callback;

public interface ICallback {
    void registerCallback(Callback callback) ;
}
