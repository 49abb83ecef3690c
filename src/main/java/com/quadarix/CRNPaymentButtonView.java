package com.quadarix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * CRNPaymentButtonView.java
 *
 * This class is responsible for handling the button click event.
 *
 */

public class CRNPaymentButtonView extends RelativeLayout {

    private ReactApplicationContext reactContext;

    public CRNPaymentButtonView(Context context) {
        super(context);
    }

    public CRNPaymentButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CRNPaymentButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public void setReactContext(final ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * The listener is attached after inflation, so every click of the inflated button emits
     * onPressEvent.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Set the on click event listener when the layout elements have been set.
        this.setOnClickListener(view -> onReceiveNativeEvent());
    }

    /*
    *   Send the event from native to the front end
    *   In this case, the event is defined as onPressEvent
    *   and is received and processed directly in the JS/TS code.
    * */
    public void onReceiveNativeEvent() {
        WritableMap event = Arguments.createMap();
        event.putString("event", "onPressEvent");

        // Casts getContext(), not the reactContext field, so the view must be created with a
        // ReactContext, as the view manager does, or this cast throws.
        ReactContext reactContext = (ReactContext)getContext();
        // The id is written to DataStore and read back as the event target; receiveEvent delivers
        // the event to the JS component with this view id.
        DataStore.getInstance().setViewId(this.getId());

        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                DataStore.getInstance().getViewId(),
                "onPressEvent",
                event);
    }
}
