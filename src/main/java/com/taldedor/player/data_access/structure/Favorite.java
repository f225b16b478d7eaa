/*
 * Plain holder pairing a user with a content id and state.
 */
package com.taldedor.player.data_access.structure;

public class Favorite {
    public String userId;
    public long contentId;
    public int state;
}
