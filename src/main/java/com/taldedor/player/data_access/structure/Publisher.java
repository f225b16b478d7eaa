/*
 * Holds a publisher's id, title and logo link, and loads its stored logo bitmap from local files.
 * getImageCover builds the file path from getImagePath and the id, so reading a cover also creates
 * the publisher images directory when it is missing.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldedor.player.PlayerApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Publisher {
	public static final String TAG = "PERSONS";
	private int id, bookCount;
	private String title, logoLink;

	public static Publisher create(int id, String title, String logoLink) {
		Publisher info = new Publisher();

		info.id = id;
		info.title = title;
		info.logoLink = logoLink;

		return info;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null when the file is absent or cannot be decoded by BitmapFactory; exceptions from
	 * opening or closing the stream are swallowed rather than thrown.
	 */
	public Bitmap getImageCover() {
		String imagePath = PlayerApp.getImagePath(getImagePath() + "/" + getId());
		Bitmap thumbnail = null;

		if (!(new File(imagePath)).exists()) {
			return null;
		}

		try {
			FileInputStream fileInputStream = new FileInputStream(imagePath);
			thumbnail = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.getMessage();
			e.fillInStackTrace();
		} catch (IOException e) {
			e.getMessage();
			e.fillInStackTrace();
		}

		return thumbnail;
	}

	/**
	 * Creates the publisher subdirectory under the images directory when it does not exist yet,
	 * then returns its path.
	 */
	public String getImagePath() {
        String path = PlayerApp.getImagesDir() + "/" + "publisher";

        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

	public String getLogoLink() {
		return logoLink;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogoLink(String logoLink) {
		this.logoLink = logoLink;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Copies only id and title; logoLink is left null in the copy.
	 */
	@Override
	public Publisher clone(){
		Publisher publisher = new Publisher();
		publisher.id = id;
		publisher.title = title;
		return publisher;
	}
}
