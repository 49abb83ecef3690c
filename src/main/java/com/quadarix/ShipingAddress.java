/*
 * Holds a shipping configuration made of an address-required flag, a comma-separated country-code
 * string and a phone number, and it can only be created through the nested builder because the
 * constructor is private. The builder copies whatever values were set into the constructor, and
 * any string left unset arrives as null. The query methods read those strings: a blank phone
 * number and a missing country list both count as absent.
 */
package com.quadarix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ShipingAddress {

    private boolean addressRequired;
    private String supportedCountryCodes = " ";
    private boolean phoneNumberRequired;
    private String phoneNumber=" ";
    private ShipingAddress(boolean addressRequired, String supportedCountryCodes, boolean phoneNumberRequired, String phoneNumber){
        this.addressRequired=addressRequired;
        this.supportedCountryCodes=supportedCountryCodes;
        this.phoneNumberRequired= phoneNumberRequired;
        this.phoneNumber=phoneNumber;
    }

    boolean isAddressRequired() {
        // The address flag only counts when there is a phone number or a non-blank country list.
        // For example, with the flag true, phone null and codes "US,CA", the phone reads as " "
        // and trims to empty, so the country list decides and the result is true; with codes null
        // as well, the result is false.
        return addressRequired && (!getPhoneNumber().trim().isEmpty()
                || (supportedCountryCodes != null && !supportedCountryCodes.trim().isEmpty()));
    }

    List<String> getSupportedCountryCodes() {
        if (supportedCountryCodes == null) {
            return Collections.emptyList();
        }
        // The split does no trimming, so "US, CA" gives "US" and " CA". An empty string gives a
        // one-element list holding "". The list returned by Arrays.asList is fixed-size.
        return Arrays.asList(supportedCountryCodes.split(","));
    }

    boolean isPhoneNumberRequired() {
        return !getPhoneNumber().trim().isEmpty();
    }

    private String getPhoneNumber() {
        // A null or empty phone number becomes a single space, so callers can call trim() without
        // a null check and then treat the blank result as "not provided".
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return " ";
        } else {
            return phoneNumber;
        }

    }

    static class ShippingAddressBuilder {
        private boolean addressRequired;
        private String supportedCountryCodes;
        private boolean phoneNumberRequired;
        private String phoneNumber;

        ShippingAddressBuilder setAddressRequired(boolean addressRequired){
            this.addressRequired = addressRequired;
            return this;
        }
        ShippingAddressBuilder setSupportedCountryCodes(String supportedCountryCodes){
            this.supportedCountryCodes = supportedCountryCodes;
            return this;
        }
        ShippingAddressBuilder setPhoneNumberRequired(boolean phoneNumberRequired){
            this.phoneNumberRequired = phoneNumberRequired;
            return this;
        }
        ShippingAddressBuilder setPhoneNumber(String phoneNumber){
            this.phoneNumber=phoneNumber;
            return this;
        }
        ShipingAddress build(){
            return new ShipingAddress(addressRequired, supportedCountryCodes, phoneNumberRequired, phoneNumber);
        }
    }
}
