/*
 * Presents a retrying request as a standard HttpsURLConnection by forwarding every overridden call
 * to one of two collaborators. TLS details (cipher suite, local and server certificates,
 * principals, hostname verifier and socket factory) go directly to holder.httpsConnection. Request
 * setup, connect, disconnect, streams, headers and response status go through retryingConnection.
 * The constructor passes holder into retryingConnection, so both paths start from the same holder
 * object. As with any URLConnection, callers configure TLS settings and request options before
 * connecting or reading the response.
 */
package com.amazon.identity.auth.device.framework;

import android.annotation.TargetApi;
import android.content.Context;

import com.amazon.identity.auth.device.ActorCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public final class RetryableURLConnection extends HttpsURLConnection
{
    /**
     * Owns the underlying HTTPS connection. The TLS accessors and mutators below read and write it
     * without going through the retry layer.
     */
    public final SecureHttpConnection holder;
    /**
     * Handles everything request- and response-related. It is built in the constructor from holder
     * together with the retry policy, callback and context.
     */
    public final RetryingConnection retryingConnection;

    public RetryableURLConnection(URL url,
            RetryLogic retryLogic,
            ActorCallback actorCallback,
            Context context)
            throws IOException
    {
        // The superclass requires a URL. The connection state it sets up is not read by the
        // overridden methods, which all delegate to the two fields instead.
        super(url);

        holder = new SecureHttpConnection(url);
        // Must follow the holder's creation because the retrying connection receives the holder as
        // its first argument.
        retryingConnection = new RetryingConnection(holder, retryLogic, actorCallback, context);
    }

    @Override
    public void addRequestProperty(String field, String value)
    {
        // Added and set headers are stored by the retry layer rather than in the superclass's
        // request properties, and getRequestProperties reads them back from the same place.
        retryingConnection.addRequestProperty(field, value);
    }

    @Override
    public void connect() throws IOException
    {
        // Connecting, and the response reads below such as getInputStream and getResponseCode, are
        // routed through the retry layer rather than the raw HTTPS connection.
        retryingConnection.connect();
    }

    @Override
    public void disconnect()
    {
        retryingConnection.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction()
    {
        return retryingConnection.getAllowUserInteraction();
    }

    @Override
    public String getCipherSuite()
    {
        // Queried on the holder's HTTPS connection, not through the retry layer. Under the
        // standard HttpsURLConnection contract this throws IllegalStateException if that
        // connection has not been connected.
        return holder.httpsConnection.getCipherSuite();
    }

    @Override
    public int getConnectTimeout()
    {
        return retryingConnection.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException
    {
        return retryingConnection.getContent();
    }

    @Override
    public Object getContent(Class[] types) throws IOException
    {
        return retryingConnection.getContent(types);
    }

    @Override
    public String getContentEncoding()
    {
        return retryingConnection.getContentEncoding();
    }

    @Override
    public int getContentLength()
    {
        return retryingConnection.getContentLength();
    }

    @Override
    public String getContentType()
    {
        return retryingConnection.getContentType();
    }

    @Override
    public long getDate()
    {
        return retryingConnection.getDate();
    }

    @Override
    public boolean getDefaultUseCaches()
    {
        return retryingConnection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput()
    {
        return retryingConnection.getDoInput();
    }

    @Override
    public boolean getDoOutput()
    {
        return retryingConnection.getDoOutput();
    }

    @Override
    public InputStream getErrorStream()
    {
        return retryingConnection.getErrorStream();
    }

    @Override
    public long getExpiration()
    {
        return retryingConnection.getExpiration();
    }

    @Override
    public String getHeaderField(int pos)
    {
        return retryingConnection.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(String key)
    {
        return retryingConnection.getHeaderField(key);
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue)
    {
        return retryingConnection.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue)
    {
        return retryingConnection.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int pos)
    {
        return retryingConnection.getHeaderFieldKey(pos);
    }

    @Override
    public Map<String, List<String>> getHeaderFields()
    {
        return retryingConnection.getHeaderFields();
    }

    @Override
    public HostnameVerifier getHostnameVerifier()
    {
        return holder.httpsConnection.getHostnameVerifier();
    }

    @Override
    public long getIfModifiedSince()
    {
        return retryingConnection.getIfModifiedSince();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return retryingConnection.getInputStream();
    }

    @Override
    public boolean getInstanceFollowRedirects()
    {
        return retryingConnection.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified()
    {
        return retryingConnection.getLastModified();
    }

    @Override
    public Certificate[] getLocalCertificates()
    {
        return holder.httpsConnection.getLocalCertificates();
    }

    @Override
    public Principal getLocalPrincipal()
    {
        return holder.httpsConnection.getLocalPrincipal();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        // Unlike the other delegations, this returns the stream field of
        // retryingConnection.requestOutput directly instead of calling a getter on
        // retryingConnection, so callers write the request body into that object's stream.
        return retryingConnection.requestOutput.stream;
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException
    {
        return holder.httpsConnection.getPeerPrincipal();
    }

    @Override
    public Permission getPermission() throws IOException
    {
        return retryingConnection.getPermission();
    }

    @Override
    public int getReadTimeout()
    {
        return retryingConnection.getReadTimeout();
    }

    @Override
    public String getRequestMethod()
    {
        return retryingConnection.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties()
    {
        return retryingConnection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field)
    {
        return retryingConnection.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException
    {
        return retryingConnection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException
    {
        return retryingConnection.getResponseMessage();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory()
    {
        return holder.httpsConnection.getSSLSocketFactory();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException
    {
        // Certificate and principal lookups, like getPeerPrincipal above, throw
        // SSLPeerUnverifiedException when the peer was not verified, as the standard API declares.
        return holder.httpsConnection.getServerCertificates();
    }

    @Override
    public URL getURL()
    {
        return retryingConnection.getURL();
    }

    @Override
    public boolean getUseCaches()
    {
        return retryingConnection.getUseCaches();
    }

    /**
     * The long overload only exists on Android from API level 19, which the annotation records.
     * The int overload further down has no such limit.
     */
    @Override
    @TargetApi(19)
    public void setFixedLengthStreamingMode(long contentLength)
    {
        retryingConnection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setAllowUserInteraction(boolean newValue)
    {
        retryingConnection.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength)
    {
        retryingConnection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis)
    {
        retryingConnection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue)
    {
        retryingConnection.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue)
    {
        retryingConnection.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue)
    {
        retryingConnection.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength)
    {
        retryingConnection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier v)
    {
        // The verifier is stored on the holder's connection, and getHostnameVerifier reads it back
        // from there, so the superclass's own verifier is never consulted. Under the standard
        // contract it takes effect only if set before the connection is made.
        holder.httpsConnection.setHostnameVerifier(v);
    }

    @Override
    public void setIfModifiedSince(long newValue)
    {
        retryingConnection.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects)
    {
        retryingConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(int timeoutMillis)
    {
        retryingConnection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException
    {
        retryingConnection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String field, String newValue)
    {
        retryingConnection.setRequestProperty(field, newValue);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf)
    {
        // Same rule as the hostname verifier: the factory is stored on the holder's connection,
        // and the standard API expects it to be set before connecting.
        holder.httpsConnection.setSSLSocketFactory(sf);
    }

    @Override
    public void setUseCaches(boolean newValue)
    {
        retryingConnection.setUseCaches(newValue);
    }

    @Override
    public String toString()
    {
        // Describes the retrying connection rather than this wrapper, so logs show that object's
        // text instead of the HttpsURLConnection form.
        return retryingConnection.toString();
    }

    @Override
    public boolean usingProxy()
    {
        // Whether a proxy is in use is reported by the retry layer, not by the superclass state
        // created in the constructor.
        return retryingConnection.usingProxy();
    }
}
