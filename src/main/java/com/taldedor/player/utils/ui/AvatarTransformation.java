/*
 * Crops the centred square of the source bitmap and paints it as a circle into a square bitmap.
 * The bitmap comes from Glide's pool when one is there and is created otherwise.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for avatars: the centre square of the picture, cut to a circle.
 */
public class AvatarTransformation extends BitmapTransformation {

	public AvatarTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// The offsets centre the square: a 400x300 source gives size 300, x = 50, y = 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null)
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader samples the cropped square at its own size, so the circle drawn from 0..size
		// shows it unscaled.
		BitmapShader shader = new BitmapShader(Bitmap.createBitmap(source, x, y, size, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// Glide uses this id as part of its cache key for transformed images.
		return "com.taldedor.player.utils.ui.AvatarTransformation";
	}
}
