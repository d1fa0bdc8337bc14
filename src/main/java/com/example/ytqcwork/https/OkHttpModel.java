/*
 * Process-wide holder of one OkHttpClient with connect, read and write timeouts of
 * YTConstants.LOAD_TIME seconds, obtained through init. postSync sends JSON and blocks for the
 * reply, so it must run off the main thread. download enqueues a request and streams the body to a
 * file, reporting progress, success or failure through OnDownloadListener. Those callbacks run on
 * OkHttp's threads. Other classes use the public okHttpClient field directly for their own
 * requests.
 */
package com.example.ytqcwork.https;

import androidx.annotation.NonNull;

import com.example.ytqcwork.app.YTConstants;
import com.example.ytqcwork.models.LogModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 全进程共用一个 OkHttpClient，超时时间为 YTConstants.LOAD_TIME 秒。
 */
public class OkHttpModel {
    private static final String TAG = "YT**OkHttpModel";
    /**
     * volatile makes the double-checked locking in init publish a fully built instance to other
     * threads.
     */
    private static volatile OkHttpModel instance = null;
    /**
     * Public so other classes can issue their own calls on the shared client and its connection
     * pool.
     */
    public OkHttpClient okHttpClient;

    private OkHttpModel() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(YTConstants.LOAD_TIME, TimeUnit.SECONDS)
                .readTimeout(YTConstants.LOAD_TIME, TimeUnit.SECONDS)
                .writeTimeout(YTConstants.LOAD_TIME, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The first caller creates the client; later calls return the same instance without locking.
     */
    public static OkHttpModel init() {
        if (instance == null) {
            synchronized (OkHttpModel.class) {
                if (instance == null) {
                    instance = new OkHttpModel();
                }
            }
        }
        return instance;
    }

    /**
     * 同步 POST JSON 文本（application/json;charset=UTF-8），返回应答内容。
     * @param url         地址
     * @param json        JSON 文本
     * @param checkStatus true：应答不是 2xx 时抛出异常；false：不论状态码都返回应答内容，由调用者判断
     * @return 应答内容
     */
    public String postSync(String url, String json, boolean checkStatus) throws IOException {
        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
        RequestBody requestBody = RequestBody.create(json, mediaType);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Closing the response in try-with-resources releases the connection even when the status
        // check throws.
        try (Response response = okHttpClient.newCall(request).execute()) {
            // When checkStatus is false, an error body such as a 500 page is returned as if it
            // were a normal reply.
            if (checkStatus && !response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        }
    }

    /**
     * 异步下载文件到 dir + fileName，下载中回报百分比进度，结束时回报成功或失败。
     * 回调在 OkHttp 的线程中执行。
     */
    public void download(final String url, final String dir, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the listener is called later from an OkHttp thread, so callers
        // must switch to the main thread before touching views.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Called for network-level failures such as timeouts; HTTP error statuses arrive
                // in onResponse and are turned into failures there.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                File file;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    File folder = new File(dir);
                    if (!folder.exists()) {
                        // The result of mkdirs is not checked; if the folder cannot be made,
                        // opening the output stream fails and is reported through
                        // onDownloadFailed.
                        folder.mkdirs();
                    }
                    file = new File(folder, fileName);
                    ResponseBody body = response.body();
                    // contentLength is -1 when the server sends no length; then total is not
                    // positive and no progress is reported, only the final result.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    try (InputStream is = body.byteStream();
                         FileOutputStream fos = new FileOutputStream(file)) {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // For example, 4096 of 8192 bytes gives 50; the long product
                                // avoids int overflow on large files.
                                int progress = (int) (sum * 100 / total);
                                // 百分比变化时才回报
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    listener.onDownloading(progress);
                                }
                            }
                        }
                        fos.flush();
                    }
                    LogModel.i(TAG, "download:" + file.getPath() + "," + sum);
                } catch (Exception e) {
                    LogModel.printLog(TAG, e);
                    listener.onDownloadFailed(e);
                    // Returns before the success callback, so each download reports exactly one of
                    // failure or success.
                    return;
                } finally {
                    // Closes the response whether the copy succeeded or threw.
                    response.close();
                }
                // Reached only after the copy finished without an exception and the response was
                // closed.
                listener.onDownloadSuccess(file);
            }
        });
    }

    /**
     * 下载回调
     */
    public interface OnDownloadListener {
        /**
         * 下载完成，file 为保存的文件
         */
        void onDownloadSuccess(File file);

        /**
         * 下载进度（0-100）
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}
