/*
 * Reply listing devices; each DataBean holds id, device id, mac, name, type, status and switch,
 * all as strings, so numeric values must be parsed by the caller. Fields have getters only and are
 * filled by Gson.
 */
package com.bradavan.dtcloud.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDevicesResult extends BaseResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String device_id;
        private String mac;
        private String name;
        private String type;
        private String status;
        /**
         * The JSON key "switch" is a Java keyword, so the field takes another name and this
         * annotation maps it.
         */
        @SerializedName("switch")
        private String switchX;

        public String getId() {
            return id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getSwitchX() {
            return switchX;
        }
    }
}
