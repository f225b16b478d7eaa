/*
 * Copies the track, artist, album and title of an mp3agic ID3v1 tag into final fields when it is
 * constructed.
 */
package id3;

import com.mpatric.mp3agic.ID3v1Tag;

/**
 * The fields of an ID3v1 tag.
 */
public final class Id3v1Tag {
	public final String trackNumber;
	public final String artist;
	public final String album;
	public final String trackTitle;

	public Id3v1Tag(ID3v1Tag tag) {
		this.trackNumber = tag.getTrack();
		this.artist = tag.getArtist();
		this.album = tag.getAlbum();
		this.trackTitle = tag.getTitle();
	}
}
