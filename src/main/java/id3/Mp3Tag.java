package id3;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2TagFactory;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NoSuchTagException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;

import net.sf.telneren.nio.ByteBuffer;

/**
 * The ID3 tags of an MP3 read from a book buffer: the ID3v2 tag at the start and the 128-byte
 * ID3v1 tag at the end, either of which may be absent. The buffer's position is kept.
 */
public final class Mp3Tag {
	public Id3v2Tag id3v2;
	public Id3v1Tag id3v1;

	public Mp3Tag(ByteBuffer buffer) throws IOException, UnsupportedTagException, InvalidDataException {
		long saved = buffer.position();
		try {
			long size = buffer.limit();
			if (size >= 10) {
				buffer.position(0);
				byte[] header = new byte[10];
				buffer.get(header);
				if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
					// synchsafe size after the 10-byte header, plus a 10-byte footer when flagged
					int tagSize = ((header[6] & 0x7F) << 21) | ((header[7] & 0x7F) << 14) | ((header[8] & 0x7F) << 7) | (header[9] & 0x7F);
					int total = 10 + tagSize + ((header[5] & 0x10) != 0 ? 10 : 0);
					if (total > size)
						throw new InvalidDataException("ID3v2 tag runs past the end of the file");
					byte[] bytes = new byte[total];
					buffer.position(0);
					buffer.get(bytes);
					try {
						id3v2 = new Id3v2Tag(ID3v2TagFactory.createTag(bytes));
					} catch (NoSuchTagException e) {
						id3v2 = null;
					}
				}
			}
			if (size >= ID3v1Tag.TAG_LENGTH) {
				byte[] bytes = new byte[ID3v1Tag.TAG_LENGTH];
				buffer.position(size - ID3v1Tag.TAG_LENGTH);
				buffer.get(bytes);
				try {
					id3v1 = new Id3v1Tag(new ID3v1Tag(bytes));
				} catch (NoSuchTagException e) {
					id3v1 = null;
				}
			}
		} finally {
			buffer.position(saved);
		}
	}

	public boolean hasId3v2() {
		return id3v2 != null;
	}

	public boolean hasId3v1() {
		return id3v1 != null;
	}

	/** The author of an audio book is its artist. Never null. */
	public String getAuthor() {
		return getArtist();
	}

	/** From the ID3v2 tag, else the ID3v1 tag; "" when neither has it. */
	public String getArtist() {
		String value = null;
		if (id3v2 != null)
			value = id3v2.tag.getArtist();
		if ((value == null || value.isEmpty()) && id3v1 != null)
			value = id3v1.artist;
		return value == null ? "" : value;
	}

	public String getAlbum() {
		String value = null;
		if (id3v2 != null)
			value = id3v2.tag.getAlbum();
		if ((value == null || value.isEmpty()) && id3v1 != null)
			value = id3v1.album;
		return value == null ? "" : value;
	}
}
