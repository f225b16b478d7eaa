/*
 * Maps numeric product format ids to file extensions and display names. Lookup by id is exact and
 * throws when nothing matches, while lookup by extension is a suffix scan in declaration order
 * with VIDEO_MP4 as the fallback. Display names come from a static map installed through setNames,
 * or else from an app string array indexed by id.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.PlayerApp;

import ir.ac.samt.bookreader.R;

import java.util.HashMap;
import java.util.Locale;

public enum ProductFormatType {
	TEXT_EPUB_FARAKETAB(9, "ava"), // Faraketab->Text->EPub
	TEXT_PDF(6, "pdf"), // PDF
	TEXT_EPUB(10, "epub"), // ePub
	TEXT_PDF_FARAKETAB(5, "ava"), // Faraketab->Text->PDF
	TEXT_FARAKETAB(1, "ava"), // Faraketab->Text
	TEXT_PRINTED(8, "ava"), // Faraketab->Text->Printed
	AUDIO_MP3(100, "mp3"), // MP3
	AUDIO_FARAKETAB2(12, "ava"),
	AUDIO_FARAKETAB(2, "ava"), // Faraketab->Audio
	TEXT_AUDIO_PICTURE_FARAKETAB(4, "ava"),
	TEXT_AUDIO_FARAKETAB(3, "ava"),
	PICTURE_FARAKETAB(7, "ava"),
	IMAGE_GALLERY_FARAKETAB(13, "ava"),
	HTTP_Live_Streaming(14, "m3u8"),
	VIDEO_FARAKETAB(11, "ava"), // Faraketab->Video
	VIDEO_MP4(101, "mp4"),
	VIDEO_MKV(102, "mkv");

	private final int id;
	private final String extension;
	private static HashMap<Integer, String> names;

	ProductFormatType(int id, String extension) {
		this.id = id;
		this.extension = extension;
	}

	/**
	 * Id 0 is rejected with NullPointerException and any other unknown id with
	 * IllegalArgumentException, so getExtension and getFormatName throw on these as well.
	 */
	public static ProductFormatType get(int id) {
		if (id == 0) {
			throw new NullPointerException();
		}
		for (ProductFormatType type : ProductFormatType.values())
			if (type.id == id)
				return type;
		throw new IllegalArgumentException(
				"no type corresponding to '" + id + "' was found");
	}

	/**
	 * The name is lowercased and tested with endsWith, no dot required, and the first declared
	 * match wins: every "ava" name resolves to TEXT_EPUB_FARAKETAB, and "clip.avi" matches nothing
	 * and returns VIDEO_MP4.
	 */
	public static ProductFormatType get(String extension) {
		for (ProductFormatType type : ProductFormatType.values())
			if (extension.toLowerCase(Locale.US).endsWith(type.extension))
				return type;
		return ProductFormatType.VIDEO_MP4;
	}

	public static String getExtension(int productFormatId) {
		return get(productFormatId).extension;
	}

	public static String getFormatName(int productFormatId) {
		return ProductFormatType.get(productFormatId).getName();
	}

	public static HashMap<Integer, String> getNames() {
		return names;
	}

	public static boolean isExtensionValuables(String fileName) {
		for (ProductFormatType type : ProductFormatType.values())
			if (fileName.toLowerCase(Locale.US).endsWith(type.extension))
				return true;
		return false;
	}

	public static void setNames(HashMap<Integer, String> names) {
		ProductFormatType.names = names;
	}

	public int getId() {
		return id;
	}

	/**
	 * A map that has been set wins even when it lacks the id, giving null; otherwise the resource
	 * array needs an entry at index id, e.g. index 102 for VIDEO_MKV.
	 */
	public String getName() {
		if (names != null)
			return names.get(getId());
		//noinspection UnnecessaryLocalVariable
		String name = PlayerApp.context.getResources().getStringArray(
				R.array.public_enum_media_types)[getId()];
		return name;
	}

	public String getExtension() {
		return extension;
	}
}
