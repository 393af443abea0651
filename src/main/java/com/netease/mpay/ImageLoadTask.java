/*
 * Loads an image from a URL into an ImageView on a background thread, with an optional disk cache.
 * When BindStorage is disabled, it downloads and decodes the image directly. Otherwise it looks up
 * a CacheEntry keyed by the URL's hash and checks that the cached file matches the entry's
 * signature, then reuses that file. If the entry or file is unusable, it drops the entry,
 * downloads the image again, and writes a new file and a new entry. onPostExecute sets the bitmap
 * unless the activity is finishing.
 */
package com.netease.mpay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.netease.mpay.widget.Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoadTask extends AsyncTask<Integer, String, Bitmap> {
    final GamePointsActivity owner;
    private ImageView imageView;
    private String imageUrl;
    public ImageLoadTask(GamePointsActivity g, String url, ImageView iv) {
        owner = g;
        imageUrl = url;
        imageView = iv;
    }
    /**
     * Returns null when there is no file, when its signature differs from the entry, or when it
     * cannot be decoded. The last two cases also delete the file, and the caller then removes the
     * entry.
     */
    private Bitmap loadCachedBitmap(String url, CacheEntry ce) {
        Bitmap bitmap = null;
        String filePath = cachePath(url);
        File docFile = new File(filePath);
        if (docFile.exists() && docFile.isFile()) {
            if (!isCacheValid(docFile, ce)) {
                docFile.delete();
            } else {
                bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    docFile.delete();
                }
            }
        }
        return bitmap;
    }
    /**
     * The file name plus its length. This matches buildSignature(key, data) when the file's name
     * is the hash key and its length equals the downloaded length: key "ab12" with 500 bytes gives
     * "ab12500" on both sides.
     */
    private String fileSignature(File f) {
        String flen = String.valueOf(f.length());
        return new StringBuilder(f.getName()).append(flen).toString();
    }
    private String urlHash(String url) {
        return Encoder.toHex(Encoder.hash(url.getBytes()));
    }
    private String buildSignature(String url, byte[] fileData) {
        return new StringBuilder(url).append(String.valueOf(fileData.length)).toString();
    }
    private boolean isCacheValid(File f, CacheEntry ce) {
        String oldSignature = ce.signature;
        return oldSignature.equals(fileSignature(f));
    }
    /**
     * Reads to end of stream in 1 KB chunks and closes the stream before returning.
     */
    private byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            bao.write(buf, 0, len);
        }
        in.close();
        return bao.toByteArray();
    }
    private String cachePath(String url) {
        return new StringBuilder(BindStorage.getCacheDir()).append(urlHash(url)).toString();
    }
    /**
     * Deletes any existing file first. It returns false after logging an IOException, in which
     * case the caller saves no cache entry.
     */
    private boolean saveToFile(String path, byte[] data) {
        File f = new File(path);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(data);
            return true;
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
        return false;
    }
    /**
     * Uses a 30-second connect timeout. An IOException is logged and yields null, which callers
     * treat as no image.
     */
    private byte[] downloadBytes(String url) {
        byte[] data = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            data = readStream(conn.getInputStream());
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
        return data;
    }
    protected Bitmap decodeImage(Integer... params) {
        Bitmap bitmap = null;

        if (!BindStorage.isEnabled()) {
            byte[] d = downloadBytes(imageUrl);
            if (d != null) {
                bitmap = BitmapFactory.decodeByteArray(d, 0, d.length);
            }
        } else {
            String key = urlHash(imageUrl);
            String saveToPath = cachePath(imageUrl);
            BindStorage storage = new BindStorage(owner.activity);
            CacheEntry ce = storage.getEntry(key);
            // An entry whose file is missing, stale or undecodable is removed, and the image is
            // fetched again below.
            if (ce != null) {
                Bitmap b = loadCachedBitmap(imageUrl, ce);
                if (b != null) {
                    return b;
                } else {
                    storage.removeEntry(ce);
                }
            }
            byte[] d = downloadBytes(imageUrl);
            if (d != null) {
                if (saveToFile(saveToPath, d)) {
                    ce = new CacheEntry();
                    ce.key = key;
                    // The signature is built from the hash key, not the URL, so it lines up with
                    // fileSignature of the cached file.
                    ce.signature = buildSignature(key, d);
                    storage.saveEntry(ce);
                }
                // The image is decoded from the downloaded bytes even when saving to the cache
                // failed.
                bitmap = BitmapFactory.decodeByteArray(d, 0, d.length);
            }
        }

        return bitmap;
    }
    /**
     * Skips the update once the activity is finishing; a null bitmap leaves the view's current
     * image in place.
     */
    protected void applyBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (owner.activity.isFinishing()) {
            return;
        }
        if (imageView != null) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return decodeImage(params);
    }
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyBitmap(bitmap);
    }
}
