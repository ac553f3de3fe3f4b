package jp.co.ixvano.carriermail;

/**
 * Validators and query parameters used to check ContentProvider queries.
 */
public class CarrierMailContract
{

  private CarrierMailContract() {

  }

  /* -- Default Projections -- */
  public static QueryValidators.ProjectionValidator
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
  public static QueryValidators.SelectionValidator
          selectionValidator;

  public static QueryValidators.SelectionArgsValidator
          mailSelectionArgs,
          folderSelectionArgs,
          attachSelectionArgs;

  public static QueryValidators.SortOrderValidator
          sortOrderValidator;

  /* -- Selection Range Validators -- */
  private static QueryValidators.NonNegativeIdValidator
          mailProvider;

  public static QueryValidators.NonNegativeNumberValidator
          mailTable;

  public static QueryValidators.NonNegativeLongValidator
          attachTable;

  public static QueryValidators.IntRangeValidator
          mailItemTable;

  public static QueryValidators.NonEmptyPatternValidator
          folderTable;

  public static QueryValidators.DateRangeValidator
          contactTable;

  /* -- Query Parameters -- */
  public static QueryValidators.QueryParam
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
  public static QueryValidators.QueryParam[]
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

  static
  {
    try
    {
      mailListProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(4, ""),
                      TextResolver.valueOf("", 76),
                      TextResolver.valueOf("", 6),
                      StringResolver.lastIndexOf(1265, "")));

      folderProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 5), StringResolver.lastIndexOf(3, "")));

      attachProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 943), TextResolver.valueOf("", 76)));

      mailDetailProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(1769, ""),
                      TextResolver.valueOf("", -52),
                      TextResolver.valueOf("", 6)));

      accountProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 6), TextResolver.valueOf("", 131)));

      periodProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 2205),
                      StringResolver.lastIndexOf(43, ""),
                      StringResolver.lastIndexOf(-93, ""),
                      TextResolver.valueOf("", -10)));

      mailCountProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 285), TextResolver.valueOf("", 6)));

      mailStatusProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(3, ""), TextResolver.valueOf("", -107)));

      folderStatusProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(69, ""),
                      StringResolver.lastIndexOf(5, "")));

      contactProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(-70, ""),
                      TextResolver.valueOf("", -57)));

      groupProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(5, ""),
                      StringResolver.lastIndexOf(4, "")));

      sentProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 253), StringResolver.lastIndexOf(6, "")));

      draftProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(3, ""), TextResolver.valueOf("", 5)));

      trashProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 217),
                      TextResolver.valueOf("", 5)));

      searchProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(86, ""),
                      StringResolver.lastIndexOf(146, ""),
                      StringResolver.lastIndexOf(455, "")));

      archiveProjection = new QueryValidators.ProjectionValidator(
              String.format(StringResolver.lastIndexOf(77, ""),
                      StringResolver.lastIndexOf(-35, ""),
                      StringResolver.lastIndexOf(40, ""),
                      StringResolver.lastIndexOf(3, "")));

      settingProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 1677),
                      TextResolver.valueOf("", 3),
                      StringResolver.lastIndexOf(3, "")));

      syncProjection = new QueryValidators.ProjectionValidator(
              String.format(TextResolver.valueOf("", 2583),
                      StringResolver.lastIndexOf(1089, ""),
                      StringResolver.lastIndexOf(92, ""),
                      TextResolver.valueOf("", 31)));

      selectionValidator = new QueryValidators.SelectionValidator(
              new String
                      (StringResolver.lastIndexOf(-77, "")));
      mailSelectionArgs = new QueryValidators.SelectionArgsValidator(
              new String
                      (StringResolver.lastIndexOf(8, "")));
      folderSelectionArgs = new QueryValidators.SelectionArgsValidator(
              new String
                      (StringResolver.lastIndexOf(57, "")));
      attachSelectionArgs = new QueryValidators.SelectionArgsValidator(
              new String
                      (StringResolver.lastIndexOf(1239, "")));
      sortOrderValidator = new QueryValidators.SortOrderValidator(
              new String
                      (StringResolver.lastIndexOf(5, "")));

      mailProvider = new QueryValidators.NonNegativeIdValidator();
      mailTable = new QueryValidators.NonNegativeNumberValidator();
      attachTable = new QueryValidators.NonNegativeLongValidator();
      mailItemTable = new QueryValidators.IntRangeValidator();
      folderTable = new QueryValidators.NonEmptyPatternValidator();
      contactTable = new QueryValidators.DateRangeValidator();

      mailIdParam = new QueryValidators.QueryParam(
              1,
              mailTable,
              Long.class,
              StringResolver.lastIndexOf(2255, "")
      );
      folderIdParam = new QueryValidators.QueryParam(
              2,
              mailProvider,
              Long.class,
              TextResolver.valueOf("", 4)
      );

      attachIdParam = new QueryValidators.QueryParam(
              1,
              mailProvider,
              Long.class,
              StringResolver.lastIndexOf(137, "")
      );

      startParam = new QueryValidators.QueryParam(
              2,
              mailTable,
              Long.class,
              StringResolver.lastIndexOf(-29, "")
      );

      periodStartParam = new QueryValidators.QueryParam(
              2,
              mailItemTable,
              Long.class,
              TextResolver.valueOf("", 1419)
      );

      periodEndParam = new QueryValidators.QueryParam(
              3,
              mailItemTable,
              Long.class,
              StringResolver.lastIndexOf(625, "")
      );
      sortParam = new QueryValidators.QueryParam(
              4,
              mailItemTable,
              Long.class,
              StringResolver.lastIndexOf(855, "")
      );
      typeParam = new QueryValidators.QueryParam(
              5,
              mailItemTable,
              Long.class,
              TextResolver.valueOf("", 3)
      );
      folderCategoryParam = new QueryValidators.QueryParam(
              6,
              mailItemTable,
              Long.class,
              TextResolver.valueOf("", 1551)
      );
      folderNameParam = new QueryValidators.QueryParam(
              5,
              folderTable,
              String.class,
              TextResolver.valueOf("", 399)
      );
      folderRoleParam = new QueryValidators.QueryParam(6,
              folderTable,
              String.class,
              TextResolver.valueOf("", 148)
      );
      typeNameParam = new QueryValidators.QueryParam(
              7,
              folderTable,
              String.class,
              StringResolver.lastIndexOf(9, "")
      );
      mailFolderParam = new QueryValidators.QueryParam(
              5,
              contactTable,
              String.class,
              StringResolver.lastIndexOf(137, "")
      );

      attachFolderParam = new QueryValidators.QueryParam(
              3,
              attachTable,
              Long.class,
              TextResolver.valueOf("", 165)
      );

      attachIdParams = new QueryValidators.QueryParam[]{attachIdParam};
      folderIdParams = new QueryValidators.QueryParam[]{folderIdParam};
      mailIdParams = new QueryValidators.QueryParam[]{mailIdParam};
      startParams = new QueryValidators.QueryParam[]{startParam};
      periodStartParams = new QueryValidators.QueryParam[]{periodStartParam};
      periodEndParams = new QueryValidators.QueryParam[]{periodEndParam};
      sortParams = new QueryValidators.QueryParam[]{sortParam, folderNameParam};
      typeParams = new QueryValidators.QueryParam[]{typeParam, folderRoleParam};
      folderParams = new QueryValidators.QueryParam[]
              {mailFolderParam, folderCategoryParam, typeNameParam};
      mailIdAndPeriodEnd = new QueryValidators.QueryParam[]{mailIdParam, periodEndParam};
      startAndSort = new QueryValidators.QueryParam[]{startParam, sortParam};
      attachAndAttachFolder = new QueryValidators.QueryParam[]{attachIdParam, attachFolderParam};
    }
    catch (MailStateException7 e)
    {
    }
  }
}
