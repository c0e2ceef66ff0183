/*
 * Mirrors the area/get_list JSON as a three-level tree: provinces hold cities, cities hold
 * counties, and every level carries only a name. MyAddressPicker walks this tree through getData,
 * getCity and getCounty, and turns a list that is missing from the JSON into an empty list.
 */
package com.bradavan.jingshuiqipz.result;

import java.util.List;

/** area/get_list: {"errcode":0,"errmsg":"","data":[{"name":..,"city":[{"name":..,"county":[{"name":..}]}]}]} */
public class AddressZoneResult {
    private int errcode;
    private String errmsg;
    /**
     * Nothing here gives this field a value, so it stays null when the JSON has no data field.
     * Callers must check it before walking the tree.
     */
    private List<ProvinceBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<ProvinceBean> getData() {
        return data;
    }

    public static class ProvinceBean {
        private String name;
        private List<CityBean> city;

        public String getName() {
            return name;
        }

        public List<CityBean> getCity() {
            return city;
        }
    }

    public static class CityBean {
        private String name;
        private List<CountyBean> county;

        public String getName() {
            return name;
        }

        public List<CountyBean> getCounty() {
            return county;
        }
    }

    public static class CountyBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
