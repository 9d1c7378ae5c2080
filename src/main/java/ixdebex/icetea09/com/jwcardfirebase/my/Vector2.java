/*
 * A serializable holder for two doubles in the public fields v1 and v2.
 */
package ixdebex.icetea09.com.jwcardfirebase.my;

import java.io.Serializable;

public class Vector2 implements Serializable {
    public double v1;
    public double v2;
}
