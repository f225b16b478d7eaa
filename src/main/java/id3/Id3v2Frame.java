package id3;

import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2TextFrameData;
import com.mpatric.mp3agic.InvalidDataException;

/**
 * One ID3v2 frame; content holds its text, or is null when the frame is not a text frame.
 */
public final class Id3v2Frame {
	public final FrameContent content;

	public Id3v2Frame(ID3v2Frame frame) {
		FrameContent text = null;
		try {
			text = new FrameContent(new ID3v2TextFrameData(frame.hasUnsynchronisation(), frame.getData()));
		} catch (InvalidDataException e) {
			text = null;
		}
		this.content = text;
	}
}
