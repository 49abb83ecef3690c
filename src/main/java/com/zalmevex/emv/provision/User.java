/*
 * Holds a name, postal address parts and a phone number, with getters and no setters. The
 * constructor is private, so instances come only from the nested UserBuilder. Each builder setter
 * stores one value and returns the builder for chaining, and build copies the current values into
 * a new User. Fields never set stay null, and nothing is validated.
 */
package com.zalmevex.emv.provision;

class User {
    private String name;
    private String address1;
    private String locality;
    private String administrativeArea;
    private String countryCode;
    private String postalCode;
    private String phoneNumber;

    private User(String name, String address1, String locality, String administrativeArea, String countryCode, String postalCode, String phoneNumber) {
        this.name = name;
        this.address1 = address1;
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.countryCode = countryCode;
        this.postalCode = postalCode;
        this.phoneNumber = phoneNumber;
    }

    String getName() {
        return name;
    }

    String getAddress1() {
        return address1;
    }

    String getLocality() {
        return locality;
    }

    String getAdministrativeArea() {
        return administrativeArea;
    }

    String getCountryCode() {
        return countryCode;
    }

    String getPostalCode() {
        return postalCode;
    }

    String getPhoneNumber() {
        return phoneNumber;
    }



    /**
     * The builder keeps its values after build, so it can be reused to make further Users that
     * share every field not changed in between.
     */
    static class UserBuilder {
        private String name;
        private String address1;
        private String locality;
        private String administrativeArea;
        private String countryCode;
        private String postalCode;
        private String phoneNumber;

        UserBuilder setName(String name) {
            this.name = name;
            return this;
        }

        UserBuilder setAddress1(String address1) {
            this.address1 = address1;
            return this;
        }

        UserBuilder setLocality(String locality) {
            this.locality = locality;
            return this;
        }

        UserBuilder setAdministrativeArea(String administrativeArea) {
            this.administrativeArea = administrativeArea;
            return this;
        }

        UserBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        UserBuilder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        /**
         * The mobileNumber argument is stored as phoneNumber, which getPhoneNumber later returns.
         */
        UserBuilder setPhoneNumber(String mobileNumber) {
            this.phoneNumber = mobileNumber;
            return this;
        }

        User build() {
            return new User(name, address1, locality, administrativeArea, countryCode, postalCode, phoneNumber);
        }
    }
}
