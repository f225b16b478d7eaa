/*
 * Four constants without fields; only their names and ordinals tell them apart.
 */
package com.taldedor.player.data_access.structure;

public enum SearchType {
	include_contents, include_persons, include_subjects, include_tags
}
