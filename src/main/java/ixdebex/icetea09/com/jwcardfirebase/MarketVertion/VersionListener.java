/*
 * Callback interface with one method that receives a version string.
 */
package ixdebex.icetea09.com.jwcardfirebase.MarketVertion;

public interface VersionListener {
    public void OnMarketVertion(String marketVersion);
}
