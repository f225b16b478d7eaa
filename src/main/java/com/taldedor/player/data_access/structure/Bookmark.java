/*
 * Holds a reading or listening position for a product and converts it to and from JSON for cloud
 * sync. writeJson nests the object from setContentJSON under "content" in an envelope carrying
 * product id, md5 hash, action and the fixed type "BOOKMARK". readJson takes that inner content
 * object.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark
{
	public static final int VERSION = 2;

	public int state;
	public long productId;
	public long page;
	public int audioPosition;
	public int audioLength;
	public int version;
    public String text;
    public String userId;
    public String hashCode;
    public String action;
    public boolean isDirty;

    private JSONObject setContentJSON() throws JSONException
    {
    	JSONObject context = new JSONObject();
		context.put("product_id", productId); // long value
		context.put("page", page); // long value
		context.put("version", version); // int value
		context.put("audioPosition", audioPosition); // int value
		context.put("audioLength", audioLength); // int value
		context.put("text", text); // string value
		
    	return context;
    }
	
    /**
     * product_id, page and text are required; audioPosition, audioLength and version default to 0
     * when absent, so content without audio fields still loads.
     */
    public void readJson(JSONObject context) throws JSONException
    {
    	productId = context.getLong("product_id");
    	page = context.getLong("page");
    	audioPosition = context.has("audioPosition") ? context.getInt("audioPosition") : 0;
        audioLength = context.has("audioLength") ? context.getInt("audioLength") : 0;
    	version = context.has("version") ? context.getInt("version") : 0;
    	text = context.getString("text");
    }
    
    public JSONObject writeJson() throws JSONException
    {
    	JSONObject bookmark = new JSONObject();
    	bookmark.put("product_id", productId); // long value
    	bookmark.put("md5", hashCode); // string value
    	bookmark.put("content", setContentJSON()); // complex value
		bookmark.put("type", "BOOKMARK"); // string value
		bookmark.put("action", action);
    	
    	return bookmark;
    }
}
