/*
 * Plain holder of an id, a name and a value, with no parsing.
 */
package com.taldedor.player.data_access.structure;

public class SysTagArray {
    public int id;
    public String name;
    public String value;
}
