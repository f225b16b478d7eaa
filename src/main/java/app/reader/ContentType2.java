/*
 * Declares seven content kinds; their order fixes each constant's ordinal.
 */
package app.reader;

public enum ContentType2 {
	AvaText, AvaAudio, AvaStory, Pdf, Epub, Audio, Video;
}
