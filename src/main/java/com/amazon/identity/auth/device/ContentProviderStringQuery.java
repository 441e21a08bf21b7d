/*
 * Runs a query on a content provider client for one URI, with no projection, selection or sort
 * order, and reads one string value. The cursor is closed on every return path.
 */
package com.amazon.identity.auth.device;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;

/** Returns the first column of the first row for the URI, or null. */
public final class ContentProviderStringQuery
  implements ContentProviderCall
{
  public final Uri uri;

  public ContentProviderStringQuery(Uri paramUri)
  {
    this.uri = paramUri;
  }

  @Override
  public final Object execute(ContentProviderClient paramContentProviderClient)
    throws Exception
  {
    // A null cursor and an empty result both yield null, so a caller cannot tell them apart.
    Cursor cursor = paramContentProviderClient.query(uri, null, null, null, null);
    if (cursor == null)
    {
      return null;
    }
    try
    {
      if (cursor.moveToFirst())
      {
        String result = cursor.getString(0);
        return result;
      }
      return null;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
  }
}
