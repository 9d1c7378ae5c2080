/*
 * Callbacks for a phone-number lookup: user found and signed in, or no such user.
 */
package ixdebex.icetea09.com.jwcardfirebase.ClientAPI;

public interface OnAuthListener {
    void OnAuthSuccess();
    void OnNoExistUser();


}
