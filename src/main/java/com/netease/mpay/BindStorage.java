/*
 * Keeps two small key-to-string maps as JSON files in a folder on external storage, plus an image
 * folder. Every read parses the whole file through readMap. Every write goes through put, which
 * reads the map, changes one key and rewrites the whole file. Both are static synchronized, so
 * read-modify-write calls within one process do not interleave. find and getEntry wrap a stored
 * string in a fresh entry object, and the save and remove calls set or clear that string.
 */
package com.netease.mpay;

import android.content.Context;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The cache kept on external storage, in the SDK's folder, so that it outlives the app: guest
 * login tokens by game id (LoginCacheEntry), and the image cache's entries (CacheEntry) and files
 * (getCacheDir()). Each kind of entry is one JSON file, key to value. Use it only when isEnabled().
 */
public class BindStorage {
    private static final String FOLDER = "netease_mpay";
    private static final String LOGIN_CACHE_FILE = "login_cache.json";
    private static final String IMAGE_ENTRIES_FILE = "image_cache.json";
    private static final String IMAGE_FOLDER = "image_cache";

    /**
     * The files are on shared storage, so the context is not needed to find them.
     */
    public BindStorage(Context context) {
    }

    /**
     * External storage is mounted and writable.
     */
    public static boolean isEnabled() {
        // Both checks are needed, since a mounted volume can still refuse writes.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }

    /**
     * The image cache folder, made if missing, as a path ending in a separator.
     */
    public static String getCacheDir() {
        File dir = new File(folder(), IMAGE_FOLDER);
        // mkdirs also creates the parent folder. Its result is ignored, so the path is returned
        // even if the folder could not be made.
        dir.mkdirs();
        // For example, with an external root of /sdcard this returns
        // /sdcard/netease_mpay/image_cache/.
        return dir.getPath() + File.separator;
    }

    /**
     * Null when no token is kept for the game.
     */
    public LoginCacheEntry find(String gameId) {
        // Each call reads the whole file again; nothing is cached in memory.
        String loginToken = readMap(LOGIN_CACHE_FILE).optString(gameId, null);
        if (loginToken == null) {
            return null;
        }
        LoginCacheEntry entry = new LoginCacheEntry();
        entry.key = gameId;
        entry.loginToken = loginToken;
        return entry;
    }

    public void save(LoginCacheEntry entry) {
        put(LOGIN_CACHE_FILE, entry.key, entry.loginToken);
    }

    public void remove(String gameId) {
        // A null value makes JSONObject.put drop the key, so removing rewrites the file without
        // it.
        put(LOGIN_CACHE_FILE, gameId, null);
    }

    /**
     * Null when the image cache has no entry for key.
     */
    public CacheEntry getEntry(String key) {
        String signature = readMap(IMAGE_ENTRIES_FILE).optString(key, null);
        if (signature == null) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.key = key;
        entry.signature = signature;
        return entry;
    }

    public void saveEntry(CacheEntry entry) {
        put(IMAGE_ENTRIES_FILE, entry.key, entry.signature);
    }

    public void removeEntry(CacheEntry entry) {
        put(IMAGE_ENTRIES_FILE, entry.key, null);
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER);
    }

    /**
     * Sets (or, for a null value, removes) one key of a JSON file. A failed write is logged and
     * the cache stays as it was.
     */
    private static synchronized void put(String fileName, String key, String value) {
        JSONObject map = readMap(fileName);
        try {
            // If the map cannot take the value, the file is left untouched.
            map.put(key, value);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            return;
        }
        File dir = folder();
        // The folder is made on every write, so the first save creates it.
        dir.mkdirs();
        try {
            // The whole map is written back, replacing the file's previous contents.
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                out.write(map.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * An empty map when the file is missing or unreadable.
     */
    private static synchronized JSONObject readMap(String fileName) {
        File file = new File(folder(), fileName);
        // A missing file is the normal first-use case and is not logged.
        if (!file.isFile()) {
            return new JSONObject();
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                // The file is read fully in 1024-byte chunks, then decoded as UTF-8 and parsed
                // once.
                while ((len = in.read(buf)) != -1) {
                    data.write(buf, 0, len);
                }
                return new JSONObject(data.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A corrupt or unreadable file is logged and treated as empty, so the next put
            // rewrites it with only the new key.
            ErrorLogger.logException(e);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return new JSONObject();
    }
}
