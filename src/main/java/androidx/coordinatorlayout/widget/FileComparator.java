package androidx.coordinatorlayout.widget;

import java.io.File;
import java.util.Comparator;

/**
 * The app's merged comparator; kind selects the order.
 */
public final class FileComparator implements Comparator<File> {
	public final int kind;

	public FileComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(File first, File second) {
		switch (kind) {
			case 2:
				// The file browser: folders before files, each by name regardless of case.
				if (first.isDirectory() != second.isDirectory())
					return first.isDirectory() ? -1 : 1;
				return first.getName().compareToIgnoreCase(second.getName());
			default:
				return first.compareTo(second);
		}
	}
}
