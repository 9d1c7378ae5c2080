/*
 * Declares one no-argument OnSuccess callback, used to signal completion.
 */
package ixdebex.icetea09.com.jwcardfirebase.ClientAPI;

public interface OnMapDownComplete {
    void OnSuccess();

}
