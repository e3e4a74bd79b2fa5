package com.autonavi.minimap.ajx3.loader.picasso;

/**
 * Stand-in for the JS runtime's image loader cache, the interface its memory caches implement.
 */
public interface Cache<T> {
    T get(String key);

    void set(String key, T value);

    void clear();

    void clearKeyUri(String uri);

    int maxSize();

    int size();
}
