/*
 * Keeps string values under string keys in two layers: an LruCache of up to 64 entries, and one
 * file per key named by the MD5 hex of the key. put writes both layers, get tries memory first and
 * on a miss reads the file and refills memory, and remove deletes both. All three are synchronized
 * on the single instance, so through this class a read never sees a file that another thread's put
 * is still writing.
 */
package com.dorsario.baselib.cache;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import com.dorsario.baselib.util.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's key-value cache of strings: a small memory cache in front of one file per key in the
 * app's cache directory (cacheDir/baselib_cache). Entries survive a restart; clearMemoryCache()
 * only drops the memory copies. Read them with {@link Query}.
 */
public final class CacheManager {
    private static final String TAG = "CacheManager";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static volatile CacheManager instance;

    /**
     * The LruCache counts entries, not bytes, since sizeOf is not overridden, so 64 values of any
     * length fit before the least recently used one is evicted.
     */
    private final LruCache<String, String> memory = new LruCache<>(64);

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores value under key; a null value removes the entry.
     */
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        memory.put(key, value);
        // Memory is updated even when fileFor returns null (no app context or no usable cache
        // directory), so the value then lives only until it is evicted or the process ends.
        File file = fileFor(key);
        if (file == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + key + ": " + e);
        } finally {
            close(out);
        }
    }

    /**
     * The value stored under key, or null.
     */
    public synchronized String get(String key) {
        String value = memory.get(key);
        if (value != null) {
            return value;
        }
        File file = fileFor(key);
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length and filled in a loop, because read may
            // return fewer bytes than asked. A shorter file stops at -1, and only the bytes
            // actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            value = new String(data, 0, read, UTF8);
            memory.put(key, value);
            return value;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + key + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void remove(String key) {
        memory.remove(key);
        File file = fileFor(key);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Drops the copies held in memory (on low memory); the files stay.
     */
    public void clearMemoryCache() {
        memory.evictAll();
    }

    private static File fileFor(String key) {
        Context context = AppContextHolder.getContext();
        if (context == null || key == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "baselib_cache");
        // If mkdirs fails and the directory is still missing, there is no file layer; get then
        // treats the key as a miss and put keeps the value in memory only.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, md5(key));
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
            // %032x pads with leading zeros so every file name is 32 hex digits, and BigInteger
            // with signum 1 reads the digest as unsigned.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
