/*
 * Typed getters over a map parsed from JSON, converting values that arrive as Double, String or
 * Boolean.
 */
package com.clubank.util;

import java.util.HashMap;

/**
 * One row of data: a JSON object as Gson parses it (numbers arrive as Double).
 */
public class MyRow extends HashMap<String, Object> {

    public String getString(String key) {
        Object o = get(key);
        return o == null ? null : o.toString();
    }

    public double getDouble(String key) {
        Object o = get(key);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            // A missing key and unparsable text both give 0, the same as a real zero.
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String key) {
        // The cast truncates toward zero: 3.9 gives 3 and -2.5 gives -2.
        return (int) getDouble(key);
    }

    public boolean getBoolean(String key) {
        Object o = get(key);
        return o instanceof Boolean ? (Boolean) o : o != null && Boolean.parseBoolean(o.toString());
    }
}
