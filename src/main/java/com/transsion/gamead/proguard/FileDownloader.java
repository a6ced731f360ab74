/*
 * Lazily created singleton that downloads a URL with one shared OkHttpClient and writes the body
 * into a subdirectory of the app's files directory. The request is queued asynchronously. The
 * response handler prepares the directory, streams the body to disk in 2 KB chunks and passes
 * either the saved File or a failure message to the DownloadCallback.
 */
package com.transsion.gamead.proguard;

import com.transsion.core.CoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private final OkHttpClient client;
    private static FileDownloader instance;

    private FileDownloader() {
        client = new OkHttpClient();
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Downloads asynchronously into filesDir/directory, naming the file after the last URL
     * segment. The callback hears the outcome on OkHttp's thread.
     */
    public void download(final String url, final String directory, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failures, such as no network or a timeout, arrive here with the
                // exception's message, which may be null.
                callback.onFailure(call.request().url().toString(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                // 储存下载文件的目录
                File filesDir = CoreUtil.getContext().getFilesDir();
                // directory is resolved relative to the app's files directory, so "ads" gives
                // filesDir/ads.
                File dirFile = new File(filesDir, directory);
                // 确保目标目录存在，如果不存在则创建它
                if (!dirFile.mkdirs()) {
                    dirFile.createNewFile();
                }
                final String savePath = dirFile.getAbsolutePath();

                File file = null;
                try {
                    // An error status carries no file: it is a failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        callback.onFailure(call.request().url().toString(), "HTTP " + response.code());
                        return;
                    }
                    is = response.body().byteStream();
                    // The name is everything after the last '/', so a query string stays in it:
                    // ".../img/a.png?x=1" gives "a.png?x=1".
                    String fileName = getFileNameFromUrl(url);
                    file = new File(savePath, fileName);
                    // FileOutputStream truncates any existing file of the same name, so a repeated
                    // download replaces the earlier copy.
                    fos = new FileOutputStream(file);

                    // read returns -1 at the end of the stream. Each pass writes only the len
                    // bytes just read, so a short final chunk is not padded with stale buffer
                    // bytes.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }

                    fos.flush();

                    // 下载完成
                    callback.onSuccess(call.request().url().toString(), file);
                } catch (Exception e) {
                    // Any exception while reading or writing ends up as onFailure, and a partly
                    // written file is left on disk.
                    callback.onFailure(call.request().url().toString(), e.getMessage());
                } finally {
                    // 关闭流
                    if (is != null) {
                        // Each stream is closed in its own try, so a failure closing one still
                        // lets the other close.
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    public interface DownloadCallback {
        void onSuccess(String uri, File file);

        void onFailure(String uri, String message);
    }

    /**
     * With no '/' in the URL, lastIndexOf gives -1 and the whole string is returned; a URL that
     * ends in '/' gives an empty name.
     */
    private String getFileNameFromUrl(String url) {
        // 从URL的最后一个斜杠（/）位置开始截取字符串
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
