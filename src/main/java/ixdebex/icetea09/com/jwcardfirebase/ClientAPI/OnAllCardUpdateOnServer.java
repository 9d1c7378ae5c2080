/*
 * Callback for when the remain-home recount of all cards finishes.
 */
package ixdebex.icetea09.com.jwcardfirebase.ClientAPI;

public interface OnAllCardUpdateOnServer {
    void Success();
}
