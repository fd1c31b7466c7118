/*
 * HTTP gateway of the SDK. It reads the server address once when constructed. fetchJson builds
 * URLs under a base address with the app key, fetch runs them on a shared OkHttp client, and
 * results are parsed after being posted to the main thread. refreshHosts keeps the placement hosts
 * that requestPlacement then prefers, and statistic reports go with each hosts and placement
 * result.
 */
package com.galdenix.android.internal.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.statistic.StatisticReporter;
import com.mbs.base.data.SdkDataStore;
import com.mbs.base.util.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the SDK's server, whose address the host app gives in its manifest as the
 * application meta-data {@link #META_SERVER_URL}. Callbacks run on the main thread.
 */
public class DataManager {

    public static final String META_SERVER_URL = "com.galdenix.android.SERVER_URL";

    /**
     * One client is shared by every call and every instance, so re-initialising does not create a
     * new client.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static volatile DataManager instance;

    private final String appKey;

    private final String serverUrl;

    /**
     * OkHttp completes calls on its own threads; posting through this handler moves every callback
     * to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The placement hosts the server last gave; placements go to the first, else to the server.
     */
    private volatile List<String> hosts;

    private DataManager(Context context, String appKey) {
        this.appKey = appKey;
        this.serverUrl = readServerUrl(context);
        // kept for the web process and for an init without a key
        SdkDataStore.getInstance().setTdPid(appKey);
    }

    /**
     * Replaces any previous instance; getInstance is null until the first init.
     */
    public static void init(Context context, String appKey) {
        instance = new DataManager(context, appKey);
    }

    public static DataManager getInstance() {
        return instance;
    }

    private static String readServerUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // No meta-data, or no such key, gives null, which makes every fetch against the server
            // address fail with an IllegalStateException.
            return metaData == null ? null : metaData.getString(META_SERVER_URL);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The callback must not be null. It hears of success only after the new hosts are in place.
     */
    public void refreshHosts(final ActionCallback callback) {
        fetchJson(serverUrl, "hosts.json", HostsResponse.class, new DataActionCallback<HostsResponse>() {
            @Override
            public void onSucceed(HostsResponse response) {
                hosts = response.hosts;
                StatisticReporter.reportHost("0", null);
                callback.onSucceed();
            }

            @Override
            public void onFailed(Exception ex) {
                StatisticReporter.reportHost("-1", ex.getMessage());
                callback.onFailed(ex);
            }
        });
    }

    public void requestPlacement(CreativeRequest request, final DataActionCallback<PlacementResponse> callback) {
        final String pid = request.pid();
        // Read once so that the empty check and get(0) see the same list. With no hosts yet, or an
        // empty list, the request goes to the server address.
        List<String> placementHosts = hosts;
        String host = placementHosts == null || placementHosts.isEmpty() ? serverUrl : placementHosts.get(0);
        fetchJson(host, "placement/" + pid + ".json", PlacementResponse.class,
                new DataActionCallback<PlacementResponse>() {
                    @Override
                    public void onSucceed(PlacementResponse response) {
                        // The pid from the request is put on the response, and
                        // DefaultCreativeRenderer.render then takes it as the creative's pid.
                        response.pid = pid;
                        StatisticReporter.reportAdLoaded(pid, null);
                        callback.onSucceed(response);
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        // Wrapping keeps the code of an SDK error and gives 1000 to any other
                        // failure.
                        StatisticReporter.reportAdLoaded(pid, new GaldeNixException(ex));
                        callback.onFailed(ex);
                    }
                });
    }

    public void downloadStream(String url, final DataActionCallback<InputStream> callback) {
        fetch(url, new DataActionCallback<byte[]>() {
            @Override
            public void onSucceed(byte[] data) {
                // The whole body is already in memory, so the stream reads from that array.
                callback.onSucceed(new ByteArrayInputStream(data));
            }

            @Override
            public void onFailed(Exception ex) {
                callback.onFailed(ex);
            }
        });
    }

    /**
     * GETs path under base with the app key and parses the JSON body as type.
     */
    <T> void fetchJson(String base, String path, final Class<T> type, final DataActionCallback<T> callback) {
        // An empty or unparsable base fails through the callback, asynchronously, rather than
        // throwing.
        HttpUrl baseUrl = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        if (baseUrl == null) {
            postFailure(callback, new IllegalStateException("no valid server address in " + META_SERVER_URL));
            return;
        }
        // addPathSegments splits the path on slashes, so a base path of /api with
        // placement/home_banner.json gives /api/placement/home_banner.json?app_key= followed by
        // the key.
        HttpUrl url = baseUrl.newBuilder()
                .addPathSegments(path)
                .addQueryParameter("app_key", appKey)
                .build();
        fetch(url.toString(), new DataActionCallback<byte[]>() {
            @Override
            public void onSucceed(byte[] data) {
                T value;
                try {
                    // Parsing runs on the main thread, since fetch posts its result there. A
                    // parser exception becomes a failure instead of escaping the handler.
                    value = JsonUtils.fromJson(new String(data, StandardCharsets.UTF_8), type);
                } catch (RuntimeException e) {
                    callback.onFailed(e);
                    return;
                }
                // Callers therefore never receive a null value on success.
                if (value == null) {
                    callback.onFailed(new IOException("empty response"));
                } else {
                    callback.onSucceed(value);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                callback.onFailed(ex);
            }
        });
    }

    <T> void fetchJson(String path, Class<T> type, DataActionCallback<T> callback) {
        fetchJson(serverUrl, path, type, callback);
    }

    private void fetch(String url, final DataActionCallback<byte[]> callback) {
        Request request;
        try {
            // Request.Builder.url throws on an address it cannot parse, and downloadStream passes
            // its address through unchecked.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            postFailure(callback, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 2xx, such as 404, fails with its code and URL instead
                        // of handing on the error body.
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    // The body is read fully on the OkHttp thread before posting, since the
                    // response is closed in finally.
                    final byte[] data = response.body().bytes();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSucceed(data);
                        }
                    });
                } catch (IOException e) {
                    postFailure(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Every failure, even one found before any request is sent, is delivered by a later post to
     * the main thread, so a callback never runs inside the method that started the call.
     */
    private void postFailure(final DataActionCallback<?> callback, final Exception ex) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(ex);
            }
        });
    }

    /**
     * Parsed shape of hosts.json; only its hosts list is read.
     */
    static class HostsResponse {
        List<String> hosts;
    }
}
