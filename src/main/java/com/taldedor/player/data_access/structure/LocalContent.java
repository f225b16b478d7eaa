package com.taldedor.player.data_access.structure;

/**
 * standard structure for local content objects
 *
 */
public class LocalContent extends Content {
}
