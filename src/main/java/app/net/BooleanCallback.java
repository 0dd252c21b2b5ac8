/*
 * Single-result callback: it receives true on success and false otherwise.
 */
package app.net;

/**
 * Told once whether an asynchronous job (e.g. ImageCache.downloadToCache) succeeded.
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
