/*
 * Implemented by host activities; onResume passes a title and a message that may be null.
 */
package jp.co.ixvano.carriermail;

public abstract interface TitleHost
{
  public abstract void setTitles(String title, String message);
}
