/*
 * Collects event attributes into a string map for tracking uploads. TrackEventParams owns a
 * ConcurrentHashMap that callers fill with addParam. ApiRequestTrackEventParams adds typed fields
 * for one API request. It writes the sub_module entry as soon as the API type is set, and copies
 * the remaining fields into the same map when getMapParams is called.
 */
package com.vivo.aisdk.datatrack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 所有事件参数的定义
 *
 */
public class DataTrackParams {
    public static class TrackEventParams {

        /**
         * ConcurrentHashMap rejects null keys and values, so addParam with a null throws
         * NullPointerException. getParams and getMapParams hand out this live map rather than a
         * copy.
         */
        protected Map<String, String> mParams = new ConcurrentHashMap<>(10);

        public void addParam(String key, String value) {
            mParams.put(key, value);
        }

        public Map<String, String> getParams() {
            return mParams;
        }

    }

    public static class ApiRequestTrackEventParams extends TrackEventParams {

        private String reqId;
        private int apiType;

        private String dataApiCode;
        private long startTime;
        private long endTime;
        private String errorMsg;
        private int errorCode;
        private String subModule;


        /**
         * Chooses sub_module from exclusive ranges: 1500 gives "cv" and 2500 gives "nlp", but the
         * bounds themselves, such as 1000 or 2000, and the span 3000 to 4999 fall to "unknown".
         */
        private void getModule(int apiType) {

            if (1000 < apiType && apiType < 1999) {
                mParams.put("sub_module", "cv");
            } else if (2000 < apiType && apiType < 2999) {
                mParams.put("sub_module", "nlp");
            } else if (5000 < apiType && apiType < 5999) {
                mParams.put("sub_module", "scene");
            } else if (6000 < apiType && apiType < 6999) {
                mParams.put("sub_module", "awareness");
            } else {
                mParams.put("sub_module", "unknown");
            }
        }



        public String getReqId() {
            return reqId;
        }

        public void setReqId(String reqId) {
            this.reqId = reqId;
        }

        public int getApiType() {
            return apiType;
        }

        public void setApiType(int apiType) {
            this.apiType = apiType;
            // The sub_module entry is written here, not in getMapParams, so it reflects the latest
            // setApiType call.
            getModule(apiType);
        }

        public String getDataApiCode() {
            return dataApiCode;
        }

        public void setDataApiCode(String dataApiCode) {
            this.dataApiCode = dataApiCode;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        /**
         * Each call overwrites the same keys in the shared map. Null strings are stored as the
         * text "null" because the map cannot hold null.
         */
        public Map<String, String> getMapParams() {
            this.mParams.put("reqId", reqId == null ? "null" : reqId);
            this.mParams.put("apiType", String.valueOf(apiType));
            this.mParams.put("data_apicode", dataApiCode == null ? "null" : dataApiCode);
            this.mParams.put("errorCode", String.valueOf(errorCode));

            String duration = "0";
            // Duration is end minus start, so start 100 and end 250 give "150". An end earlier
            // than the start gives "0" rather than a negative value.
            if (endTime >= startTime) {
                duration = String.valueOf(endTime - startTime);
            }
            this.mParams.put("duration",duration);
            return this.mParams;

        }
    }
}
