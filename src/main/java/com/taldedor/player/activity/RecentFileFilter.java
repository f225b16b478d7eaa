/*
 * Accepts a file only when the pattern is found anywhere in its name (find, not a full match) and
 * its last-modified time is strictly after minModified.
 */
package com.taldedor.player.activity;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class RecentFileFilter implements FileFilter {
    public final Pattern pattern;
    public final long minModified;

    public RecentFileFilter(Pattern pattern, long minModified) {
        this.pattern = pattern;
        this.minModified = minModified;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return pattern.matcher(name).find() && file.lastModified() > minModified;
    }
}
