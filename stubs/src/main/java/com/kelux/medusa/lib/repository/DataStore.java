/*
 * REPLACEMENT for the NIBSS client library's key-value store, which no registry serves: the
 * host app implements it (SharePreference) and NibssRequestsFactory reads and writes it.
 */
package com.kelux.medusa.lib.repository;

public interface DataStore {
    void putString(String key, String value);

    void putInt(String key, int value);

    String getString(String key);

    int getInt(String key);
}
