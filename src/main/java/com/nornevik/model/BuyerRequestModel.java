/*
 * Holds a buyer request: platform name and user id, username, email, device type and token, and a
 * nested Address. Every field is private and sits behind a plain getter and setter. Each field
 * carries a FieldName annotation whose parameter spells the field's own name exactly, including
 * the capitalised Address names. Renaming a field therefore leaves that annotation string
 * unchanged unless it is edited as well.
 */
package com.nornevik.model;

import com.nornevik.utills.FieldName;

import java.io.Serializable;

/**
 * The class implements Serializable, so the nested Address must stay Serializable too, or
 * serializing a request that has an address set fails with NotSerializableException.
 */
public class BuyerRequestModel implements Serializable {

    @FieldName(parameter = "platformName")
    private String platformName;
    /**
     * platformUserId is a primitive int, so a request that was never given one reports 0 rather
     * than null.
     */
    @FieldName(parameter = "platformUserId")
    private int platformUserId;
    @FieldName(parameter = "username")
    private String username;
    @FieldName(parameter = "email")
    private String email;
    /**
     * deviceType is a String here, whereas GetBuyerResponseModel and MyStyleResponseModel.Images
     * hold deviceType as an int, so copying the value between them needs a conversion.
     */
    @FieldName(parameter = "deviceType")
    private String deviceType;
    @FieldName(parameter = "deviceToken")
    private String deviceToken;
    /**
     * address stays null until setAddress is called, because nothing in this class creates a
     * default Address.
     */
    @FieldName(parameter = "address")
    private Address address;

    /**
     * Accessors read and write the fields directly with no validation, so null or empty strings
     * pass through unchanged.
     */
    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public int getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(int platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Address is a static nested class, so it can be built on its own with new
     * BuyerRequestModel.Address() and needs no enclosing request, unlike the inner Address in
     * GetBuyerResponseModel.
     */
    public static class Address implements Serializable {
        /**
         * Field and annotation names start with a capital letter, unlike
         * GetBuyerResponseModel.Address, whose Gson keys are camelCase such as firstName.
         */
        @FieldName(parameter = "FirstName")
        private String FirstName;
        @FieldName(parameter = "LastName")
        private String LastName;
        @FieldName(parameter = "Street1")
        private String Street1;
        @FieldName(parameter = "Street2")
        private String Street2;
        @FieldName(parameter = "City")
        private String City;
        @FieldName(parameter = "StateName")
        private String StateName;
        @FieldName(parameter = "StateCode")
        private String StateCode;
        @FieldName(parameter = "PostalCode")
        private String PostalCode;
        @FieldName(parameter = "PhoneNumber")
        private String PhoneNumber;
        /**
         * CountryIsoCode2, CountryIsoCode3, CountryId and CountryName are set independently, and
         * no setter checks that they describe the same country.
         */
        @FieldName(parameter = "CountryIsoCode2")
        private String CountryIsoCode2;
        @FieldName(parameter = "CountryIsoCode3")
        private String CountryIsoCode3;
        /**
         * StateId and CountryId are primitive ints, so they read 0 until they are set.
         */
        @FieldName(parameter = "StateId")
        private int StateId;
        @FieldName(parameter = "CountryId")
        private int CountryId;
        @FieldName(parameter = "CountryName")
        private String CountryName;

        public String getFirstName() {
            return FirstName;
        }

        /**
         * Each setter assigns the capitalised field without this., which works only because the
         * parameter differs in case (firstName against FirstName). Renaming a parameter to match
         * its field exactly would turn the assignment into a self-assignment, and the field would
         * stay unchanged.
         */
        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public String getStreet1() {
            return Street1;
        }

        public void setStreet1(String street1) {
            Street1 = street1;
        }

        public String getStreet2() {
            return Street2;
        }

        public void setStreet2(String street2) {
            Street2 = street2;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        public String getStateName() {
            return StateName;
        }

        public void setStateName(String stateName) {
            StateName = stateName;
        }

        public String getStateCode() {
            return StateCode;
        }

        public void setStateCode(String stateCode) {
            StateCode = stateCode;
        }

        public String getPostalCode() {
            return PostalCode;
        }

        public void setPostalCode(String postalCode) {
            PostalCode = postalCode;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }

        public String getCountryIsoCode2() {
            return CountryIsoCode2;
        }

        public void setCountryIsoCode2(String countryIsoCode2) {
            CountryIsoCode2 = countryIsoCode2;
        }

        public String getCountryIsoCode3() {
            return CountryIsoCode3;
        }

        public void setCountryIsoCode3(String countryIsoCode3) {
            CountryIsoCode3 = countryIsoCode3;
        }

        public int getStateId() {
            return StateId;
        }

        public void setStateId(int stateId) {
            StateId = stateId;
        }

        public int getCountryId() {
            return CountryId;
        }

        public void setCountryId(int countryId) {
            CountryId = countryId;
        }

        public String getCountryName() {
            return CountryName;
        }

        public void setCountryName(String countryName) {
            CountryName = countryName;
        }
    }
}
