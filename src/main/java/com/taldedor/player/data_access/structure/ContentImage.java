/*
 * Holds two link strings for a content image and its kind.
 */
package com.taldedor.player.data_access.structure;

public class ContentImage {

	public String firstLink;
	public String secondLink;
	public ContentImageType type;

}
