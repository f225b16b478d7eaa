/*
 * Builds a static table, indexed by the ordinal of each product format constant, that gives seven
 * named formats the case numbers 1 through 7, while every other format keeps 0. A switch over the
 * format can look up this table and branch on the stored number. For example, VIDEO_MP4 maps to 5
 * wherever its ordinal falls.
 */
package app.reader;

import com.taldedor.player.data_access.structure.ProductFormatType;

/**
 * Maps each product format to its case number in switches over the format.
 */
public abstract class ProductFormatOrdinals {

	/**
	 * Sized from values() at class load, so every format has a slot; a slot not assigned below
	 * stays 0, which matches no numbered case.
	 */
	public static final int[] $SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType = new int[ProductFormatType.values().length];

	static {
		// Each assignment has its own try, so a constant missing from the loaded enum raises
		// NoSuchFieldError, which is swallowed while the other mappings still apply.
		try {
			$SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType[ProductFormatType.TEXT_PDF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType[ProductFormatType.TEXT_EPUB.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType[ProductFormatType.AUDIO_MP3.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType[ProductFormatType.HTTP_Live_Streaming.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType[ProductFormatType.VIDEO_MP4.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType[ProductFormatType.VIDEO_MKV.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$taldedor$player$data_access$structure$ProductFormatType[ProductFormatType.VIDEO_FARAKETAB.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
	}
}
