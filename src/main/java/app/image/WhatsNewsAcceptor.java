/*
 * Result consumer that ignores its argument and calls WhatsNewsReceiver.activateLocalProduct.
 */
package app.image;

import com.taldedor.player.receivers.WhatsNewsReceiver;

import callback.ResultConsumer;

public final class WhatsNewsAcceptor implements ResultConsumer
{
	@Override
	public final void accept(Object aBoolean)
	{
		WhatsNewsReceiver.activateLocalProduct();
	}
}
