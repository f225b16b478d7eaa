package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.taldedor.player.MediaPlayerAction;
import com.taldedor.player.MediaPlayerService;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ShopProduct;

import app.reader.BookContent;

import java.util.ArrayList;

import push.PictureLoadedCallback;

/**
 * The app's merged Runnable: kind selects the task, owner is the object it works on, first and second its
 * values.
 */
public final class ArgumentTask implements Runnable {
	public final int kind;
	public final Object owner;
	public final Object first;
	public final Object second;

	public ArgumentTask(Object owner, int kind, Object first, Object second) {
		this.kind = kind;
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void run() {
		switch (kind) {
			case 1: {
				// Runs on its own thread (MediaPlayerService.prepareQueue): waits until every shop
				// product of the content has been found, downloaded or activated, puts the local
				// products found in the shop's order and has the main thread add them to the playlist.
				MediaPlayerService service = (MediaPlayerService) owner;
				ArrayList<LocalProduct> list = (ArrayList<LocalProduct>) first;
				ArrayList<ShopProduct> shopProducts = (ArrayList<ShopProduct>) second;
				try {
					service.downloadGate.acquire();
				} catch (InterruptedException e) {
					return;
				}
				ArrayList<LocalProduct> ordered = new ArrayList<>();
				synchronized (list) {
					for (ShopProduct sp : shopProducts)
						for (LocalProduct product : list)
							if (product != null && product.getProductId() == sp.getProductId()) {
								ordered.add(product);
								break;
							}
				}
				// The items slots stay null until a transfer starts for that window.
				service.items = new BookContent[ordered.size()];
				service.products = ordered.toArray(new LocalProduct[0]);
				service.mainHandler.post(new MediaPlayerAction(service, 1));
				return;
			}
			case 12:
				// On the main thread (NotifShowWorker): loads the notification's big picture; the
				// callback posts the notification.
				Glide.with(((Context) owner).getApplicationContext()).load((String) first).asBitmap()
						.into((PictureLoadedCallback) second);
				return;
			default:
				return;
		}
	}
}
