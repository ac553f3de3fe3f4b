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
  QueryValidators.SelectionValidator
  getSelectionValidator();

  /**
   * Enabled SelectionArgsValidator.
   */
  QueryValidators.SelectionArgsValidator
  getSelectionArgsValidator();

  /**
   * Enabled ProjectionValidator.
   */
  QueryValidators.ProjectionValidator
  getProjectionValidator();

  /**
   * Enabled SortOrderValidator.
   */
  QueryValidators.SortOrderValidator
  getSortOrderValidator();

  /**
   * Enabled QueryParams.
   */
  QueryValidators.QueryParam[]
  getParams();
}
