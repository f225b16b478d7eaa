/*
 * Kinds of content image: main picture, screenshot or trailer.
 */
package com.taldedor.player.data_access.structure;

public enum ContentImageType {

	Main, ScreenShot, Trailer

}
