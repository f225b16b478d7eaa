/*
 * Carries one synced record as parsed from JSON: its md5 hash, type, action and the content kept
 * as a string. The BOOKMARK and ANNOTATION constants match the type values written by the Bookmark
 * and Annotate envelopes.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudData
{	
	// cloud data file types
	public static final String BOOKMARK = "BOOKMARK";
	public static final String ANNOTATION = "ANNOTATION";
	public static final String LAST_READ_PAGE = "LAST_READ_PAGE";
	
	private String hashCode;
	private String content;
	private String type;
	private String action;
	
	/**
	 * All four keys are required; a missing one throws JSONException.
	 */
	public static CloudData parse(JSONObject json) throws JSONException
	{
		CloudData data = new CloudData();
		
		data.hashCode = json.getString("md5");
		data.content = json.getString("content");
		data.type = json.getString("type");
		data.action = json.getString("action");
		
		return data;
	}
	
	public String getAction()
	{
		return action;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public String getHashCode()
	{
		return hashCode;
	}
	
	public String getType()
	{
		return type;
	}
}
