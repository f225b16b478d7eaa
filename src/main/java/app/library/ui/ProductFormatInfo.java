/*
 * Describes one product format by name, code, format type and whether it is available.
 */
package app.library.ui;

import com.taldedor.player.data_access.structure.ProductFormatType;

public final class ProductFormatInfo
{
	public String name, code;
	public ProductFormatType format;
	public boolean available;
}
