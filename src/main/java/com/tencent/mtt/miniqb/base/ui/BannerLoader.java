/*
 * Downloads an image from a URL, decodes it with BitmapFactory and passes the result to the
 * callback, with the caller's param unchanged. The work is posted to the routine thread, so the
 * caller never blocks on the network.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mtt.miniqb.base.RoutineThread;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a banner image on the routine thread. The callback runs on that thread, with a null
 * bitmap when the fetch or the decode fails.
 */
public class BannerLoader {

    public interface Callback {
        void onBannerLoaded(Bitmap banner, Object param);
    }

    public static void load(final String url, final Object param, final Callback callback) {
        RoutineThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Bitmap banner = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each of the connect and read phases gives up after 10 seconds, so a stalled
                    // server cannot hold the routine thread indefinitely.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getInputStream throws for HTTP error responses, and decodeStream returns
                    // null for undecodable data. Both end in a null bitmap.
                    InputStream in = connection.getInputStream();
                    banner = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    banner = null;
                } finally {
                    // The connection is released on success and on failure alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (callback != null) {
                    callback.onBannerLoaded(banner, param);
                }
            }
        });
    }
}
