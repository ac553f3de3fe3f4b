/*
 * Final class holding one compile-time constant, DEBUG, set to false.
 */
package jp.co.ixvano.carriermail;

public final class FeatureFlags {
    public final static boolean DEBUG = false;
};
