/*
 * Builds, once at class load, a set of validators and query parameter descriptors exposed as
 * static fields. Projection, selection, selection-args and sort-order validators are built from
 * resolved strings, and the range validators take no arguments. Each QueryParam combines an int,
 * one of those range validators, a value type and a resolved name. The alias arrays then group
 * those QueryParam objects. If a MailStateException7 is thrown during setup, fields assigned
 * before it keep their values and the rest stay null.
 */
package jp.co.ixvano.carriermail;

/**
 * Validators and query parameters used to check ContentProvider queries.
 */
public class CarrierMailContract
{

  /**
   * Private, so the class cannot be instantiated from outside and only its static members are
   * used.
   */
  private CarrierMailContract() {

  }

  /* -- Default Projections -- */
  public static UriQueryValidator.ProjectionValidator
          mailListProjection,
          folderProjection,
          attachProjection,
          mailDetailProjection,
          accountProjection,
          periodProjection,
          mailCountProjection,
          mailStatusProjection,
          folderStatusProjection,
          contactProjection,
          groupProjection,
          sentProjection,
          draftProjection,
          trashProjection,
          searchProjection,
          archiveProjection,
          settingProjection,
          syncProjection;

  /* -- Selection String Validators -- */
  public static UriQueryValidator.SelectionValidator
          selectionValidator;

  /**
   * Built like selectionValidator, each from a single resolved string copied with new String.
   */
  public static UriQueryValidator.SelectionArgsValidator
          mailSelectionArgs,
          folderSelectionArgs,
          attachSelectionArgs;

  public static UriQueryValidator.SortOrderValidator
          sortOrderValidator;

  /* -- Selection Range Validators -- */
  private static UriQueryValidator.NonNegativeIdValidator
          mailProvider;

  /**
   * Shared by mailIdParam and startParam.
   */
  public static UriQueryValidator.NonNegativeNumberValidator
          mailTable;

  /**
   * Given to attachFolderParam alone among the params built here.
   */
  public static UriQueryValidator.NonNegativeLongValidator
          attachTable;

  /**
   * Shared by periodStartParam, periodEndParam, sortParam, typeParam and folderCategoryParam, all
   * of them Long-typed.
   */
  public static UriQueryValidator.IntRangeValidator
          mailItemTable;

  /**
   * Shared by the three String-typed params folderNameParam, folderRoleParam and typeNameParam.
   */
  public static UriQueryValidator.NonEmptyPatternValidator
          folderTable;

  /**
   * Given to mailFolderParam alone among the params built here.
   */
  public static UriQueryValidator.DateRangeValidator
          contactTable;

  /* -- Query Parameters -- */
  public static UriQueryValidator.QueryParam
          mailIdParam,
          folderIdParam,
          attachIdParam,
          startParam,
          periodStartParam,
          periodEndParam,
          sortParam,
          typeParam,
          folderCategoryParam,
          folderNameParam,
          folderRoleParam,
          typeNameParam,
          mailFolderParam,
          attachFolderParam;

  /* -- Alias ParamSets -- */
  public static UriQueryValidator.QueryParam[]
          attachIdParams,
          folderIdParams,
          mailIdParams,
          startParams,
          periodStartParams,
          periodEndParams,
          sortParams,
          typeParams,
          folderParams,
          mailIdAndPeriodEnd,
          startAndSort,
          attachAndAttachFolder;

  /**
   * Order matters here. Each QueryParam receives the current value of its validator field, and
   * each alias array receives the current values of its param fields. Moving either group earlier
   * would pass null in.
   */
  static
  {
    try
    {
      // When editing a format, keep its specifiers matched to its arguments. Extra arguments are
      // ignored, but a missing one throws MissingFormatArgumentException. That is not a
      // MailStateException7, so it escapes this static block.
      mailListProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(4, ""),
                      TextResolver.valueOf("", 76),
                      TextResolver.valueOf("", 6),
                      StringResolver.lastIndexOf(1265, "")));

      folderProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 5), StringResolver.lastIndexOf(3, "")));

      attachProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 943), TextResolver.valueOf("", 76)));

      mailDetailProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(1769, ""),
                      TextResolver.valueOf("", -52),
                      TextResolver.valueOf("", 6)));

      accountProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 6), TextResolver.valueOf("", 131)));

      periodProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 2205),
                      StringResolver.lastIndexOf(43, ""),
                      StringResolver.lastIndexOf(-93, ""),
                      TextResolver.valueOf("", -10)));

      mailCountProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 285), TextResolver.valueOf("", 6)));

      mailStatusProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(3, ""), TextResolver.valueOf("", -107)));

      folderStatusProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(69, ""),
                      StringResolver.lastIndexOf(5, "")));

      contactProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(-70, ""),
                      TextResolver.valueOf("", -57)));

      groupProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(5, ""),
                      StringResolver.lastIndexOf(4, "")));

      sentProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 253), StringResolver.lastIndexOf(6, "")));

      draftProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(3, ""), TextResolver.valueOf("", 5)));

      trashProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 217),
                      TextResolver.valueOf("", 5)));

      searchProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(86, ""),
                      StringResolver.lastIndexOf(146, ""),
                      StringResolver.lastIndexOf(455, "")));

      // mailList, period, archive and sync each pass three arguments to their formats; mailDetail,
      // search and setting pass two; the rest pass one.
      archiveProjection = new UriQueryValidator.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(77, ""),
                      StringResolver.lastIndexOf(-35, ""),
                      StringResolver.lastIndexOf(40, ""),
                      StringResolver.lastIndexOf(3, "")));

      settingProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 1677),
                      TextResolver.valueOf("", 3),
                      StringResolver.lastIndexOf(3, "")));

      syncProjection = new UriQueryValidator.ProjectionValidator(
              String.format(TextResolver.valueOf("", 2583),
                      StringResolver.lastIndexOf(1089, ""),
                      StringResolver.lastIndexOf(92, ""),
                      TextResolver.valueOf("", 31)));

      // new String makes a separate String object with the same characters as the resolved value,
      // and the validator receives that copy.
      selectionValidator = new UriQueryValidator.SelectionValidator(
              new String
                      (StringResolver.lastIndexOf(-77, "")));
      mailSelectionArgs = new UriQueryValidator.SelectionArgsValidator(
              new String
                      (StringResolver.lastIndexOf(8, "")));
      folderSelectionArgs = new UriQueryValidator.SelectionArgsValidator(
              new String
                      (StringResolver.lastIndexOf(57, "")));
      attachSelectionArgs = new UriQueryValidator.SelectionArgsValidator(
              new String
                      (StringResolver.lastIndexOf(1239, "")));
      sortOrderValidator = new UriQueryValidator.SortOrderValidator(
              new String
                      (StringResolver.lastIndexOf(5, "")));

      // mailProvider is private, so outside code reaches it only through folderIdParam and
      // attachIdParam, which hold it.
      mailProvider = new UriQueryValidator.NonNegativeIdValidator();
      mailTable = new UriQueryValidator.NonNegativeNumberValidator();
      attachTable = new UriQueryValidator.NonNegativeLongValidator();
      mailItemTable = new UriQueryValidator.IntRangeValidator();
      folderTable = new UriQueryValidator.NonEmptyPatternValidator();
      contactTable = new UriQueryValidator.DateRangeValidator();

      // The leading int repeats across params and cannot serve as a unique key. For example, 1
      // appears here and in attachIdParam, and 5 appears in typeParam, folderNameParam and
      // mailFolderParam.
      mailIdParam = new UriQueryValidator.QueryParam(
              1,
              mailTable,
              Long.class,
              StringResolver.lastIndexOf(2255, "")
      );
      folderIdParam = new UriQueryValidator.QueryParam(
              2,
              mailProvider,
              Long.class,
              TextResolver.valueOf("", 4)
      );

      // Same leading int as mailIdParam, but checked by mailProvider instead of mailTable.
      attachIdParam = new UriQueryValidator.QueryParam(
              1,
              mailProvider,
              Long.class,
              StringResolver.lastIndexOf(137, "")
      );

      startParam = new UriQueryValidator.QueryParam(
              2,
              mailTable,
              Long.class,
              StringResolver.lastIndexOf(-29, "")
      );

      periodStartParam = new UriQueryValidator.QueryParam(
              2,
              mailItemTable,
              Long.class,
              TextResolver.valueOf("", 1419)
      );

      periodEndParam = new UriQueryValidator.QueryParam(
              3,
              mailItemTable,
              Long.class,
              StringResolver.lastIndexOf(625, "")
      );
      sortParam = new UriQueryValidator.QueryParam(
              4,
              mailItemTable,
              Long.class,
              StringResolver.lastIndexOf(855, "")
      );
      typeParam = new UriQueryValidator.QueryParam(
              5,
              mailItemTable,
              Long.class,
              TextResolver.valueOf("", 3)
      );
      folderCategoryParam = new UriQueryValidator.QueryParam(
              6,
              mailItemTable,
              Long.class,
              TextResolver.valueOf("", 1551)
      );
      // Unlike the Long params above, this one and the next two carry String values checked by
      // folderTable.
      folderNameParam = new UriQueryValidator.QueryParam(
              5,
              folderTable,
              String.class,
              TextResolver.valueOf("", 399)
      );
      folderRoleParam = new UriQueryValidator.QueryParam(6,
              folderTable,
              String.class,
              TextResolver.valueOf("", 148)
      );
      typeNameParam = new UriQueryValidator.QueryParam(
              7,
              folderTable,
              String.class,
              StringResolver.lastIndexOf(9, "")
      );
      // String-typed like the folderTable params, but checked by contactTable, which no other
      // param here uses.
      mailFolderParam = new UriQueryValidator.QueryParam(
              5,
              contactTable,
              String.class,
              StringResolver.lastIndexOf(137, "")
      );

      // Grouped with attachIdParam in attachAndAttachFolder.
      attachFolderParam = new UriQueryValidator.QueryParam(
              3,
              attachTable,
              Long.class,
              TextResolver.valueOf("", 165)
      );

      // Each single-element array wraps one param. The arrays hold references to the same
      // QueryParam objects, so every array containing a param sees that one instance.
      attachIdParams = new UriQueryValidator.QueryParam[]{attachIdParam};
      folderIdParams = new UriQueryValidator.QueryParam[]{folderIdParam};
      mailIdParams = new UriQueryValidator.QueryParam[]{mailIdParam};
      startParams = new UriQueryValidator.QueryParam[]{startParam};
      periodStartParams = new UriQueryValidator.QueryParam[]{periodStartParam};
      periodEndParams = new UriQueryValidator.QueryParam[]{periodEndParam};
      // These pairs mix value types: sortParam is Long and folderNameParam is String; typeParam is
      // Long and folderRoleParam is String.
      sortParams = new UriQueryValidator.QueryParam[]{sortParam, folderNameParam};
      typeParams = new UriQueryValidator.QueryParam[]{typeParam, folderRoleParam};
      // Mixes String-typed mailFolderParam and typeNameParam with Long-typed folderCategoryParam,
      // three different validators in one set.
      folderParams = new UriQueryValidator.QueryParam[]
              {mailFolderParam, folderCategoryParam, typeNameParam};
      // mailIdParam, periodEndParam, startParam, sortParam and attachIdParam each appear both in a
      // set of their own and in one of these pairs.
      mailIdAndPeriodEnd = new UriQueryValidator.QueryParam[]{mailIdParam, periodEndParam};
      startAndSort = new UriQueryValidator.QueryParam[]{startParam, sortParam};
      attachAndAttachFolder = new UriQueryValidator.QueryParam[]{attachIdParam, attachFolderParam};
    }
    catch (MailStateException7 e)
    {
    }
  }
}
