/*
 * Runs the SDK's HTTP requests on a priority-ordered thread pool that shares one Apache
 * HttpClient. submit and send wrap a RequestTask in a PriorityFutureTask and hand it to the
 * executor; waiting tasks are taken in Priority order. On a pool thread, RequestTask turns the
 * NetRequest into a POST or GET and copies its params into headers. It then executes the request,
 * reads and, where needed, gunzips a 200 body, and builds the NetResponse. The outcome goes either
 * to a ResponseCallback or into the returned Future.
 */
package cn.alletia.nga.common.net;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.net.ssl.PinnedSocketFactory;
import cn.alletia.nga.common.net.dto.NetRequest;
import cn.alletia.nga.common.net.dto.NetResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class NetworkClientImpl implements NetworkClient {

    static {
        // Builds one client for the whole process: 30-second limits on waiting for a pooled
        // connection, on connecting and on reading, and at most 3 connections per route and 10 in
        // all.
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, 30000L);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(3));
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // applyHeaders sets the same User-Agent again on every request.
        HttpProtocolParams.setUserAgent(httpParams, "SiriusNetClient-[" + System.getProperty("http.agent") + "]");

        // 创建 SchemeRegistry 管理所有抽象的协议类型。
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            // https uses a socket factory built from one pin string; if construction throws, the
            // error is only logged and https stays unregistered, so https requests then fail
            // inside RequestTask.execute.
            schemeRegistry.register(new Scheme("https", new PinnedSocketFactory(new String[]{"5bb57c6eba668a35e6d0a5dcf427a7b195e8e6f3"}, 0L), 443));
        } catch (Exception e) {
            SdkUtils.logError("https config error", e.getMessage());
        }

        // The thread-safe manager lets every pool thread share this one client.
        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
    }


    private NetworkClientImpl() {
        // The queue is unbounded (15 is only its starting capacity), so it never reports full and
        // the executor stays at its 5 core threads.
        queue = new PriorityBlockingQueue<Runnable>(15);
        executor = new ThreadPoolExecutor(5, 10, 180, TimeUnit.SECONDS, queue);
    }

    /**
     * Built eagerly once; the static block above has already created httpClient.
     */
    private static final NetworkClient INSTANCE = new NetworkClientImpl();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    private static final HttpClient httpClient;


    private PriorityBlockingQueue<Runnable> queue;
    // 线程池
    private final ExecutorService executor;


    @Override
    public Future<NetResponse> submit(NetRequest request, Priority priority) {
        // Priority order applies only to tasks waiting in the queue, that is, while all core
        // threads are busy.
        PriorityFutureTask<NetResponse> task = new PriorityFutureTask<NetResponse>(new RequestTask(request), priority);
        executor.execute(task);
        // The task itself is the Future; with no callback, a failure surfaces as an
        // ExecutionException from get.
        return task;
    }

    @Override
    public void send(NetRequest request, ResponseCallback responseCallback) {
        // Callback requests always run at Mid; the Future is dropped, so results and errors reach
        // only the callback.
        PriorityFutureTask<NetResponse> task = new PriorityFutureTask<NetResponse>(new RequestTask(request, responseCallback), Priority.Mid);
        executor.execute(task);
    }

    /**
     * Carries a Priority so the PriorityBlockingQueue can order queued tasks.
     */
    final static class PriorityFutureTask<T> extends FutureTask<T> implements Comparable {

        private final Priority priority;

        public PriorityFutureTask(Callable<T> callable, Priority priority) {
            super(callable);
            this.priority = priority;
        }

        @Override
        public int compareTo(Object o) {
            PriorityFutureTask<T> other = (PriorityFutureTask<T>) o;
            // Ascending by value: High(1) against Low(3) gives -2, so High leaves the queue first;
            // equal priorities give 0 and have no set order.
            return other == null ? 1 : this.priority.getValue() - other.priority.getValue();
        }
    }

    /**
     * Performs one blocking HTTP exchange on a pool thread.
     */
    final static class RequestTask implements Callable {

        private NetRequest request;
        private ResponseCallback callback;

        public RequestTask(NetRequest request, ResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        public RequestTask(NetRequest request) {
            this(request, null);
        }

        /**
         * Builds a POST for TYPE_JSON or a GET for TYPE_PLAIN, runs it on the shared client, reads
         * the body and lets the request build its own response type with the status code.
         */
        private NetResponse execute() throws Exception {
            HttpUriRequest httpRequest = null;
            NetResponse response = null;

            try {
                if (request != null) {
                    switch (request.getMethod()) {
                        case NetRequest.PayloadType.TYPE_JSON:
                            HttpPost httpPost = new HttpPost(request.buildUrl());
                            httpRequest = httpPost;
                            applyHeaders(httpPost);

                            byte[] body = request.getBody();
                            // A missing or empty body sends a POST with no entity.
                            if (body != null && body.length > 0) {

                                httpPost.setEntity(new ByteArrayEntity(body));
                            }
                            break;
                        case NetRequest.PayloadType.TYPE_PLAIN:
                            HttpGet httpGet = new HttpGet(request.buildUrl());
                            httpRequest = httpGet;
                            applyHeaders(httpGet);


                            break;
                    }
                }

                HttpResponse httpResponse = httpClient.execute(httpRequest);

                byte[] body = readBody(httpResponse);

                if (request != null) {

                    // A non-200 status still creates a response, with the null body from readBody.
                    response = request.createResponse(httpRequest, body, httpResponse.getStatusLine().getStatusCode());

                }

                if (callback != null) {
                    // The callback runs on the pool thread, not the main thread.
                    callback.onResponse(response);
                }
            } catch (Exception e) {
                SdkUtils.logError("NetworkClientException", e.getMessage());
                // With a callback, the error is delivered and null is returned; without one it is
                // rethrown, so Future.get throws ExecutionException.
                if (callback != null) {
                    callback.onError(e);
                } else {
                    throw e;
                }
            } finally {

                // cancel runs on any created response after the callback has seen it and before it
                // is returned.
                if (response != null) {
                    response.cancel();
                }
            }

            return response;
        }

        /**
         * Returns null for any status but 200, closing the content stream so the pooled connection
         * is released.
         */
        private byte[] readBody(HttpResponse response) throws IOException {
            byte[] bytes = null;
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                response.getEntity().getContent().close();
            } else {
                InputStream in = response.getEntity().getContent();
                Header contentEncoding = response.getEntity().getContentEncoding();

                // Decompresses only when the server reports gzip, which applyHeaders requests with
                // Accept-Encoding.
                if (contentEncoding != null && contentEncoding.getValue().contains("gzip")) {
                    in = new GZIPInputStream(in);
                }

                ByteArrayOutputStream bout = new ByteArrayOutputStream();


                byte[] buff = new byte[1024];

                int read;
                // With a non-empty buffer, read returns at least one byte until it signals end of
                // stream with -1.
                while ((read = in.read(buff)) > 0) {
                    bout.write(buff, 0, read);
                }
                in.close();

                bytes = bout.toByteArray();
            }

            return bytes;
        }

        @Override
        public Object call() throws Exception {
            return execute();
        }

        /**
         * 设置http头的属性
         */
        private void applyHeaders(HttpRequestBase httpRequest) {

            // Every entry of the request's params becomes an HTTP header, not a query or body
            // field.
            Map<String, String> params = this.request.getParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpRequest.setHeader(entry.getKey(), entry.getValue());
            }
            // Set after the params, so it replaces any User-Agent a caller supplied.
            httpRequest.setHeader("User-Agent", "SiriusNetClient-[" + System.getProperty("http.agent") + "]");
            httpRequest.addHeader("Accept-Encoding", "gzip");
            {
                HttpParams httpParams = httpRequest.getParams();
                httpParams = httpParams != null ? httpParams : new BasicHttpParams();

                // A positive per-request timeout overrides the client's 30-second connect and read
                // limits; 0 or less keeps them.
                if (this.request.getTimeoutMillis() > 0) {
                    HttpConnectionParams.setConnectionTimeout(httpParams, this.request.getTimeoutMillis());
                    HttpConnectionParams.setSoTimeout(httpParams, this.request.getTimeoutMillis());
                }
                httpRequest.setParams(httpParams);
            }
        }
    }
}
