/*
 * A callback that hands a single boolean result back to its caller.
 */
package ixdebex.icetea09.com.jwcardfirebase.my;

public interface BooleanCallback {
    void OnResult(boolean r);
}
