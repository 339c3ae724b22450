/*
 * Holds the details of one embassy, read by Simple XML from a <data> element and exposed through
 * getters only, with no setters.
 */
package kr.go.syvatia.disasteralert_eng.entry.dataSet;

import org.simpleframework.xml.Element;

public class EmbassyDetail {

    /**
     * Every element here is optional, so an absent string element leaves its field null instead of
     * failing the parse.
     */
    @Element(name = "CONTINENT", required = false)
    private String continent;
    @Element(name = "NATION", required = false)
    private String nation;
    @Element(name = "PHONE_NUMBER", required = false)
    private String phoneNumber;
    @Element(name = "FAX_NUMBER", required = false)
    private String faxNumber;
    @Element(name = "HOMPAGE", required = false)
    private String hompage;
    @Element(name = "SN", required = false)
    private String sn;
    /**
     * Absent coordinates keep the primitive default 0.0, so a missing position reads the same as a
     * position of 0.0, 0.0.
     */
    @Element(name = "LONGITUDE", required = false)
    private double longitude;
    @Element(name = "LATITUDE", required = false)
    private double latitude;

    @Element(name = "ZIPCODE", required = false)
    private String zipCode;
    @Element(name = "FACILITY_ADDRESS_EN", required = false)
    private String facilityAddressEn;

    /**
     * Gives Simple XML a no-argument constructor to instantiate with before it fills the fields.
     */
    public EmbassyDetail() {
    }

    public String getContinent() {
        return continent;
    }

    public String getFacilityAddressEn() {
        return facilityAddressEn;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public String getHompage() {
        return hompage;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNation() {
        return nation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSn() {
        return sn;
    }

    public String getZipCode() {
        return zipCode;
    }
}
