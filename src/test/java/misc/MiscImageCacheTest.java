/*
 * Serves a real PNG from a local HTTP server and runs ImageCache.downloadToCache against it. A
 * good response must save a bitmap under its id, and a 404 must report failure and cache nothing.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.net.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscImageCacheTest {

    @Test
    public void downloadsIntoItsCacheAndReportsA404() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on loopback. Only /pic.png is registered, so any
        // other path gets a 404 from HttpServer.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The URL uses the address and port the server actually bound to.
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        try {
            ImageCache cache = ImageCache.getInstance();
            // The id 42 is the cache key; loadBitmap reads the picture back by that id.
            assertEquals(Boolean.TRUE, download(cache, base + "/pic.png", 42));
            Bitmap loaded = cache.loadBitmap(42);
            assertEquals(4, loaded.getWidth());
            assertEquals(Color.RED, loaded.getPixel(1, 1));

            // /missing.png has no handler, so the server answers 404 and the callback gets false.
            assertEquals(Boolean.FALSE, download(cache, base + "/missing.png", 43));
            // A failed download leaves no cache file for its id.
            assertNull(cache.getCacheFile(43));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Waits for the callback and runs the main looper while it waits. That is where the callback
     * is delivered, which is why the looper is run in the loop. It returns null if nothing arrives
     * after about 1000 × 10 ms.
     */
    private static Boolean download(ImageCache cache, String url, long id) throws InterruptedException {
        Boolean[] result = new Boolean[1];
        cache.downloadToCache(url, id, ok -> result[0] = ok);
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
