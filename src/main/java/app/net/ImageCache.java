/*
 * Downloads pictures by URL into one file per id in a cache directory and later reads them back as
 * bitmaps. The directory is chosen and created when the single instance is built. Each file name
 * is the SecurityUtil.md5 hash of the id's decimal text plus a fixed suffix, so downloadToCache
 * and getCacheFile resolve the same path for an id. Downloads run on an AsyncTask and report
 * success to a callback; loadBitmap is synchronous and returns null when the id has no file.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.gameplay.SecurityUtil;
import common.Logger;
import com.talsarix.talsaRixLib.BaseApplication;

public class ImageCache {
    private static ImageCache instance;
    private File cacheDir;
    private String cachePath;
    private static boolean externalStorage;

    public ImageCache() {
        // External storage is used only when the flag is set and storage is mounted; otherwise the
        // app's private cache directory holds the files.
        cacheDir = (externalStorage &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ?
                        new File(Environment.getExternalStorageDirectory(), "jollycard/res/fb/") :
                        new File(BaseApplication.getInstance().getCacheDir(), "res/fb/");
        ensureDirectory();
        // The trailing slash lets callers append a file name directly, as downloadToCache does.
        cachePath = cacheDir.getAbsolutePath() + "/";
    }

    public static ImageCache getInstance() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    public static String toCacheFileName(String text) {
        return SecurityUtil.md5(text + ".jollycard");
    }

    public void downloadToCache(final String url, final long id, final BooleanCallback callback) {
        // Asynchronous download && cache
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... args) {
                String picUrl = args[0];
                boolean ok = true;
                Logger.debug("FB img", picUrl);
                URL serverUrl = null;
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                int bytesRead;
                final int IO_BUFFER_SIZE = 1024;
                byte bytes[] = new byte[IO_BUFFER_SIZE];
                try {
                    serverUrl = new URL(picUrl);
                    // A non-HTTP URL makes this cast throw ClassCastException, which the catch
                    // below turns into a false result.
                    connection = (HttpURLConnection) ((serverUrl != null) ? serverUrl.openConnection() : null);
                    // Only a 200 response is written to disk; any other status gives false without
                    // creating a file.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String filename = Long.toString(id);
                        String pathname = instance.getCachePath() + toCacheFileName(filename);
                        // retrieves downloading result
                        in = new BufferedInputStream(connection.getInputStream());
                        // FileOutputStream replaces any earlier file for this id, so a re-download
                        // overwrites the cached picture.
                        out = new FileOutputStream(pathname);
                        // write bytes in file
                        while ((bytesRead = in.read(bytes, 0, IO_BUFFER_SIZE)) != -1)
                            out.write(bytes, 0, bytesRead);
                    } else {
                        ok = false;
                    }
                } catch (Exception e) {
                    Logger.error("ImageCache", e.getMessage());
                    ok = false;
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (final IOException e) {
                        Logger.error("ImageCache", e.getMessage());
                    }
                    try {
                        if (out != null)
                            out.close();
                    } catch (final IOException e) {
                        Logger.error("ImageCache", e.getMessage());
                    }
                    // A download cut off midway leaves no truncated file under the cache name.
                    if (!ok && out != null)
                        new File(instance.getCachePath() + toCacheFileName(Long.toString(id))).delete();
                    if (connection != null)
                        connection.disconnect();
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean result){
                if (callback != null) {
                    // onPostExecute runs on the main thread, so the callback may touch views
                    // directly.
                    synchronized (callback) {
                        callback.onResult(result);
                    }
                }
            }
        };
        // execute queues the task on AsyncTask's default serial executor, so downloads run one
        // after another.
        task.execute(url);
    }

    public Bitmap loadBitmap(long id) {
        Bitmap bitmap = null;
        // getCacheFile returns null both for id 0 and for a missing file, so both give a null
        // bitmap without opening a stream.
        File file = getCacheFile(id);
        if (file == null)
            return null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode, such as a non-image file, so
            // callers must handle null even when the file exists.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public File getCacheFile(long id) {
        File file = null;
        // Id 0 stands for no picture and never maps to a file.
        if (id == 0)
            return file;
        file = new File(cacheDir, toCacheFileName(Long.toString(id)));
        if (file.exists())
            return file;
        return null;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void ensureDirectory() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
