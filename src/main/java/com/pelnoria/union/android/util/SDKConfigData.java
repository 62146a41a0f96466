/*
 * Holds string settings in a HashMap and converts values when they are read. Each typed getter
 * goes through getString and returns null when the key is absent. Parsing uses the boxed types'
 * parse methods, so a present but malformed value throws NumberFormatException instead of
 * returning null.
 */
package com.pelnoria.union.android.util;

import java.util.HashMap;
import java.util.Map;

public class SDKConfigData {
    private Map<String, String> configs;

    public SDKConfigData() {
        this.configs = new HashMap<>();
    }

    /**
     * Entries are copied one by one into a new map, so later changes to data are not seen here. A
     * null map yields an empty config.
     */
    public SDKConfigData(Map<String, String> data) {
        this();
        if (null != data) {
            for (String key : data.keySet()) {
                this.put(key, data.get(key));
            }
        }
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public Boolean getBoolean(String key) {
        String value = this.getString(key);
        if (null != value) {
            // Boolean.parseBoolean never throws: any value other than "true", ignoring case, gives
            // false, including "yes" or "1".
            return Boolean.parseBoolean(value);
        } else {
            return null;
        }
    }

    public Byte getByte(String key) {
        String value = this.getString(key);
        if (null != value) {
            // Values outside the byte range throw; for example, "200" fails here.
            return Byte.parseByte(value);
        } else {
            return null;
        }
    }

    public Double getDouble(String key) {
        String value = this.getString(key);
        if (null != value) {
            return Double.parseDouble(value);
        } else {
            return null;
        }
    }

    public Float getFloat(String key) {
        String value = this.getString(key);
        if (null != value) {
            return Float.parseFloat(value);
        } else {
            return null;
        }
    }

    public Integer getInt(String key) {
        String value = this.getString(key);
        if (null != value) {
            return Integer.parseInt(value);
        } else {
            return null;
        }
    }

    public Long getLong(String key) {
        String value = this.getString(key);
        if (null != value) {
            return Long.parseLong(value);
        } else {
            return null;
        }
    }

    public Short getShort(String key) {
        String value = this.getString(key);
        if (null != value) {
            return Short.parseShort(value);
        } else {
            return null;
        }
    }

    public String getString(String key) {
        // A key stored with a null value also returns null, so use contains to tell it apart from
        // a missing key.
        if (this.configs.containsKey(key)) {
            return this.configs.get(key);
        } else {
            return null;
        }
    }

    public void put(String key, String value) {
        this.configs.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes one key=value line per entry, in HashMap iteration order, which is unspecified.
        for (String key : this.configs.keySet()) {
            sb.append(key).append("=").append(this.configs.get(key)).append("\n");
        }

        return sb.toString();
    }
}
