/*
 * A plain holder that BindStorage fills from, and writes to, its image map.
 */
package com.netease.mpay;

/**
 * An image cache entry: the file's key and the signature (name and length) it had when saved.
 */
public class CacheEntry {
    public String key;
    public String signature;
}
