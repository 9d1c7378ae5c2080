/*
 * A pair of callbacks that tells the caller which dialog button was pressed.
 */
package ixdebex.icetea09.com.jwcardfirebase.my;

public interface YesNoCallback {
        void OnYes();

        void OnNO();
    }
