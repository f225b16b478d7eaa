/*
 * Base model for a catalogue item whose people and attributes are held as JSON arrays, set from
 * strings and turned into Person and Attribute lists on each read. People carry role bit masks.
 * Each role getter walks the parsed people, keeps those whose mask has one given bit set, and
 * joins their names into one string. Static helpers map a content type to a drawable, and a
 * content id to a cover image file in a directory chosen by size and side, creating that directory
 * when needed. Parse failures are swallowed and give empty results rather than exceptions.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.callbacks.AppDatabase;

import com.taldedor.player.PlayerApp;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Content {

	public static final String TAG = "TALDEDOR_CONTENT";
	/**
	 * Raw attribute array. It stays null until setAttributes succeeds, and getAttributes returns
	 * an empty list while it is null.
	 */
	private JSONArray attributes;
	private String description;
	private int id;
	private float myRate;
	private String name;
	/**
	 * Raw people array. While it is null, every role getter returns an empty string before calling
	 * getPeople.
	 */
	private JSONArray people;
	private float rateAverage;
	private int rateCount;
	private int state;
	private String subtitle;
	/**
	 * Read as a ContentType ordinal when choosing the type icon.
	 */
	private int typeId;

	/**
	 * Returns null when the file is missing, cannot be decoded, cannot be read or needs more
	 * memory than is free. The stream is closed in the finally block even when decoding fails. The
	 * name is the getImagePath directory plus "/" and the id, passed through
	 * PlayerApp.getImagePath.
	 */
	public static Bitmap getImageCover(int contentId, boolean isSmall, boolean isFront) {
		Bitmap bitmap = null;
		String fileName = PlayerApp.getImagePath(getImagePath(isSmall, isFront) + "/" + contentId);
		if ((new File(fileName)).exists()) {
			try {
				FileInputStream fis = new FileInputStream(fileName);
				try {
					bitmap = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException ioe) {
				ioe.getMessage();
				ioe.fillInStackTrace();
			} catch (IOException ioe) {
				ioe.getMessage();
				ioe.fillInStackTrace();
			} catch (OutOfMemoryError ome) {
				ome.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Book shares its icon with every type that has no case of its own, such as Unknown or
	 * Journal.
	 */
	public static int getContentTypeImageResource(ContentType contentType) {
		switch (contentType) {
			case Movie:
				return R.drawable.ic_new_movie_selected;
			case Music:
				return R.drawable.ic_music_selected;
			case Lecture:
				return R.drawable.ic_lecture;
			case RadioAndTVProgram:
				return R.drawable.ic_radio_tv;
			case Book:
			default:
				return R.drawable.ic_book_selected;
		}
	}

	/**
	 * posType is read as a ContentType ordinal, so 7 gives Movie and the movie icon, while 11 or
	 * more falls back to the book icon.
	 */
	public static int getContentTypeImageResource(int posType) {
		if (posType < ContentType.values().length) {
			ContentType contentType = ContentType.values()[posType];
			return getContentTypeImageResource(contentType);
		} else {
			return R.drawable.ic_book_selected;
		}
	}

	/**
	 * Front covers go under content and back covers under content/back inside the images
	 * directory, each with a small subfolder for small images. For example, isSmall true and
	 * isFront false gives imagesDir/content/back/small. The directory and any missing parents are
	 * created before the path is returned.
	 */
	public static String getImagePath(boolean isSmall, boolean isFront) {
		String retStr = PlayerApp.getImagesDir();
		if (isFront) {
			retStr = retStr + "/content";
			if (isSmall) {
				retStr += "/small";
			}
		} else {
			retStr = retStr + "/content/back";
			if (isSmall) {
				retStr += "/small";
			}
		}
		File file = new File(retStr);
		if (!file.exists()) file.mkdirs();
		return retStr;
	}

	/**
	 * Unlike most role getters, actors (bit 0x200000) are joined with a single "/", and only the
	 * leading slash is cut. Names A and B give "A/B".
	 */
	public String getActors() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x200000) == 0x200000) {
				retStr += "/" + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(1);
		else retStr = "";
		return retStr;
	}

	/**
	 * Builds a new list on each call. If any entry throws while parsing, the result is an empty
	 * list rather than the entries read so far.
	 */
	public ArrayList<Attribute> getAttributes() {
		ArrayList<Attribute> retArray = new ArrayList<>();
		try {
			JSONArray attributes = this.attributes;
			if (attributes != null) {
				for (int i = 0; i < attributes.length(); i++) {
					JSONObject obj = attributes.getJSONObject(i);
					retArray.add(Attribute.parse(obj));
				}
			}
			return retArray;
		} catch (JSONException je) {
			je.getMessage();
			je.fillInStackTrace();
			return new ArrayList<>();
		}
	}

	public JSONArray getAttributesJson() {
		return attributes;
	}

	/**
	 * Each matching name is prefixed by a two-character separator, so the first two characters are
	 * cut after the loop. Authors A and B build separator+A+separator+B, which ends as A,
	 * separator, B. No match leaves the result empty.
	 */
	public String getAuthors() {
		if (people == null) return "";
		String retStr = "";
		// getPeople calls AppDatabase.parsePeople again on every call, so each role getter
		// rebuilds the person list for itself.
		for (Person author : getPeople()) {
			// A role is a bit mask. A person with role 3 counts as both publisher (bit 1) and
			// author (bit 2) and is listed by both getters.
			if ((author.role & 2) == 2) {
				retStr += "، " + author.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getCameraMan() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x4000000) == 0x4000000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getCollector() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x8000) == 0x8000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getConcessioner() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x2000) == 0x2000) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	/**
	 * Goes through the int overload, so an out-of-range typeId gets the book icon.
	 */
	public int getContentTypeImageResource() {
		return getContentTypeImageResource(typeId);
	}

	public String getCoverDesigner() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x400) == 0x400) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	/**
	 * Creator is bit 0x800, and the creator caption is also the fallback in getRoleCaption.
	 */
	public String getCreator() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x800) == 0x800) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Bit 0x4000. getMovieDirector reads a separate bit, 0x100000, so the two lists can differ.
	 */
	public String getDirector() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x4000) == 0x4000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getEditor() {
		if (people == null) return "";
		String retStr = "";
		for (Person editor : getPeople()) {
			if ((editor.role & 8) == 8) {
				retStr += "، " + editor.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getHarmonist() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x1000000) == 0x1000000) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public int getId() {
		return id;
	}

	public String getIllustorator() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x10000) == 0x10000) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	/**
	 * Large covers come from the folder without the small subfolder. The result is null when no
	 * file exists for this id.
	 */
	public Bitmap getLargeBackCover() {
		return getImageCover(getId(), false, false);
	}

	public Bitmap getLargeFrontCover() {
		return getImageCover(getId(), false, true);
	}

	public String getLecture() {
		if (people == null) return "";
		String retStr = "";
		for (Person lecture : getPeople()) {
			if ((lecture.role & 0x20) == 0x20) {
				retStr += "، " + lecture.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getLighters() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x10000000) == 0x10000000) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getManufactur() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x40000) == 0x40000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	/**
	 * Filled from the rate field by parseOwnData.
	 */
	public float getMyRate() {
		return myRate;
	}

	public String getMovieDirector() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x100000) == 0x100000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getMovieProvider() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x80000) == 0x80000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getMusician() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x20000000) == 0x20000000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getName() {
		return name;
	}

	public String getNarrator() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x40) == 0x40) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getOwnerMagazine() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x1000) == 0x1000) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	/**
	 * Converts the stored people array through AppDatabase.parsePeople. A JSONException there
	 * yields an empty list.
	 */
	public ArrayList<Person> getPeople() {
		try {
			return AppDatabase.parsePeople(people);
		} catch (JSONException je) {
			je.getMessage();
			je.fillInStackTrace();
		}
		return new ArrayList<>();
	}

	public JSONArray getPeopleJson() {
		return people;
	}

	/**
	 * Bit 0x400000, joined with the same two-character separator as the other role getters.
	 */
	public String getPeresenter() {
		if (people == null) return "";
		String retStr = "";
		for (Person creator : getPeople()) {
			if ((creator.role & 0x400000) == 0x400000) {
				retStr += "، " + creator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getPoet() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x2000000) == 0x2000000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getProvider() {
		if (people == null) return "";
		String retStr = "";
		for (Person provider : getPeople()) {
			if ((provider.role & 0x10) == 0x10) {
				retStr += "، " + provider.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public String getPublisher() {
		if (people == null) return "";
		String retStr = "";
		for (Person publisher : getPeople()) {
			if ((publisher.role & 1) == 1) {
				retStr += "، " + publisher.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public float getRateAverage() {
		return rateAverage;
	}

	public int getRateCount() {
		return rateCount;
	}

	public String getSinger() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x800000) == 0x800000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	/**
	 * Small covers sit in the small subfolder of the back or front directory.
	 */
	public Bitmap getSmallBackCover() {
		return getImageCover(getId(), true, false);
	}

	public Bitmap getSmallFrontCover() {
		return getImageCover(getId(), true, true);
	}

	public String getSoundRecorder() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x8000000) == 0x8000000) {
				retStr += "، " + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public int getState() {
		return state;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Bit 0x40000000, joined with "/" and trimmed by one character, as in getActors.
	 */
	public String getSupplies() {
		if (people == null) return "";
		String retStr = "";
		for (Person person : getPeople()) {
			if ((person.role & 0x40000000) == 0x40000000) {
				retStr += "/" + person.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(1);
		else retStr = "";
		return retStr;
	}

	public String getTranslator() {
		if (people == null) return "";
		String retStr = "";
		for (Person translator : getPeople()) {
			if ((translator.role & 4) == 4) {
				retStr += "، " + translator.name;
			}
		}
		if (retStr.length() > 2) retStr = retStr.substring(2);
		else retStr = "";
		return retStr;
	}

	public int getTypeId() {
		return typeId;
	}

	/**
	 * Reads the required rate field as a double and narrows it to float. A missing or non-numeric
	 * rate throws JSONException and leaves myRate unchanged.
	 */
	public void parseOwnData(JSONObject obj) throws JSONException {
		setMyRate((float) obj.getDouble("rate"));
	}

	/**
	 * Matches only the single-bit roles listed here. Any other value, including a combined mask
	 * such as 3 or a bit such as 0x100000, gets the creator caption.
	 */
	public int getRoleCaption(int role) {
		switch (role) {
			case 1:
				return R.string.product_lbl_publisher;
			case 2:
				return R.string.product_lbl_writer;
			case 4:
				return R.string.product_lbl_translator;
			case 8:
				return R.string.product_lbl_editor;
			case 16:
				return R.string.product_lbl_provider;
			case 32:
				return R.string.product_lbl_lecturer;
			case 64:
				return R.string.product_lbl_narrator;
			case 2048:
				return R.string.product_lbl_creator;
			case 8192:
				return R.string.product_lbl_concessioner;
			case 16384:
				return R.string.product_lbl_director;
		}

		return R.string.product_lbl_creator;
	}

	/**
	 * On malformed JSON the exception is swallowed and the previous array is kept, because the
	 * field is assigned only after parsing succeeds.
	 */
	public void setAttributes(String attributes) {
		try {
			this.attributes = new JSONArray(attributes);
		} catch (JSONException je) {
			je.getMessage();
			je.fillInStackTrace();
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMyRate(float myRate) {
		this.myRate = myRate;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Same as setAttributes: a bad string leaves the earlier people array in place.
	 */
	public void setPeople(String people) {
		try {
			this.people = new JSONArray(people);
		} catch (JSONException je) {
			je.getMessage();
			je.fillInStackTrace();
		}
	}

	public void setRateAverage(float rateAverage) {
		this.rateAverage = rateAverage;
	}

	public void setRateCount(int rateCount) {
		this.rateCount = rateCount;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Read as a ContentType ordinal by getContentTypeImageResource.
	 */
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

}
