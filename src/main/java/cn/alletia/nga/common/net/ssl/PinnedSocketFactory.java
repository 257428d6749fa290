/*
 * Builds a TLS socket factory for the Apache HTTP client, backed by one pinning trust manager and
 * no client keys. connectSocket reuses or creates an SSL socket, binds it only when a local
 * address or port is given, then connects and sets the read timeout from the HTTP params. The
 * layered createSocket wraps an already-connected socket, with the given host and port, through
 * the same SSL factory. The trust manager refuses every client chain and advertises no issuers.
 */
package cn.alletia.nga.common.net.ssl;

import cn.alletia.nga.common.hash.HashUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https sockets that trust a server chain only through TrustStore (cleanupChain) and only when a
 * certificate of the cleaned chain carries a public key whose SHA-1 hash (hex) is one of the pins.
 * The second argument, 0 in the SDK's only use, is not used.
 */
public final class PinnedSocketFactory implements LayeredSocketFactory {
    private final SSLSocketFactory sslSocketFactory;

    public PinnedSocketFactory(String[] pins, long unused) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random lets the provider
        // choose its default source.
        context.init(null, new TrustManager[] {new PinningTrustManager(Arrays.asList(pins))},
                null);
        this.sslSocketFactory = context.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslSocketFactory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
                                int localPort, HttpParams params) throws IOException {
        // A null sock gets a fresh, unconnected SSL socket from this factory.
        SSLSocket socket = (SSLSocket) (sock != null ? sock : createSocket());
        // Binds only when asked; a negative port is clamped to 0, meaning any free local port.
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // A connection timeout of 0 from the params waits indefinitely, as Socket.connect treats
        // it; the TLS handshake happens later, on first I/O.
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        // The read timeout applies to each blocking read after connect.
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return sslSocketFactory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    static final class PinningTrustManager implements X509TrustManager {
        private final List<String> pins;

        PinningTrustManager(List<String> pins) {
            this.pins = pins;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Only certificates that cleanupChain returns are checked, so what it keeps or drops
            // decides which keys can match.
            X509Certificate[] cleaned = TrustStore.cleanupChain(chain, TrustStore.getInstance());
            for (X509Certificate certificate : cleaned) {
                // Matches on the hash of the encoded public key, so a renewed certificate with the
                // same key still passes; the comparison is exact, so pins must use the letter case
                // that HashUtil.toHex produces.
                if (pins.contains(sha1Hex(certificate.getPublicKey().getEncoded()))) {
                    return;
                }
            }
            throw new CertificateException("No pinned public key in the server's chain");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // This factory acts only as a client, so any request to verify a client chain fails.
            throw new CertificateException("Client certificates are not trusted");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        private static String sha1Hex(byte[] data) throws CertificateException {
            try {
                return HashUtil.toHex(MessageDigest.getInstance("SHA-1").digest(data));
            } catch (Exception e) {
                // Wrapping turns a missing SHA-1 provider into a handshake failure instead of an
                // unchecked error.
                throw new CertificateException(e);
            }
        }
    }
}
