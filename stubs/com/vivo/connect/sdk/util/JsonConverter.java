package com.vivo.connect.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.vivo.connect.CheckSessionResult;
import com.vivo.connect.ConnectionInfo;
import com.vivo.connect.SwitchLayerResult;
import com.vivo.connect.discovery.ScanInfo;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;

/**
 * Stand-in for the phone maker's connection SDK JSON form of what passes to and from the
 * connection service (Gson, with the beans' serialized names). Unreadable JSON gives null (a
 * status of -1).
 */
public final class JsonConverter {

    private static final Gson GSON = new Gson();

    private JsonConverter() {
    }

    public static String toJson(Object options) {
        return GSON.toJson(options);
    }

    public static Payload toPayload(String json) {
        return fromJson(json, Payload.class);
    }

    public static PayloadTransferUpdate toUpdate(String json) {
        return fromJson(json, PayloadTransferUpdate.class);
    }

    public static CheckSessionResult toCheckSessionResult(String json) {
        return fromJson(json, CheckSessionResult.class);
    }

    public static ConnectionInfo toConnectionInfo(String json) {
        return fromJson(json, ConnectionInfo.class);
    }

    public static SwitchLayerResult toSwitchLayerResult(String json) {
        return fromJson(json, SwitchLayerResult.class);
    }

    public static ScanInfo toScanInfo(String json) {
        return fromJson(json, ScanInfo.class);
    }

    /** The status code of a connection result. */
    public static int toConnectionResult(String json) {
        JsonObject object = fromJson(json, JsonObject.class);
        return object != null && object.has("status") ? object.get("status").getAsInt() : -1;
    }

    private static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            return null;
        }
    }
}
