/*
 * Sends all of the app's HTTP requests through one shared OkHttpClient and reports the outcome to
 * a NetCallBack. Each request method passes its URL through url(), builds a GET, POST, PUT or
 * DELETE with a JSON, plain-text or empty body, and hands it to enqueue. enqueue calls back on
 * OkHttp's thread. All calls share the static cookie list, so a cookie saved from one response is
 * sent on later requests. The class also has helpers to check data, download images and encode or
 * decode bitmaps.
 */
package com.example.aipay.utlis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    public static final int NET_SUCCESS = 101;
    public static final int NET_ERROR = 102;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Cookies are keyed by name only, with no check of domain, path or expiry. loadForRequest
     * returns all of them for any URL. The list has its own lock because OkHttp calls the jar from
     * its worker threads.
     */
    private static final List<Cookie> cookies = new ArrayList<>();
    // One client for every call; its jar keeps the session cookie in memory, the backend being one server.
    private static final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            synchronized (cookies) {
                for (Cookie cookie : list) {
                    // Removing first keeps one entry per name: saving SESSION=a and then SESSION=b
                    // leaves only b.
                    for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                        if (it.next().name().equals(cookie.name())) it.remove();
                    }
                    cookies.add(cookie);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            synchronized (cookies) {
                // A copy is returned so OkHttp can iterate it while another thread saves cookies.
                return new ArrayList<>(cookies);
            }
        }
    }).build();

    /** With the system property aipay.server set, replaces the URL's scheme://host[:port] by it, keeping path and query. */
    public static String url(String url) {
        String server = System.getProperty("aipay.server");
        int start = url.indexOf("://");
        if (TextUtils.isEmpty(server) || start < 0) return url;
        int path = url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static void onAsyncGET(String url, NetCallBack callBack) {
        enqueue(new Request.Builder().url(url(url)).build(), callBack);
    }

    public static void onCookieGET(String url, NetCallBack callBack) {
        // This is the same as onAsyncGET, since every request already uses the shared cookie jar.
        onAsyncGET(url, callBack);
    }

    public static void onAsyncPost(String url, Map<String, ?> map, NetCallBack callBack) {
        enqueue(new Request.Builder().url(url(url)).post(json(map)).build(), callBack);
    }

    public static void onCookiePOST(String url, Map<String, ?> map, NetCallBack callBack) {
        // This is the same as onAsyncPost, for the same reason.
        onAsyncPost(url, map, callBack);
    }

    public static void onAsyncPostCert(String url, String data, NetCallBack callBack) {
        // data is sent as is, as a text/plain UTF-8 body.
        enqueue(new Request.Builder().url(url(url)).post(RequestBody.create(TEXT, data)).build(), callBack);
    }

    public static void onAsyncPut(String url, NetCallBack callBack) {
        // OkHttp requires a body for PUT, so an empty body with no media type is sent.
        enqueue(new Request.Builder().url(url(url)).put(RequestBody.create(null, new byte[0])).build(), callBack);
    }

    public static void onAsyncDataPut(String url, Map<String, ?> map, NetCallBack callBack) {
        enqueue(new Request.Builder().url(url(url)).put(json(map)).build(), callBack);
    }

    public static void onAsyncDelete(String url, NetCallBack callBack) {
        enqueue(new Request.Builder().url(url(url)).delete().build(), callBack);
    }

    // Arrays in the map (String[], int[]) become JSON arrays.
    private static RequestBody json(Map<String, ?> map) {
        // A null map sends "{}".
        return RequestBody.create(JSON, map == null ? "{}" : new JSONObject(map).toString());
    }

    private static void enqueue(Request request, final NetCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e.toString() gives the exception class name followed by its message.
                callBack.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx statuses such as 500 still reach onSucceed, because OkHttp reports
                    // only I/O problems as failures. Any exception thrown inside onSucceed goes to
                    // onFailure, so a callback can get onFailure after it has partly handled a
                    // response.
                    callBack.onSucceed(response);
                } catch (Exception e) {
                    callBack.onFailure(e.toString());
                }
            }
        });
    }

    /** True when data holds something: not empty, not "null", not an empty array. */
    public static boolean hasData(String data) {
        // null, "", "null" and "[]" give false. "{}" and " []" give true.
        return !TextUtils.isEmpty(data) && !data.equals("null") && !data.equals("[]");
    }

    /** Blocking download; call off the main thread. Null when it fails. */
    public static Bitmap setImageUrl(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url(url)).build()).execute()) {
            // Try-with-resources closes the response. decodeStream returns null for a body that is
            // not an image.
            return BitmapFactory.decodeStream(response.body().byteStream());
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JPEG quality is 40 of 100. NO_WRAP keeps the Base64 text on one line with no newline
        // characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, os);
        return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);
    }

    /** Extension of the path without the dot, e.g. "png". */
    public static String getFileType(String path) {
        // A path with no dot returns the whole path, because lastIndexOf gives -1 and -1 + 1 = 0.
        // "a.b/c" gives "b/c".
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public static Bitmap rgb565Bitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. The result is null when the
        // file cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }
}
