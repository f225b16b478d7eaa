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
 * The app's merged Runnable: kind selects the task, b is the object it works on, c and d its
 * values.
 */
public final class l implements Runnable {
	public final int a;
	public final Object b;
	public final Object c;
	public final Object d;

	public l(Object owner, int kind, Object first, Object second) {
		this.a = kind;
		this.b = owner;
		this.c = first;
		this.d = second;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void run() {
		switch (a) {
			case 1: {
				// Runs on its own thread (MediaPlayerService.prepareQueue): waits until every shop
				// product of the content has been found, downloaded or activated, puts the local
				// products found in the shop's order and has the main thread add them to the playlist.
				MediaPlayerService service = (MediaPlayerService) b;
				ArrayList<LocalProduct> list = (ArrayList<LocalProduct>) c;
				ArrayList<ShopProduct> shopProducts = (ArrayList<ShopProduct>) d;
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
				Glide.with(((Context) b).getApplicationContext()).load((String) c).asBitmap()
						.into((PictureLoadedCallback) d);
				return;
			default:
				return;
		}
	}
}
