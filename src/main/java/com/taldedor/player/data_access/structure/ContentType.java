/*
 * Content kinds indexed by ordinal. getFromID maps 7 to Movie, and maps 0, negatives and 11 or
 * more to Unknown.
 */
package com.taldedor.player.data_access.structure;

public enum ContentType {

	Unknown, Book, Lecture, TrainingCourse, RadioAndTVProgram, Reserved, Journal, Movie, Music, Image, Live;

	public static ContentType getFromID(int idValue) {
		ContentType[] values = ContentType.values();
		if ((idValue > 0) && (idValue < values.length)) {
			return values[idValue];
		} else {
			return Unknown;
		}
	}
}
