/*
 * Turns an HttpRequest into an OkHttp call, runs it synchronously on the calling thread, and
 * reports the outcome through the Listener. run may gzip the body and copies the headers. It then
 * builds a fresh client with the two shared interceptors and takes the retrying or the plain path,
 * depending on whether the request has retry intervals. On the retrying path, the first
 * IOException hands control to a RetryCallback, which runs clones of the call after each interval
 * in turn. The RetryListenerRef returned by getRetryHandle lets outside code fire a waiting retry
 * early.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.request.network;

import android.os.Build;

import com.mi.encrypt.okhttp.EncryptInterceptor;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.TLSSocketFactory;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.ExecutorType;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.ExecutorUtils;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.GzipUtils;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.IOUtils;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.MLog;
import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.ErrorBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRequest extends RequestTask {

    private static final String TAG = "HTTP";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    /**
     * Marker header written by GzipInterceptor and read by handleResponse to decide whether the
     * body bytes must be decompressed.
     */
    private static final String CUSTOM_CONTENT_ENCODING = "Custom-Content-Encoding";
    private static final String CONTENT_ENCODING_GZIP = "gzip";
    private static final String CONTENT_ENCODING_IDENTITY = "identity";

    /**
     * Built once and passed to the builder of every client that buildClient creates, together with
     * GZIP_INTERCEPTOR.
     */
    private static final Interceptor DEFAULT_CLIENT = new EncryptInterceptor.Builder().setEnabled(true).build();
    private static final Interceptor GZIP_INTERCEPTOR = new GzipInterceptor();

    private final Listener listener;
    /**
     * Non-null only when the request has retry intervals; it stays empty until the first attempt
     * fails and executeWithRetry links it to a RetryCallback.
     */
    private final RetryListenerRef retryListenerRef;

    /**
     * request may be null here; run then reports error 530 instead of sending anything.
     */
    OkHttpRequest(HttpRequest request, Listener listener) {
        super(request);
        this.listener = listener;
        if (request != null && request.getRetryIntervals() != null) {
            this.retryListenerRef = new RetryListenerRef();
        } else {
            this.retryListenerRef = null;
        }
    }

    @Override
    public void run() {
        if (request == null) {
            if (listener != null) {
                listener.onError(ErrorBuilder.build(530));
            }
            return;
        }
        HttpBody body = request.getBody();
        // The body is written into memory, gzipped and wrapped in a ByteArrayBody, so the
        // instanceof check below still turns it into an OkHttp body.
        if (request.isGzipEnabled() && body != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                body.writeTo(baos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] postData = GzipUtils.compress(baos.toByteArray());
            ByteArrayBody newBody = new ByteArrayBody(postData);
            // The rebuilt request replaces the field, so every later step, including the retry
            // intervals and timeouts, reads from the compressed copy.
            request = request.newBuilder().body(newBody).build();
            request.getHeaders().set("Accept-Encoding", "gzip");
        }
        if (request.isXFlagEnabled()) {
            request.getHeaders().add("X-MI-XFLAG", String.valueOf(1));
        }
        HttpBody requestBody = request.getBody();
        RequestBody okhttpRequestBody = null;
        // Only a ByteArrayBody is converted; any other HttpBody leaves okhttpRequestBody null and
        // the call is built without a body.
        if (requestBody instanceof ByteArrayBody) {
            ByteArrayBody requestBodyWrapper = (ByteArrayBody) requestBody;
            okhttpRequestBody = RequestBody.create(MediaType.d(requestBody.getContentType()), requestBodyWrapper.getBytes());
        }
        Request.Builder requestBuilder = new Request.Builder()
                .method(request.getMethod().toString(), okhttpRequestBody)
                .headers(toOkHttpHeaders(request.getHeaders()))
                .j(request.getUrl());
        // A new client is built for each run so this request's timeouts apply; null means a needed
        // class could not be loaded and is reported as 511.
        OkHttpClient client = buildClient();
        if (client == null) {
            if (listener != null) {
                listener.onError(ErrorBuilder.build(511, "OkHttp client unavailable"));
            }
            return;
        }
        // Even an empty interval array takes the retry path, but there its first failure goes
        // straight to onError because retryCount 0 is not below length 0.
        int[] retryTimes = request.getRetryIntervals();
        if (retryTimes != null) {
            executeWithRetry(client, requestBuilder.build(), retryTimes);
        } else {
            executeWithoutRetry(client, requestBuilder.build());
        }
    }

    /**
     * The first attempt runs here; a success goes straight to handleResponse without touching the
     * callback's responded flag. An IOException from execute, or from reading the body inside
     * handleResponse, creates the RetryCallback and feeds it the failure. The callback then either
     * schedules a retry or reports error 511.
     */
    private void executeWithRetry(OkHttpClient client, Request request, int[] retryTimes) {
        if (client == null || request == null) {
            return;
        }
        Call call = client.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            handleResponse(response, listener);
        } catch (IOException e) {
            RetryCallback callback = new RetryCallback(retryTimes, call, listener);
            if (retryListenerRef != null) {
                // Only a weak link is kept; the scheduled runnable and RetryTask hold the callback
                // strongly. Once nothing is pending it can be collected, and onRetry on the handle
                // then does nothing.
                retryListenerRef.callback = new WeakReference<>(callback);
            }
            callback.onFailure(call, e);
        } finally {
            // response is null when execute threw; otherwise its body has already been read into
            // memory by handleResponse.
            IOUtils.closeQuietly(response);
        }
    }

    private void executeWithoutRetry(OkHttpClient client, Request request) {
        if (client == null || request == null) {
            return;
        }
        Response response = null;
        try {
            response = client.newCall(request).execute();
            handleResponse(response, listener);
        } catch (IOException e) {
            // No retry on this path: one failure is logged and reported as 511 with the exception
            // message.
            MLog.e(TAG, "request failed " + (e.getMessage() != null ? e.getMessage() : "unknown error"));
            if (listener != null) {
                listener.onError(ErrorBuilder.build(511, e.getMessage()));
            }
        } finally {
            IOUtils.closeQuietly(response);
        }
    }

    private OkHttpClient buildClient() {
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // A timeout of zero or less is skipped and the builder's default stays in place.
            if (request.getConnectTimeout() > 0) {
                clientBuilder.e(request.getConnectTimeout(), TimeUnit.MILLISECONDS);
            }
            if (request.getReadTimeout() > 0) {
                clientBuilder.i(request.getReadTimeout(), TimeUnit.MILLISECONDS);
            }
            enableTls12(clientBuilder);
            clientBuilder.b(DEFAULT_CLIENT);
            clientBuilder.b(GZIP_INTERCEPTOR);
            return clientBuilder.build();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void handleResponse(Response response, Listener listener) throws IOException {
        // With no listener the body is never read, and the caller closes the response unread.
        if (listener == null) {
            return;
        }
        HttpResponseBody body = null;
        Headers headers = response.t();
        String mime = headers.get(CONTENT_TYPE);
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            // The whole body is read into memory so the stream handed to the listener does not
            // depend on the response, which callers close right after this returns.
            byte[] bytes = responseBody.bytes();
            String contentEncoding = headers.get(CUSTOM_CONTENT_ENCODING);
            // Example: a server sends Content-Encoding gzip; GzipInterceptor adds the custom
            // marker, so the still-compressed bytes are inflated here. Bodies without the marker
            // are passed on as they arrived.
            if (CONTENT_ENCODING_GZIP.equalsIgnoreCase(contentEncoding)) {
                bytes = GzipUtils.decompress(bytes);
            }
            InputStream bodyStream = new BufferedInputStream(new ByteArrayInputStream(bytes));
            body = new HttpResponseBody(mime, bodyStream);
        }
        listener.onSuccess(HttpResponse.newBuilder().code(response.p()).headers(toRequestHeaders(response.t())).body(body).build());
    }

    /**
     * Every value of a header name is kept as a list; entries whose name is null are dropped.
     */
    private static HttpHeaders toRequestHeaders(Headers headers) {
        HttpHeaders result = new HttpHeaders();
        if (headers != null) {
            Map<String, List<String>> map = headers.toMultimap();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                if (key != null) {
                    result.put(key, values);
                }
            }
        }
        return result;
    }

    private Headers toOkHttpHeaders(HttpHeaders headers) {
        if (headers == null) {
            return Headers.h();
        }
        Headers.Builder builder = new Headers.Builder();
        Set<Map.Entry<String, List<String>>> entrySet = headers.entries();
        // Each value of a multi-valued name is handed to the builder in order; entries whose name
        // or value list is null are skipped.
        for (Map.Entry<String, List<String>> entry : entrySet) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            if (key != null && values != null) {
                for (String value : values) {
                    builder.a(key, value);
                }
            }
        }
        return builder.build();
    }

    @Override
    RetryHandle getRetryHandle() {
        return retryListenerRef;
    }

    /**
     * Holds the retry state of one request: the intervals in seconds, the index of the next one,
     * and a flag so this callback reports at most one outcome.
     */
    static class RetryCallback implements Callback, RetryTrigger {

        private final Listener listener;
        private final Call call;
        private final int[] retryTimes;

        /**
         * Index of the next interval to use; it doubles as the attempt number passed to
         * shouldRetry and RetryTask.
         */
        private int retryCount = 0;
        /**
         * Set by the first onResponse or the final onError, so later results from overlapping
         * attempts are dropped.
         */
        private final AtomicBoolean responded = new AtomicBoolean(false);
        private volatile boolean retryPending = false;
        private RetryTask retryTask;

        RetryCallback(int[] retryTimes, Call call, Listener listener) {
            this.listener = listener;
            this.call = call;
            this.retryTimes = retryTimes;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            MLog.e(TAG, "request failed "
                    + (e != null && e.getMessage() != null ? e.getMessage() : "unknown error"));
            // Example with intervals {2, 5}: the first failure waits 2 s and sets the count to 1,
            // and the second waits 5 s and sets it to 2. The third finds 2 not below 2 and reports
            // 511.
            if (retryTimes != null && retryCount < retryTimes.length) {
                if (shouldRetry(retryCount, e)) {
                    long delaySec = 0;
                    // Failures can arrive from the scheduler thread and the work executor, so the
                    // bounds check and increment are redone under the lock.
                    synchronized (this) {
                        if (retryCount < retryTimes.length) {
                            delaySec = retryTimes[retryCount];
                            retryCount++;
                        }
                    }
                    // A zero or negative interval ends retrying at once with an error, even though
                    // its slot has been used up.
                    if (delaySec > 0 && call != null) {
                        MLog.v(TAG, "failure retry, times " + retryCount);
                        // The task receives the original call and clones it, because an OkHttp
                        // Call can be executed only once.
                        final RetryTask task = new RetryTask(this.call, retryCount, listener, this);
                        retryTask = task;
                        // Marks a delayed retry so onRetry can run it at once. The scheduled
                        // runnable clears the mark before starting, so a later onRetry does
                        // nothing. It runs its own task, which onRetry may have cancelled.
                        retryPending = true;
                        // The delay is given in seconds
                        ExecutorUtils.schedule(new Runnable() {
                            @Override
                            public void run() {
                                retryPending = false;
                                task.run();
                            }
                        }, delaySec, TimeUnit.SECONDS);
                        return;
                    }
                }
            }
            // The error is reported only if no response or error has been delivered by this
            // callback before.
            if (responded.compareAndSet(false, true)) {
                if (listener != null) {
                    listener.onError(ErrorBuilder.build(511, e.getMessage()));
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A second outcome is ignored. An IOException thrown while handleResponse reads the
            // body reaches RetryTask, which passes it to onFailure.
            if (!responded.compareAndSet(false, true)) {
                return;
            }
            handleResponse(response, listener);
        }

        /**
         * Without a RetryListener every failure within the intervals is retried; with one, the
         * listener decides from the attempt count and the exception.
         */
        boolean shouldRetry(int count, IOException ioException) {
            if (listener instanceof RetryListener) {
                return ((RetryListener) listener).shouldRetry(count, ioException);
            }
            return true;
        }

        /**
         * Runs a pending retry right away instead of waiting for its delay.
         */
        @Override
        public void onRetry() {
            // A retry is waiting only between onFailure scheduling it and its runnable starting,
            // which clears the flag.
            if (!retryPending) {
                return;
            }
            retryPending = false;
            if (retryTask != null) {
                // Cancelling makes the delayed runnable return without running, so the same
                // attempt is not sent twice.
                retryTask.cancelled = true;
                retryTask = null;
            }
            MLog.v(TAG, "load retry, times " + retryCount);
            // The new task takes the current count and the count then moves on. With intervals {2,
            // 5}, an early retry after the first failure leaves the count at 2, so the next
            // failure reports an error with no 5 s wait.
            RetryTask task = new RetryTask(call, retryCount, listener, this);
            ExecutorUtils.execute(ExecutorType.WorkExecutor, task);
            retryCount++;
        }
    }

    /**
     * Runs one retry attempt on a clone of the call and hands the result back to the callback,
     * which may schedule the next attempt.
     */
    private static class RetryTask implements Runnable {

        private final Call call;
        private final int retryCount;
        private final Listener listener;
        private final Callback callback;
        /**
         * Volatile because onRetry sets it on one thread while the scheduled runnable reads it on
         * another.
         */
        private volatile boolean cancelled = false;

        protected RetryTask(Call call, int retry, Listener listener, Callback callback) {
            this.call = call;
            this.listener = listener;
            this.callback = callback;
            this.retryCount = retry;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            MLog.v(TAG, "retry start, times " + retryCount);
            try {
                Call retry = call.clone();
                Response response = null;
                try {
                    response = retry.execute();
                    callback.onResponse(retry, response);
                } catch (IOException ex) {
                    callback.onFailure(retry, ex);
                } finally {
                    IOUtils.closeQuietly(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(ErrorBuilder.build(511, e.getMessage()));
                }
            }
        }
    }

    /**
     * Handed out before any failure; executeWithRetry fills in callback only after the first
     * attempt fails, so onRetry before then does nothing.
     */
    static class RetryListenerRef implements RetryTrigger {

        private WeakReference<RetryCallback> callback;

        @Override
        public void onRetry() {
            if (callback == null) {
                return;
            }
            RetryCallback retryCallback = callback.get();
            if (retryCallback != null) {
                retryCallback.onRetry();
            }
        }
    }

    private static void enableTls12(OkHttpClient.Builder clientBuilder) {
        // Runs only below API level 22; on newer devices the client keeps its default TLS setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            TLSSocketFactory tlsSocketFactory = TLSSocketFactory.create();
            if (tlsSocketFactory == null) {
                return;
            }
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                if (trustManagers != null) {
                    for (TrustManager trustManager : trustManagers) {
                        // The socket factory is set once per X509TrustManager found, so the last
                        // one in the array is the one kept.
                        if (trustManager instanceof X509TrustManager) {
                            clientBuilder.sslSocketFactory(tlsSocketFactory, (X509TrustManager) trustManager);
                        }
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                MLog.e(TAG, "Failed to enable TLS 1.2", e);
            } catch (KeyStoreException e) {
                MLog.e(TAG, "Failed to enable TLS 1.2", e);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Passes gzip bodies through untouched and marks them for decompression in handleResponse.
     */
    private static class GzipInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            // Only a response that has a body and a Content-Encoding of gzip, in any letter case,
            // is rebuilt. Its body bytes stay compressed until handleResponse sees the custom
            // marker.
            if (responseBody != null && CONTENT_ENCODING_GZIP.equalsIgnoreCase(
                    response.header(CONTENT_ENCODING))) {
                response = response.newBuilder().q(CONTENT_ENCODING).a(CONTENT_ENCODING, CONTENT_ENCODING_IDENTITY).
                        a(CUSTOM_CONTENT_ENCODING, CONTENT_ENCODING_GZIP).build();
            }
            return response;
        }
    }
}
