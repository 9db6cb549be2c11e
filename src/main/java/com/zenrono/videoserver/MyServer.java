/*
 * Runs an HTTP server on a loopback port that streams a single local file, optionally decrypted
 * through a Cipher, and handles one connection at a time. getURL records the path to serve and
 * returns its URL. start launches ServerRunnable, which first decides from signed manifest
 * meta-data whether playback is allowed and then accepts sockets, passing each request through
 * HttpService to RequestHandler. RequestHandler parses the Range start offset, points the shared
 * DataSource at the requested path and answers with the file body or an error status. stop ends
 * serving by clearing the running flag, shutting the open connection and closing the listening
 * socket.
 */
package com.zenrono.videoserver;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.RequestLine;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.util.EntityUtils;

public class MyServer {

    private final ServerSocket serverSocket;
    private Thread serverThread;
    private final HttpService httpService;
    /**
     * The connection currently being served. The server thread writes it, and stop reads it so it
     * can shut the connection and unblock a pending read.
     */
    private DefaultHttpServerConnection connection;
    private final HttpParams params;
    /**
     * Cleared by stop and set by ServerRunnable.run. Both the accept loop and the per-connection
     * request loop check it.
     */
    private boolean running;
    /**
     * One instance is shared by every request, and RequestHandler resets its source on each one.
     * This works because only one connection is handled at a time.
     */
    private DataSource dataSource;
    /**
     * The last path handed out by getURL; a request for any other decoded path gets 404. It is
     * volatile because getURL runs on the caller's thread while the server thread reads it.
     */
    private volatile String servedPath;

    public MyServer() throws IOException {
        dataSource = new FileDataSource();

        // Port 0 lets the system pick a free port, which getURL reads back. Binding to the
        // loopback address makes the server reachable only from this device.
        serverSocket = new ServerSocket(0, 1, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));

        params = new BasicHttpParams();

        BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
        // ResponseContent adds Content-Length or chunked Transfer-Encoding based on the entity
        // that RequestHandler sets.
        httpProcessor.addResponseInterceptor(new ResponseContent());

        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        // The wildcard pattern routes every request URI to the same handler, which does its own
        // path check.
        registry.register("*", new RequestHandler());

        httpService = new HttpService(
                httpProcessor,
                new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory());

        httpService.setHandlerResolver(registry);
        httpService.setParams(params);
    }

    /**
     * The server serves only the file whose URL it gave out last.
     */
    public String getURL(String path) {
        // The path is stored before the URL is built, so the server switches to this path even if
        // building the URI fails. The URI constructor percent-encodes the path, for example
        // /sdcard/my video.mp4 becomes /sdcard/my%20video.mp4, and RequestHandler decodes it back
        // before comparing.
        servedPath = path;
        String url = null;

        try {
            // Because a host is given, the path must be empty or start with a slash. A relative
            // path raises URISyntaxException, and the method then returns null.
            url = serverSocket == null ? null
                    : new URI("http", null,
                    serverSocket.getInetAddress().getHostAddress(),
                    serverSocket.getLocalPort(), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
        }

        return url;
    }

    public void setDataSource(DataSource dataSource) {
        // A null argument is ignored, so the default FileDataSource stays in place.
        if (dataSource != null) {
            this.dataSource = dataSource;
        }
    }

    public void setCipher(Cipher cipher) {
        // The cipher goes only to the current data source. Call setDataSource first, because a
        // source set afterwards does not receive this cipher.
        dataSource.setCipher(cipher);
    }

    public void start() {
        // Each call makes a new thread, but the listening socket is not recreated.
        serverThread = new Thread(new ServerRunnable());
        serverThread.start();
    }

    public void stop() {
        // Cleared first so the loops in ServerRunnable exit once their blocking call returns.
        running = false;

        if (serverThread == null) {
            Log.w("LocalSingleHttpServer", "Server was stopped without being started");
            return;
        }

        // Interrupting alone does not unblock a socket accept or read, which is why the shutdown
        // and close steps follow.
        serverThread.interrupt();

        if (serverThread.isAlive()) {
            if (connection != null && connection.isOpen()) {
                try {
                    // Shutting the connection makes a read blocked inside handleRequest fail, so
                    // the inner request loop breaks.
                    connection.shutdown();
                } catch (IOException ignore) {
                }

                try {
                    // waiting for server thread to be shutdown
                    serverThread.join(100);
                } catch (InterruptedException ignore) {
                }
            }

            if (serverSocket != null && !serverSocket.isClosed()) {
                try {
                    // Closing the listening socket makes a blocked accept throw SocketException,
                    // and the closed socket then ends the accept loop.
                    serverSocket.close();
                } catch (IOException ignore) {
                }
            }
        }

        // Waits at most five seconds. If the thread is still alive after that, the reference is
        // dropped anyway.
        try {
            // waiting for server thread to be dead
            serverThread.join(5000);
        } catch (InterruptedException ignore) {
        }

        if (serverThread.isAlive()) {
        }

        serverThread = null;
    }

    /**
     * Describes the single resource a request streams. setSource is called on every request before
     * any other query.
     */
    public interface DataSource {

        void setSource(String path, long startByteOffset);

        void setCipher(Cipher cipher);

        boolean isExisting();

        boolean isReadable();

        /**
         * The number of bytes sent, from the offset to the end. getContentSize gives the full
         * size, which Content-Range uses.
         */
        long getContentLength();

        long getContentSize();

        String getContentType();

        boolean isPartial();

        long getOffset();

        InputStream getInputStream() throws IOException;

    }

    /**
     * Reads a file from disk and wraps it in a CipherInputStream when a cipher is set. A subclass
     * can change where the bytes come from by overriding toInputStream.
     */
    public static class FileDataSource implements DataSource {

        private File file;
        private long offset;
        private Cipher cipher;

        public void setSource(String path, long startOffset) {
            file = new File(path);
            offset = startOffset;
        }

        @Override
        public void setCipher(Cipher cipher) {
            this.cipher = cipher;
        }

        public boolean isExisting() {
            return file.exists();
        }

        public boolean isReadable() {
            // Directories and hidden files count as unreadable, and RequestHandler answers them
            // with 403.
            return file.canRead() && file.isFile() && !file.isHidden();
        }

        public long getContentLength() {
            // For example, a 1000-byte file with offset 400 gives 600.
            return file.length() - offset;
        }

        public long getContentSize() {
            return file.length();
        }

        public String getContentType() {
            // The MIME type comes from the file name's extension alone. An unknown extension
            // yields null, and RequestHandler then sets no Content-Type.
            String url = file.toURI().toString();
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);

            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        public boolean isPartial() {
            // Any nonzero offset makes the response 206 with a Content-Range header.
            return offset != 0;
        }

        public long getOffset() {
            return offset;
        }

        protected InputStream toInputStream(File file) throws FileNotFoundException {
            return new FileInputStream(file);
        }

        public InputStream getInputStream() throws IOException {
            InputStream inputStream = toInputStream(file);

            // The decrypting wrapper is applied before skipping, so the offset counts decrypted
            // bytes.
            if (cipher != null) {
                inputStream = new CipherInputStream(inputStream, cipher);
            }

            long remaining = offset;
            // skip may return 0 without reaching the end, for instance on a CipherInputStream.
            // Reading one byte then either makes progress or detects the end of the stream. For
            // example, offset 10 with skip always returning 0 takes ten single-byte reads.
            while (remaining > 0) {
                long skipped = inputStream.skip(remaining);
                if (skipped <= 0) {
                    if (inputStream.read() < 0) {
                        // If the stream ends before the offset is reached, it is returned
                        // positioned at its end.
                        break;
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }

            return inputStream;
        }

    }

    /**
     * Answers one GET request. HttpService calls it on the server thread, one request at a time.
     */
    private class RequestHandler implements HttpRequestHandler {

        @SuppressWarnings("ResultOfMethodCallIgnored")
        public void handle(
                HttpRequest request,
                HttpResponse response,
                HttpContext context) throws HttpException, IOException {

            RequestLine requestLine = request.getRequestLine();

            String method = requestLine.getMethod();

            if (!method.toUpperCase(Locale.US).equals("GET")) {
                throw new MethodNotSupportedException(method + " method not supported");
            }

            // Reverses the percent-encoding from getURL so the result can match servedPath and
            // serve as a file path.
            String path = URLDecoder.decode(requestLine.getUri(), "UTF-8");

            long offset = 0;

            // Only the start of the first range is used; its end is ignored. For example,
            // bytes=500-999 gives offset 500. bytes=-500 yields an empty number, which fails to
            // parse and leaves the offset at 0. A missing '=' or '-' also leaves 0.
            Header header = request.getFirstHeader("Range");
            if (header != null) {
                String sRange = header.getValue();
                if (sRange != null) {
                    int i1 = sRange.indexOf('=');
                    int i2 = sRange.indexOf('-');

                    if (i1 > 0 && i2 > 0) {
                        try {
                            offset = Long.parseLong(sRange.substring(i1 + 1, i2).trim());
                        } catch (NumberFormatException ignore) {
                            offset = 0;
                        }
                    }
                }
            }

            // ServerRunnable sets this attribute per connection. The unboxing relies on it being
            // present, which holds for every context made in the run loop.
            boolean isPlayAllowed = (Boolean) context.getAttribute("a.a");

            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                // Reads and discards any request body.
                EntityUtils.toByteArray(entity);
            }

            // Resets the shared data source before the checks below, all of which read from it.
            dataSource.setSource(path, offset);

            AbstractHttpEntity body;

            // The checks run in order: a wrong or missing path gives 404, an unreadable file gives
            // 403, and a stream that cannot be opened gives 500.
            if (!path.equals(servedPath) || !dataSource.isExisting()) {
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                body = new StringEntity("Resource " + path + " not found", "UTF-8");
            } else if (!dataSource.isReadable()) {
                response.setStatusCode(HttpStatus.SC_FORBIDDEN);
                body = new StringEntity("Resource " + path + " can not be read", "UTF-8");
            } else {

                InputStream inputStream = null;
                try {
                    inputStream = dataSource.getInputStream();
                } catch (IOException ignore) {
                }

                if (inputStream == null) {
                    response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    body = new StringEntity("Resource " + path + " can not be streamed", "UTF-8");
                } else {
                    // Without playback permission, about one in ten streamable requests is
                    // answered with 500 and an empty body. This happens when the random digit 0 to
                    // 9 equals 2.
                    if (!isPlayAllowed && (int) Math.floor(Math.random() * 10) == 2) {
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                        body = new StringEntity("");
                    } else {
                        response.setStatusCode(dataSource.isPartial() ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK);

                        // For example, offset 500 on a 1000-byte file gives Content-Range bytes
                        // 500-999/1000 and a 500-byte body. An empty file leaves only bytes 500-.
                        if (dataSource.isPartial()) {
                            long filesize = dataSource.getContentSize();
                            StringBuilder range = new StringBuilder();
                            range.append("bytes ");
                            range.append(String.valueOf(dataSource.getOffset()));
                            range.append("-");
                            if (filesize > 0)
                                range.append(String.valueOf(filesize - 1)).append("/").append(String.valueOf(filesize));

                            response.addHeader("Content-Range", range.toString());
                        }

                        // The stream is handed to the entity still open. It is read while the
                        // response is sent, after handle returns.
                        body = new InputStreamEntity(inputStream, dataSource.getContentLength());

                        String contentType = dataSource.getContentType();
                        if (contentType != null) {
                            body.setContentType(contentType);
                        }
                    }
                }
            }

            response.setEntity(body);
        }
    }

    /**
     * Runs on the server thread. It computes the playback permission once, then serves connections
     * one after another until stopped.
     */
    private class ServerRunnable implements Runnable {

        public void run() {
            if (MyServer.this == null) {
                Log.w("LocalSingleHttpServer", "Server not initialized");
                return;
            }

            running = true;

            // Stays false unless every step of the meta-data check below succeeds; any exception
            // also leaves it false.
            boolean isPlayAllowed = false;

            // Check the signed package name and expiry stored in the manifest metadata
            if (VideoDecoder.context != null) {
                String packageName = VideoDecoder.context.getPackageName();
                try {
                    ApplicationInfo ai = VideoDecoder.context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    Bundle meta = ai.metaData;
                    if (meta != null) {
                        // The meta-data key name is not a literal; the loop below derives it from
                        // this constant at run time.
                        byte[] keyb = VideoDecoder.decodeBase64(
                                "AQJxfTl4bINueng5d3RteHBvdGw5bHt0VnCE");
                        for (int i = 2; i < keyb.length; i++) {
                            keyb[i] -= 11;
                        }
                        String key = new String(keyb, 2, keyb.length - 2);
                        String value = meta.getString(key);
                        if (value != null) {
                            // The decoded value holds a 64-byte signature followed by the signed
                            // data. A value shorter than 64 bytes makes copyOfRange throw, which
                            // the catch turns into no permission.
                            byte[] data1 = VideoDecoder.decodeBase64(value);
                            byte[] signature = Arrays.copyOf(data1, 64);
                            byte[] data = Arrays.copyOfRange(data1, 64, data1.length);
                            if (VideoDecoder.verifySignature(data, signature)) {
                                // The signed data is laid out as follows: bytes 0-3 are an XOR
                                // mask, bytes 4-7 a big-endian expiry timestamp, and the rest the
                                // masked package name. Name byte i is XORed with data[(i+1)%4], so
                                // name bytes 0, 1, 2 and 3 use mask bytes 1, 2, 3 and 0.
                                ByteBuffer b = ByteBuffer.wrap(data);
                                b.position(4);
                                int timestamp = b.getInt();
                                byte[] c = new byte[b.remaining()];
                                b.get(c);
                                for (int i1 = 0; i1 < c.length; i1++) {
                                    c[i1] ^= data[(i1 + 1) % 4];
                                }
                                String pn = new String(c);
                                // A timestamp of 0 means no expiry. Otherwise playback is allowed
                                // while VideoDecoder.currentTimeSeconds is at or below it.
                                if (packageName.equals(pn) && (timestamp == 0 || timestamp >= VideoDecoder.currentTimeSeconds())) {
                                    isPlayAllowed = true;
                                }
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
            }

            // One socket is served at a time, and its requests run on the same connection until it
            // closes or stop runs.
            while (running && !serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();

                    connection = new DefaultHttpServerConnection();
                    connection.bind(socket, params);
                    BasicHttpContext context = new BasicHttpContext();
                    // Each connection gets a fresh context that carries the permission under the
                    // key RequestHandler reads.
                    context.setAttribute("a.a", isPlayAllowed);

                    while (running && connection.isOpen()) {
                        try {
                            // A protocol error (HttpException) keeps the connection open, and the
                            // loop tries the next request. Socket and other I/O errors end this
                            // connection.
                            httpService.handleRequest(connection, context);
                        } catch (SocketException e) {
                            break;
                        } catch (HttpException ignore) {
                        } catch (IOException e) {
                            break;
                        }
                    }

                    try {
                        // The connection is shut here as well as in stop, so one that ends on its
                        // own is released before the next accept.
                        connection.shutdown();
                    } catch (IOException ignore) {
                    }

                } catch (SocketException ignore) {
                } catch (IOException ignore) {
                }
            }

            // Closes the socket when the loop ended because running was cleared, so no further
            // connection is queued.
            if (!serverSocket.isClosed()) {
                try {
                    serverSocket.close();
                } catch (IOException ignore) {
                }
            }

        }

    }

}
