package id3;

import com.mpatric.mp3agic.ID3v2TextFrameData;

/**
 * The text of an ID3v2 text frame; toString gives it decoded.
 */
public final class FrameContent {
	private final ID3v2TextFrameData data;

	public FrameContent(ID3v2TextFrameData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return data.getText() == null ? null : data.getText().toString();
	}
}
