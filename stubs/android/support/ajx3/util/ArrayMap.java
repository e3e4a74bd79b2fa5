package android.support.ajx3.util;

/**
 * Stand-in for the JS runtime's bundled ArrayMap, on androidx's.
 */
public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {
}
