package com.clubank.util;

import com.google.gson.Gson;

/**
 * Turns JSON text into rows.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static MyRow getRow(String json) {
        MyRow row = gson.fromJson(json, MyRow.class);
        return row == null ? new MyRow() : row;
    }

    public static MyData getMyData(String json) {
        MyData data = gson.fromJson(json, MyData.class);
        return data == null ? new MyData() : data;
    }
}
