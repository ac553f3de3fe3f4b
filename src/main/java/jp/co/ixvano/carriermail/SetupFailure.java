/*
 * Unchecked exception that adds no members to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class SetupFailure extends RuntimeException
{
}
