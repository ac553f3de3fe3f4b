/*
 * An interface with enable and debug switches, two name/value calls and flush; implementations
 * define what each call does.
 */
package jp.co.ixvano.carriermail;

public interface Tracker {

    public void setEnabled( boolean enabled );

    public void setDebug( boolean debug );

    public void record( String name, Object value );

    public void store( String name, Object value );

    public void flush();

}
