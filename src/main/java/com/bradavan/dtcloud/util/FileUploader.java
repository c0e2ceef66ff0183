package com.bradavan.dtcloud.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * 文件上传（multipart/form-data），结果在主线程回调
 */
public class FileUploader {
    /**
     * Shared instance. setUploadListener() replaces the one listener for all later uploads.
     */
    private static final FileUploader instance = new FileUploader();
    private UploadListener listener;

    public static FileUploader getInstance() {
        return instance;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public void upload(final String filePath, final String fieldName, final String url, final Map<String, String> params) {
        // Captured at call time, so a later setUploadListener() does not redirect this upload's
        // callbacks.
        final UploadListener uploadListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String response = null;
                // A null path becomes "", which is not a file, so the result is code 2.
                File file = new File(filePath == null ? "" : filePath);
                if (!file.isFile()) {
                    // Codes: 1 success with body, 2 no such file, 3 any other failure including
                    // non-200 and null params, 4 socket timeout.
                    code = 2;
                } else {
                    try {
                        response = post(file, fieldName, url, params, uploadListener);
                        code = 1;
                    } catch (SocketTimeoutException e) {
                        code = 4;
                    } catch (Exception e) {
                        code = 3;
                    }
                }
                final int resultCode = code;
                final String responseBody = response;
                // The listener always runs on the main thread. response is null unless the code is
                // 1.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadListener != null) uploadListener.onComplete(resultCode, responseBody);
                    }
                });
            }
        }).start();
    }

    private static String post(File file, String fieldName, String url, Map<String, String> params, UploadListener uploadListener) throws Exception {
        // The boundary is unique per millisecond and must not appear in the field values or the
        // file.
        String boundary = "----dtcloud" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Form fields are written before the file part. A null params map fails here and
            // reports code 3.
            for (Map.Entry<String, String> e : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            // The whole file is read into memory. onFileSize fires before any file bytes are sent.
            byte[] data = Files.readAllBytes(file.toPath());
            if (uploadListener != null) uploadListener.onFileSize(data.length);
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            // Reported once, with the full size, after every byte is written.
            if (uploadListener != null) uploadListener.onUploadProgress(data.length);
            // Any status other than 200 is thrown and surfaces as code 3.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return body.toString("UTF-8");
        } finally {
            // Runs on both success and failure.
            conn.disconnect();
        }
    }

    public interface UploadListener {
        void onComplete(int responseCode, String response);

        void onUploadProgress(long uploadSize);

        void onFileSize(long fileSize);
    }
}
