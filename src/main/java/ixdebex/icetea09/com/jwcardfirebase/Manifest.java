/*
 * Holds the app's own C2D_MESSAGE permission name as a constant.
 */
package ixdebex.icetea09.com.jwcardfirebase;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ixdebex.icetea09.com.jwcardfirebase.permission.C2D_MESSAGE";
  }
}
