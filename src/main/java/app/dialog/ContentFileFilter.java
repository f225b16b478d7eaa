package app.dialog;

import com.taldedor.player.data_access.structure.ProductFormatType;

import java.io.File;
import java.io.FileFilter;

public final class ContentFileFilter implements FileFilter
{
	public final int mode;

	public ContentFileFilter(final int mode)
	{
		this.mode = mode;
	}

	// Mode 0 accepts folders and supported content files; any other mode accepts all but the MultiDex lock file
	@Override
	public final boolean accept(final File pathname)
	{
		switch (mode)
		{
			case 0:
				// Directories pass regardless of their extension, so folders are always listed.
				return pathname.isDirectory() || ProductFormatType.isExtensionValuables(pathname.getName());
			default:
				return !pathname.getName().equals("MultiDex.lock");
		}
	}
}
