/*
 * Plain holder for two android Point positions, portLocation and landLocation.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Point;

public class FloatingLocation {
    public Point portLocation;
    public Point landLocation;
}
