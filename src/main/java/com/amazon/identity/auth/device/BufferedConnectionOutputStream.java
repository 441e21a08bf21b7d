/*
 * Acts as an OutputStream for an HTTP connection whose real output stream may not exist yet. Each
 * single-byte write goes either to the in-memory buffer or to the delegate, and the choice is made
 * under the lock. Close and flush reach the delegate only when one is present.
 */
package com.amazon.identity.auth.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Buffers written bytes in memory until a delegate stream is set. */
public final class BufferedConnectionOutputStream extends OutputStream
{
  public final HttpURLConnection connection;
  public final ByteArrayOutputStream buffer;
  public OutputStream delegate;
  /**
   * A zero-length array serving only as the monitor for write.
   */
  public final Object[] lock = new Object[0];

  public BufferedConnectionOutputStream(HttpURLConnection connection)
  {
    this.connection = connection;
    buffer = new ByteArrayOutputStream();
  }

  @Override
  public final void close()
    throws IOException
  {
    if (delegate != null)
    {
      delegate.close();
    }
    super.close();
  }

  @Override
  public final void flush()
    throws IOException
  {
    if (delegate != null)
    {
      delegate.flush();
    }
    super.flush();
  }

  @Override
  public final void write(int oneByte)
    throws IOException
  {
    synchronized (lock)
    {
      if (delegate != null)
      {
        delegate.write(oneByte);
      }
      else
      {
        buffer.write(oneByte);
      }
    }
  }
}
