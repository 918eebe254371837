/*
 * Carries the outcome of an address lookup as plain strings. The JSON constructor copies seven
 * reply fields into the nested LocalInfo, and readers get them back through getLocalInfoFromMain
 * and the getters. The no-argument constructor leaves every field null.
 */
package com.jalmebex.freevpnmaster.dao;

import org.json.JSONObject;

/**
 * The result of an IP lookup (v2/ip/) for the location screen. Fields are null when the lookup
 * failed.
 */
public class Local_data {
    /**
     * Created with the object, so getLocalInfoFromMain never returns null, even after the empty
     * constructor.
     */
    public LocalInfo localInfo = new LocalInfo();

    public Local_data() {
    }

    /**
     * Fills the fields from the lookup reply; numbers are kept as text.
     */
    public Local_data(JSONObject json) {
        // Each key read with a null fallback stays null when the reply lacks it rather than
        // becoming an empty string, e.g. a reply without "city" leaves city null.
        localInfo.ip = json.optString("ip", null);
        localInfo.country_code = json.optString("country_code", null);
        localInfo.country = json.optString("country", null);
        localInfo.region = json.optString("region", null);
        localInfo.city = json.optString("city", null);
        localInfo.latitude = json.optString("latitude", null);
        localInfo.longitude = json.optString("longitude", null);
    }

    public LocalInfo getLocalInfoFromMain() {
        return localInfo;
    }

    public static class LocalInfo {
        public String ip;
        public String country_code;
        public String country;
        public String region;
        public String city;
        public String latitude;
        public String longitude;

        public String getIp() {
            return ip;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getCountry() {
            return country;
        }

        public String getRegion() {
            return region;
        }

        public String getCity() {
            return city;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
