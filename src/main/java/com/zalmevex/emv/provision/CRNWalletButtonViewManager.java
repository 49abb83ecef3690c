/*
 * Exposes the wallet button to React Native under the name "CRNWalletButton". Each instance is
 * inflated from a layout resource and given the application React context. Every @ReactProp method
 * forwards one JS prop to the matching setter on the view, so the view holds all card and address
 * data by the time it is tapped. Four native event names are declared as bubbling events, each
 * tied to the JS handler prop it fires.
 */
package com.zalmevex.emv.provision;

import android.content.Context;
import android.view.LayoutInflater;

import com.zalmevex.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nonnull;

public class CRNWalletButtonViewManager extends SimpleViewManager<CRNWalletButtonView> {
    /**
     * Returned by getName; this string is how JS refers to the component.
     */
    private static final String REACT_CLASS = "CRNWalletButton";
    /**
     * Kept from construction so that every view gets the application-level context;
     * createViewInstance itself only receives a ThemedReactContext.
     */
    private final ReactApplicationContext reactContext;

    public CRNWalletButtonViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Nonnull
    @Override
    protected CRNWalletButtonView createViewInstance(@Nonnull ThemedReactContext context) {
        // The view is inflated rather than constructed, so that onFinishInflate runs and attaches
        // the click listener.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires the layout's root element to be a CRNWalletButtonView. Passing a null
        // parent means the root's layout params are not applied here.
        CRNWalletButtonView view = (CRNWalletButtonView) inflater.inflate(R.layout.add_to_googlepay_button_dark, null);
        view.setReactContext(reactContext);
        return view;
    }

    /**
     * The JS prop "cardName" sets the card display name shown for the card; the holder's name
     * comes from the separate "cardHolder" prop.
     */
    @ReactProp(name = "cardName")
    public void setCardDisplayName(CRNWalletButtonView view, String cardHolderName) {
        view.setCardDisplayName(cardHolderName);
    }

    /**
     * Forwards "cardLast4digits" to the view, which passes it to provisioning as the card's last
     * digits.
     */
    @ReactProp(name = "cardLast4digits")
    public void setCardLast4digits(CRNWalletButtonView view, String lastDigits) {
        view.setCardLast4digits(lastDigits);
    }

    @ReactProp(name = "cardHolder")
    public void setCardHolderName(CRNWalletButtonView view, String cardHolderName) {

        view.setCardHolderName(cardHolderName);
    }

    @ReactProp(name = "address1")
    public void setAddress1(CRNWalletButtonView view, String address) {
        view.setAddress1(address);
    }

    @ReactProp(name = "locality")
    public void setLocality(CRNWalletButtonView view, String locality) {
        view.setLocality(locality);
    }

    @ReactProp(name = "administrativeArea")
    public void setAdministrativeArea(CRNWalletButtonView view, String administrativeArea) {
        view.setAdministrativeArea(administrativeArea);
    }

    @ReactProp(name = "countryCode")
    public void setCountryCode(CRNWalletButtonView view, String countryCode) {
        view.setCountryCode(countryCode);
    }

    @ReactProp(name = "postalCode")
    public void setPostalCode(CRNWalletButtonView view, String postalCode) {
        view.setPostalCode(postalCode);
    }

    /**
     * Forwards the "opc" string; provisioning only goes ahead when it has been set, and otherwise
     * a dialog is shown.
     */
    @ReactProp(name = "opc")
    public void setOPC(CRNWalletButtonView view, String opc) {
        view.setOPC(opc);
    }

    /**
     * Stores the theme string on the view. The layout chosen in createViewInstance does not depend
     * on it.
     */
    @ReactProp(name = "theme")
    public void setTheme(CRNWalletButtonView view, String theme) {
        view.setTheme(theme);
    }

    @ReactProp(name = "phoneNumber")
    public void setPhoneNumber(CRNWalletButtonView view, String phoneNumber) {
        view.setPhoneNumber(phoneNumber);
    }

    /**
     * When JS sets init to true, a tap emits onPress to JS instead of starting provisioning
     * natively.
     */
    @ReactProp(name = "init")
    public void setInit(CRNWalletButtonView view, boolean init) {
        view.setInit(init);
    }


    /**
     * Each key is the event name that native code passes to receiveEvent, and the nested "bubbled"
     * value is the JS prop that receives it. For example, a native "onProvisionSuccessEvent"
     * reaches JS through the component's onSuccess handler.
     */
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put("onPassCreateEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPassCreate")))
                .put(
                        "onPressEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onPress")))
                .put(
                        "onProvisionSuccessEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSuccess")))
                .put(
                        "onProvisionFailureEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onFailure")))
                .build();
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
