/*
 * Wraps another SSLSocketFactory and limits every socket it creates to the TLSv1.2 protocol. Each
 * createSocket overload passes its arguments to the delegate unchanged and then hands the new
 * socket to enableTls12, while the cipher-suite queries return the delegate's answers. Because of
 * this, the wrapper can be used wherever an SSLSocketFactory is expected: the delegate's socket
 * creation and cipher choices are kept, and only the protocol list of each socket is replaced.
 */
package app.download;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory
{
    /**
     * If a socket does not support TLSv1.2, setEnabledProtocols throws IllegalArgumentException,
     * which propagates out of createSocket.
     */
    public static final String[] TLS_PROTOCOLS = {"TLSv1.2"};
    public final SSLSocketFactory delegate;

    public Tls12SocketFactory(final SSLSocketFactory delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Any socket that is not an SSLSocket is returned unchanged.
     */
    public static void enableTls12(final Socket socket)
    {
        if (socket instanceof SSLSocket)
            ((SSLSocket)socket).setEnabledProtocols(TLS_PROTOCOLS);
    }

    @Override
    public final Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException
    {
        // This overload layers TLS over the already connected socket s; autoClose decides whether
        // closing the TLS socket also closes s.
        final Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(final String host, final int port) throws IOException
    {
        final Socket socket = delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException
    {
        final Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(final InetAddress host, final int port) throws IOException
    {
        final Socket socket = delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException
    {
        final Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTls12(socket);
        return socket;
    }
}
