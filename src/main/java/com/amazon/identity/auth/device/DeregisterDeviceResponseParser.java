/*
 * Collects a deregister-device response body chunk by chunk, then on completion parses it as XML
 * and exposes a DeregisterDeviceResult through getParsedResponse. The result stays null until
 * finishParsing gets a document, and an unparseable body reports parse error code 4 instead.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.kcpsdk.auth.DeregisterDeviceErrorType;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

import org.w3c.dom.Document;

public final class DeregisterDeviceResponseParser extends WebResponseParser
{
  public final ResponseBuffer body;
  public DeregisterDeviceResult result;

  public DeregisterDeviceResponseParser()
  {
    super("com.amazon.identity.kcpsdk.auth.DeregisterDeviceResponseParser");
    body = new ResponseBuffer();
  }

  @Override
  public final void parseBodyChunk(long paramLong, byte[] paramArrayOfByte)
  {
    body.appendBytes(paramLong, paramArrayOfByte);
  }

  @Override
  public final Object getParsedResponse()
  {
    return result;
  }

  @Override
  public final void finishParsing()
  {
    Document localDocument = body.toDocument();
    if (localDocument == null)
    {
      // body could not be parsed as XML
      reportParseError(4);
      return;
    }
    DeregisterDeviceResult localDeregisterDeviceResult = new DeregisterDeviceResult();
    // A non-null FIRS error marks the result failed; when none is found, the error field is not
    // assigned here.
    if (FIRSErrorParser.parseFirsError(localDocument) != null)
      localDeregisterDeviceResult.error = new FragmentHostWrapper(DeregisterDeviceErrorType.DeregisterDeviceErrorTypeFailed);
    result = localDeregisterDeviceResult;
  }
}
