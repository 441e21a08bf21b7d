/*
 * Wraps an SSLSocketFactory so each socket it hands out passes through
 * SocketConfigurator.configure. The caller picks an overload, the delegate builds the socket, and
 * configure runs on it before it is returned. Cipher suite queries go to the delegate unchanged,
 * so the wrapper reports the same suites the delegate does.
 */
package com.amazon.identity.auth.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Delegates socket creation and configures every socket the delegate returns.
 */
public final class TlsSocketFactoryWrapper extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public TlsSocketFactoryWrapper(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public Socket createSocket(String address, int port) throws IOException, UnknownHostException {
        Socket socket = this.delegate.createSocket(address, port);
        // Configure runs after the delegate creates the socket and before the caller sees it; an
        // IOException from the delegate propagates without configure running.
        SocketConfigurator.configure(socket);
        return socket;
    }

    public Socket createSocket(String address, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        Socket socket = this.delegate.createSocket(address, port, localAddress, localPort);
        SocketConfigurator.configure(socket);
        return socket;
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        Socket socket = this.delegate.createSocket(address, port);
        SocketConfigurator.configure(socket);
        return socket;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(address, port, localAddress, localPort);
        SocketConfigurator.configure(socket);
        return socket;
    }

    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers over an already connected socket; autoClose is passed through, so the delegate
        // decides whether closing the returned socket also closes the given one.
        Socket socket1 = this.delegate.createSocket(socket, host, port, autoClose);
        SocketConfigurator.configure(socket1);
        return socket1;
    }
}
