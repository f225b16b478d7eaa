package com.taldedor.player.data_access.structure;

/**
 * Ids of the binary file formats a product can have; each id is a distinct bit.
 */
public final class BinaryFormatIds {
    /**
     * Text file type.
     */
    public static final long Text = 1;
    /**
     * Audio file type.
     */
    public static final long Audio = 2;
    /**
     * Image file type.
     */
    public static final long Image = 4;
    /**
     * Pdf file type.
     */
    public static final long PDF = 8;
    /**
     * Physical format for products.
     */
    public static final long Physical  = 16;
    /**
     * ePub
     */
    public static final long Epub  = 32;
}
