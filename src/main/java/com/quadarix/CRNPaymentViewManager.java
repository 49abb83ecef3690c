/*
 * Supplies the payment button to JavaScript under the component name CRNPaymentButton. Each
 * instance is inflated from the googlepay_button layout and given the application context. The
 * manager also declares which native event names bubble to which JavaScript props.
 */
package com.quadarix;

import android.content.Context;
import android.view.LayoutInflater;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * CRNPaymentViewManager.java
 *
 * This class is called from CRNPaymentPackage.java
 * Gets registered to the context and redefines the button view here
 * This view has been defined as R.layout.googlepay_button in
 * googlepay_button.xml
 *
 */

public class CRNPaymentViewManager extends SimpleViewManager<CRNPaymentButtonView> {
    private static final String REACT_CLASS = "CRNPaymentButton";

    /**
     * Application context from the package, handed to each view; it is separate from the themed
     * context used for inflating.
     */
    private final ReactApplicationContext reactContext;

    public CRNPaymentViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    @Nonnull
    protected CRNPaymentButtonView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        LayoutInflater inflater = (LayoutInflater) reactContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires the layout's root element to be a CRNPaymentButtonView, otherwise it
        // throws ClassCastException. Because the parent is null, the root's XML layout parameters
        // are not applied.
        CRNPaymentButtonView view = (CRNPaymentButtonView) inflater.inflate(R.layout.googlepay_button, null);
        view.setReactContext(this.reactContext);
        return view;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps each native event name to the prop that receives it: the button view sends
        // "onPressEvent", which JavaScript handles as onPress. The other three names follow the
        // same pattern, for example onPaymentSuccessEvent to onSuccess.
        return MapBuilder.builder()
                .put(
                        "onPassCreateEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPassCreate")))

                .put(
                        "onPressEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPress")))

                .put(
                        "onPaymentSuccessEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSuccess")))

                .put(
                        "onPaymentFailureEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onFailure")))
                .build();
    }

    @Override
    @Nonnull
    public String getName() {
        return REACT_CLASS;
    }
}
