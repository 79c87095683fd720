package com.renmevio.healthmanagement.util.choosecity.utils;

public class StringUtils {

    /**
     * The short place name for a location fix: the county when the district is a 县, otherwise
     * the city, without its trailing 县 or 市 ("杭州市", "淳安县" gives "淳安"; "北京市", "朝阳区" gives
     * "北京").
     */
    public static String extractLocation(String city, String district) {
        if (district != null && district.endsWith("县")) {
            return district.substring(0, district.length() - 1);
        }
        if (city == null) {
            return "";
        }
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
