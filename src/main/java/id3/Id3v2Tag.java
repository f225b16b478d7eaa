package id3;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v22Tag;
import com.mpatric.mp3agic.ID3v2FrameSet;

/**
 * An ID3v2 tag. Version 2.2 (isOldVersion) names its frames with three letters, later versions
 * with four.
 */
public final class Id3v2Tag {
	public final AbstractID3v2Tag tag;
	public final boolean isOldVersion;

	public Id3v2Tag(AbstractID3v2Tag tag) {
		this.tag = tag;
		this.isOldVersion = tag instanceof ID3v22Tag;
	}

	/** The first frame with this id, or null. */
	public Id3v2Frame getFrame(String id) {
		ID3v2FrameSet frameSet = tag.getFrameSets().get(id);
		if (frameSet == null || frameSet.getFrames().isEmpty())
			return null;
		return new Id3v2Frame(frameSet.getFrames().get(0));
	}

	/** The embedded picture's bytes, or null. */
	public byte[] getImage() {
		return tag.getAlbumImage();
	}
}
