/*
 * Acts as a native button for React Native that collects card and billing-address props through
 * its setters and acts on them when tapped. The click listener is attached in onFinishInflate, so
 * it only exists when the view is inflated from a layout, as the view manager does. On a tap, the
 * init flag picks one of two paths. If it is set, an onPressEvent goes to JS. If it is not set,
 * the view writes its id into the shared DataStore and starts EMV push provisioning through a new
 * CRNWalletModule. That module later reads the stored id to send provisioning success or failure
 * events back to this view.
 */
package com.zalmevex.emv.provision;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class CRNWalletButtonView extends RelativeLayout {

    /**
     * Each prop field starts as an empty string, so provisioning still receives non-null values
     * for any prop that JS never sets.
     */
    private String cardHolderName = "";
    private String address1 = "";
    private String locality = "";
    private String administrativeArea = "";
    private String countryCode = "";
    private String postalCode = "";
    private String phoneNumber = "";
    private String cardDisplayName = "";
    private String cardLast4digits = "";
    private String opc = "";
    private String theme = "dark";
    /**
     * Decides what a tap does: true emits onPressEvent to JS, false starts native provisioning
     * with the collected props.
     */
    private boolean init = false;
    /**
     * Set by the view manager right after inflation, and needed here because CRNWalletModule takes
     * a ReactApplicationContext rather than the themed context the view was inflated with.
     */
    private ReactApplicationContext reactContext;

    public CRNWalletButtonView(Context context) {
        super(context);
    }

    public CRNWalletButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CRNWalletButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCardDisplayName(String cardDisplayName) {
        this.cardDisplayName = cardDisplayName;
    }

    public void setCardLast4digits(String cardLast4digits) {
        this.cardLast4digits = cardLast4digits;
    }

    public void setOPC(String opc) {
        this.opc = opc;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean init() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public ReactApplicationContext getReactContext(){
        return reactContext;
    }

    public void setReactContext(ReactApplicationContext reactContext){
        this.reactContext= reactContext;
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
                // The listener is registered here rather than in the constructors, so a view built
                // directly in code without inflation never reacts to taps.
                this.setOnClickListener(v -> {
                    if(init()){
                        onReceiveNativeEvent();
                    } else {
                    // The view id must reach DataStore before provisioning starts, because the
                    // module's activity-result handling sends its success or failure event to
                    // whatever id DataStore holds at that moment.
                    setUIComponentId();

                    // Each provisioning tap creates a new module instance. Its constructor
                    // registers that instance as an activity event listener on the React context.
                    CRNWalletModule cardWalltModule = new CRNWalletModule(getReactContext());
                    cardWalltModule.provisionEMV(cardHolderName,
                            address1,
                            locality,
                            administrativeArea,
                            countryCode,
                            postalCode,
                            phoneNumber,
                            cardDisplayName,
                            cardLast4digits,
                            opc
                    );
                    } }
                );
    }

    /**
     * Records this view's Android id in the DataStore singleton; with several buttons on screen,
     * the id stored is that of the most recently tapped one.
     */
    public void setUIComponentId() {
        WritableMap args = Arguments.createMap();
        args.putString("UIComponentId", String.valueOf(this.getId()));
        ReactContext context = (ReactContext) getContext();
        DataStore.getInstance().setViewId(this.getId());
    }

    /**
     * Writes this view's id to DataStore and then emits onPressEvent to that same id. The view
     * manager maps this event to the onPress prop in JS.
     */
    public void onReceiveNativeEvent() {
        WritableMap event = Arguments.createMap();
        event.putString("event", "onPressEvent");
        ReactContext context = (ReactContext) getContext();
        DataStore.getInstance().setViewId(this.getId());
        context
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        DataStore.getInstance().getViewId(),
                        "onPressEvent",
                        event);
    }

    /**
     * Works the same way as onReceiveNativeEvent but emits onPassCreateEvent, which the view
     * manager exposes to JS as onPassCreate.
     */
    public void onReceiveonPassCreateEvent() {
        WritableMap event = Arguments.createMap();
        event.putString("event", "onPassCreateEvent");
        ReactContext context = (ReactContext) getContext();
        DataStore.getInstance().setViewId(this.getId());
        context
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        DataStore.getInstance().getViewId(),
                        "onPassCreateEvent",
                        event);
    }

}
