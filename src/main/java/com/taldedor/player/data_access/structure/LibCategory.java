/*
 * Plain holder for a category id, name and two product strings.
 */
package com.taldedor.player.data_access.structure;

public class LibCategory {
    public int id;
    public String name;
    public String productIds;
    public String productAbns;
}
