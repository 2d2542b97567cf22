package com.clubank.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Turns JSON text into rows.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * An object directly inside the row comes back as a MyRow too (EditUserInfoActivity reads the
     * upload answer's data as one).
     */
    @SuppressWarnings("unchecked")
    public static MyRow getRow(String json) {
        MyRow row = gson.fromJson(json, MyRow.class);
        if (row == null) {
            return new MyRow();
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getValue() instanceof Map) {
                MyRow inner = new MyRow();
                inner.putAll((Map<String, Object>) e.getValue());
                e.setValue(inner);
            }
        }
        return row;
    }

    public static MyData getMyData(String json) {
        MyData data = gson.fromJson(json, MyData.class);
        return data == null ? new MyData() : data;
    }
}
