/*
 * Holds the six query parts, set once by the public constructor and only read afterwards, plus
 * extras, a public string map and the one mutable part. logQuery reads those parts and acts only
 * when any of projection, selection, selection args or sort order is non-null. It then logs the
 * selection and sort order at debug level, substituting resolved default strings for whichever of
 * the two is null.
 */
package jp.co.ixvano.carriermail;

import android.net.Uri;

import java.util.HashMap;

/**
 * Holds the arguments of a ContentResolver query.
 */
public class MailListRequest
{
  private static final boolean
          DEBUG = false;

  public static final String
          FOLDER_ID = "folder_id";

  public static final String
          MAIL_ID = "mail_id";

  public static final String
          ATTACH_ID = "attach_id";

  public static final String
          START = "start";

  public static final String
          SORT = "sort";

  public static final String
          PERIOD = "period";

  public static final String
          PERIOD_START = "period_start";

  public static final String
          PERIOD_END = "period_end";

  public static final String
          FOLDER_CATEGORY = "folder_category";

  public static final String
          FOLDER_ROLE = "folder_role";

  public static final String
          TYPE = "type";

  private String
          authority;

  private Uri
          uri;

  private String[]
          projection;

  private String
          selection;

  private String[]
          selectionArgs;

  private String
          sortOrder;

  private static Logger
          log;

  /**
   * Public and returned as-is by getExtras, so every holder of the request reads and writes the
   * same map.
   */
  public HashMap<String, String>
          extras;

  static
  {
    try
    {
      log = LogFactory.getLogger(StringResolver.lastIndexOf(1665, ""));
    }
    catch (MailParseException5 e)
    {
    }
  }


  /**
   * Leaves every query part null; only extras is created.
   */
  private MailListRequest()
  {
    this.extras = new HashMap<String, String>();
  }

  public MailListRequest(
          String authority,
          Uri uri,
          String[] projection,
          String selection,
          String[] selectionArgs, String sortOrder)
  {
    this.extras = new HashMap<String, String>();
    this.authority = authority;
    this.uri = uri;
    this.projection = projection;
    this.selection = selection;
    this.selectionArgs = selectionArgs;
    this.sortOrder = sortOrder;
  }


  public final String getAuthority()
  {
    return authority;
  }

  public final Uri getUri()
  {
    return uri;
  }

  public final String[] getProjection()
  {
    return projection;
  }

  public final String getSelection()
  {
    return selection;
  }

  public final String[] getSelectionArgs()
  {
    return selectionArgs;
  }

  public final String getSortOrder()
  {
    return sortOrder;
  }

  public HashMap<String, String> getExtras()
  {
    return extras;
  }

  /**
   * query must be non-null: the NullPointerException otherwise raised is not a
   * MailParseException5, so it escapes this method.
   */
  public static void logQuery(MailListRequest query)
  {
    try
    {
      query.getAuthority();
      query.getUri();

      String[] cols = query.getProjection();
      String selection = query.getSelection();
      String[] args = query.getSelectionArgs();
      String orderBy = query.getSortOrder();

      // Example: with only a projection given, customRequest is true, so the null selection and
      // sort order are replaced by resolved strings and both are logged. With all four parts null,
      // nothing is logged.
      boolean customRequest =
              (cols != null || selection != null ||
                      args != null || orderBy != null);

      if (customRequest)
      {
        if (selection == null)
        {
          selection = StringResolver.lastIndexOf(131, "");
        }

        if (orderBy == null)
        {
          orderBy = StringResolver.lastIndexOf(-123, "-hrde#");
        }

        log.debug(TextResolver.valueOf("", 39) + selection);
        log.debug(StringResolver.lastIndexOf(2091, "") + orderBy);
      }
    }
    catch (MailParseException5 e)
    {
    }
  }
}
