/*
 * Two-level cache in front of a KeyValueStore. Writes go to the store, as JSON for objects, and to
 * an in-memory LruCache. Reads try memory first, then the store, and put whatever they load back
 * into memory. Memory holds the original objects but the store holds only JSON, so readers must
 * supply a Type or Class to rebuild a value once it has been evicted.
 */
package com.galdenix.android.utils;

import android.util.LruCache;

import com.mbs.base.TDLog;
import com.mbs.base.data.KeyValueStore;
import com.mbs.base.util.JsonUtils;
import com.mbs.base.util.ObjectUtils;

import java.lang.reflect.Type;

public class CacheStore {

    private final LruCache<Object, Object> cache;

    private final KeyValueStore store;

    public CacheStore(KeyValueStore store) {
        this.store = store;
        // The capacity counts entries, since sizeOf is not overridden, so adding a 21st distinct
        // key evicts the least recently used one.
        this.cache = new LruCache<>(20);
    }

    /**
     * The store is written before memory, so a value can still be reloaded from its JSON after
     * eviction.
     */
    public void put(String key, Object value) {
        String data = JsonUtils.toJson(value);
        store.put(key, data);
        cache.put(key, value);
    }

    public void putLong(String key, long value) {
        store.putLong(key, value);
        cache.put(key, value);
    }

    /**
     * Reads memory only, never the store, so a key that was evicted or written in an earlier
     * process returns null. The cast is unchecked, so a wrong T shows up only where the caller
     * uses the value.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        T value = null;
        try {
            value = (T) cache.get(key);
        } catch (Exception e) {
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefaultType(String key, T defaultValue, Type type) {
        T value = null;
        try {
            value = (T) cache.get(key);
            if (value == null) {
                // A missing key reads as "", which skips parsing and leaves value null.
                String json = store.getString(key, "");
                if (!ObjectUtils.isEmpty(json)) {
                    value = JsonUtils.fromJson(json, type);
                    cache.put(key, value);
                }
            }
        } catch (Exception e) {
            TDLog.w("key %s cache occur error.", key);
        }

        // Whatever ObjectUtils.isEmpty treats as empty, including a null from a failed load, is
        // replaced by defaultValue.
        if (ObjectUtils.isEmpty(value)) {
            value = defaultValue;
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefaultClass(String key, T defaultValue, Class<T> _class) {
        T value = null;
        try {
            value = (T) cache.get(key);
            if (value == null) {
                String json = store.getString(key, "");
                if (!ObjectUtils.isEmpty(json)) {
                    value = JsonUtils.fromJson(json, _class);
                    cache.put(key, value);
                }
            }
        } catch (Exception e) {
            TDLog.w("key %s cache occur error.", key);
        }

        if (ObjectUtils.isEmpty(value)) {
            value = defaultValue;
        }

        return value;
    }

    public long getLong(String key, long defVal) {
        long value;
        try {
            // A non-Long held under this key makes the cast throw, and the catch then reads the
            // store directly. A value loaded from the store is cached, so later calls skip the
            // store.
            Long valueObj = (Long) cache.get(key);
            value = valueObj == null ? store.getLong(key, defVal) : valueObj;
            if (valueObj == null) {
                cache.put(key, value);
            }
        } catch (Exception e) {
            TDLog.w("key %s cache occur error.", key);
            value = store.getLong(key, defVal);
        }
        return value;
    }
}
