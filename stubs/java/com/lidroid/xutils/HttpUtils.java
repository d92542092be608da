// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// HttpUtils: sends HTTP requests through one Apache DefaultHttpClient per instance (so its
// CookieStore keeps the cookies of every response), either on a background thread with the
// outcome delivered to a RequestCallBack on the main looper, or synchronously; and downloads a
// URL to a file with progress.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int TIMEOUT_MILLIS = 15 * 1000;
    private static final long LOADING_INTERVAL_MILLIS = 200;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private final DefaultHttpClient httpClient;

    public HttpUtils() {
        // A pooling manager lets several requests of this instance run at the same time.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
    }

    /**
     * The DefaultHttpClient every request of this instance goes through.
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    // ///////////////// asynchronous ///////////////////

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /**
     * Sends the request on a background thread. On the main looper the callback gets onStart, then
     * onSuccess with the body as a UTF-8 String (ResponseInfo.result), or onFailure for a non-2xx
     * status or an I/O error.
     */
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                                   RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>(callBack);
        handler.notifyStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUriRequest request = HttpRequest.create(method, url, params);
                    handler.setRequest(request);
                    HttpResponse response = httpClient.execute(request);
                    byte[] body = readBody(response);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    if (isSuccess(statusCode)) {
                        @SuppressWarnings("unchecked")
                        T result = (T) new String(body, UTF_8);
                        handler.notifySuccess(new ResponseInfo<T>(result, statusCode));
                    } else {
                        handler.notifyFailure(new HttpException(statusCode, statusLine.getReasonPhrase()),
                                statusLine.getReasonPhrase());
                    }
                } catch (Exception e) {
                    if (!handler.isCancelled()) {
                        handler.notifyFailure(toHttpException(e), e.getMessage());
                    }
                }
            }
        });
        return handler;
    }

    // ///////////////// synchronous ///////////////////

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    /**
     * Sends the request on the calling thread and reads the whole body.
     *
     * @throws HttpException for a non-2xx status (getExceptionCode() is the status) or an I/O error
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpResponse response = httpClient.execute(HttpRequest.create(method, url, params));
            byte[] body = readBody(response);
            StatusLine statusLine = response.getStatusLine();
            if (!isSuccess(statusLine.getStatusCode())) {
                throw new HttpException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
            }
            return new ResponseStream(body);
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw toHttpException(e);
        }
    }

    // ///////////////// download ///////////////////

    /**
     * Streams the body of a GET of url into the file target on a background thread, reporting
     * onLoading(total, current, false) on the main looper as it goes (total is -1 when the length
     * is unknown), then onSuccess with the file.
     *
     * @param autoResume when target already holds part of the file, ask the server for the rest
     *                   (Range request) and append it
     * @param autoRename kept for the caller's signature; the app passes false and the file keeps
     *                   the target's name
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(callBack);
        handler.notifyStart();
        EXECUTOR.execute(new DownloadTask(handler, url, new File(target), autoResume));
        return handler;
    }

    private class DownloadTask implements Runnable {

        private final HttpHandler<File> handler;
        private final String url;
        private final File file;
        private final boolean autoResume;

        private int statusCode;

        DownloadTask(HttpHandler<File> handler, String url, File file, boolean autoResume) {
            this.handler = handler;
            this.url = url;
            this.file = file;
            this.autoResume = autoResume;
        }

        @Override
        public void run() {
            try {
                boolean complete = transfer();
                if (complete && !handler.isCancelled()) {
                    handler.notifySuccess(new ResponseInfo<File>(file, statusCode));
                }
            } catch (Exception e) {
                if (!handler.isCancelled()) {
                    handler.notifyFailure(toHttpException(e), e.getMessage());
                }
            }
        }

        /**
         * Writes the body into file; false when stopped by cancel().
         */
        private boolean transfer() throws IOException, HttpException {
            long existing = autoResume && file.isFile() ? file.length() : 0;
            HttpGet request = new HttpGet(url);
            if (existing > 0) {
                request.addHeader("Range", "bytes=" + existing + "-");
            }
            handler.setRequest(request);
            HttpResponse response = httpClient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            statusCode = statusLine.getStatusCode();
            HttpEntity entity = response.getEntity();

            if (statusCode == 416 && existing > 0) {
                // The requested range starts at the end: the file is already complete.
                EntityUtils.consume(entity);
                return true;
            }
            if (!isSuccess(statusCode)) {
                EntityUtils.consume(entity);
                throw new HttpException(statusCode, statusLine.getReasonPhrase());
            }

            boolean append = existing > 0 && statusCode == 206;
            long current = append ? existing : 0;
            long length = entity != null ? entity.getContentLength() : 0;
            long total = length >= 0 ? current + length : -1;

            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = entity != null ? entity.getContent() : null;
            OutputStream out = new FileOutputStream(file, append);
            try {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    long lastNotify = System.currentTimeMillis();
                    int read;
                    while (!handler.isCancelled() && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        long now = System.currentTimeMillis();
                        if (now - lastNotify >= LOADING_INTERVAL_MILLIS) {
                            lastNotify = now;
                            handler.notifyLoading(total, current, false);
                        }
                    }
                }
            } finally {
                out.close();
                if (handler.isCancelled()) {
                    // so closing the stream does not read the rest of the body
                    request.abort();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        // the request may have been aborted by cancel()
                    }
                }
            }
            if (handler.isCancelled()) {
                return false;
            }
            if (current > 0) {
                handler.notifyLoading(total, current, false);
            }
            return true;
        }
    }

    // ///////////////// helpers ///////////////////

    private static boolean isSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * The whole body (empty when there is none); reading it releases the connection.
     */
    private static byte[] readBody(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return new byte[0];
        }
        byte[] body = EntityUtils.toByteArray(entity);
        return body != null ? body : new byte[0];
    }

    private static HttpException toHttpException(Exception e) {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        return new HttpException(e.getMessage(), e);
    }
}
