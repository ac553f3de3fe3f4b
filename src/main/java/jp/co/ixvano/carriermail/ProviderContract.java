package jp.co.ixvano.carriermail;

/**
 * Describes the validators and parameters that apply to a ContentProvider query.
 */
public interface ProviderContract
{
  /**
   * Content Provider Uri to query against.
   */
  String
  getUri();

  /**
   * API number.
   */
  int
  getApiNum();

  /**
   * Enabled SelectionValidator.
   */
  UriQueryValidator.SelectionValidator
  getSelectionValidator();

  /**
   * Enabled SelectionArgsValidator.
   */
  UriQueryValidator.SelectionArgsValidator
  getSelectionArgsValidator();

  /**
   * Enabled ProjectionValidator.
   */
  UriQueryValidator.ProjectionValidator
  getProjectionValidator();

  /**
   * Enabled SortOrderValidator.
   */
  UriQueryValidator.SortOrderValidator
  getSortOrderValidator();

  /**
   * Enabled QueryParams.
   */
  UriQueryValidator.QueryParam[]
  getParams();
}
