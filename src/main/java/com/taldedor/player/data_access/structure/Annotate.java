/*
 * Holds one highlight or note annotation and converts it to and from JSON for cloud sync.
 * writeJson builds an envelope with product id, md5 hash, action and the fixed type "ANNOTATION",
 * and nests the object from writeContentJSON under "content". readJson expects that inner content
 * object, not the envelope. Which field goes under "text" and which under "selection_text" depends
 * on type, so the writer and the reader must stay in step.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Annotate
{
	public static final int VERSION = 1;
	
	/**
	 * These values of type decide how text and selectionText map onto the JSON keys.
	 */
	public static final int HIGHLIGHT_TYPE = 0;
	public static final int NOTE_TYPE = 1;

	public int id;
	public long productId;
	public long page;
	public int version;
	public int start;
	public int end;
    public int type;
    public int startSentence;
	public String userId;
	public String selectionText;
	public String text;
	public String hashCode;
    public String action;
    public boolean isDirty;

    private JSONObject writeContentJSON() throws JSONException
    {
    	JSONObject context = new JSONObject();
		context.put("product_id", productId); // long value
		context.put("page", page); // long value
		context.put("version", version); // int value
		context.put("start", start); // int value
		context.put("end", end); // int value
		
		// selectionText must be non-null here, since its length is read; a 150-character selection
		// is stored as its first 100 characters, and a shorter one is stored whole.
		String textValue = "";
		
		// the selected text is cut to at most 100 characters
		if (selectionText.length() > 100)
			textValue = selectionText.substring(0, 100);
		else
			textValue = selectionText;
		
		// A highlight stores its selection under "text" with an empty selection_text; a type other
		// than the two constants writes neither key.
		if (type == Annotate.HIGHLIGHT_TYPE)
		{	
			context.put("text", textValue);
			context.put("selection_text", "");
		}
		else if (type == Annotate.NOTE_TYPE)
		{
			context.put("text", text);
			context.put("selection_text", textValue);
		}
		
		context.put("type", type);
		
		return context;
    }
	
    public void readJson(JSONObject context) throws JSONException
    {
    	productId = context.getLong("product_id");
    	page = context.getLong("page");
    	start = context.getInt("start");
    	end = context.getInt("end");
    	type = context.getInt("type");
    	
		// Mirrors writeContentJSON, so a highlight's text comes back as the empty string; for any
		// other type both strings keep their previous values.
		if (type == Annotate.HIGHLIGHT_TYPE)
		{	
			selectionText = context.getString("text");
			text = context.getString("selection_text");
		}
		else if (type == Annotate.NOTE_TYPE)
		{
			text = context.getString("text");
			selectionText = context.getString("selection_text");
		}
    	
    	// Content written without a version reads as 0.
    	version = context.has("version") ? context.getInt("version") : 0;
    }
    
    public JSONObject writeJson() throws JSONException
    {
    	JSONObject Annotate = new JSONObject();
    	Annotate.put("product_id", productId); // long value
    	Annotate.put("md5", hashCode); // string value
    	Annotate.put("content", writeContentJSON()); // complex value
		Annotate.put("type", "ANNOTATION"); // string value
		Annotate.put("action", action);
		
    	return Annotate;
    }
}
