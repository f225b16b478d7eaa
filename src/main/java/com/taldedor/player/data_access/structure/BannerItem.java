/*
 * Wraps one banner read from JSON: an optional link url and an image address passed through
 * ShopUtils.toWebpUrl.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.utils.ShopUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerItem
{
    private String url;
    private String srcImage;
    
	public BannerItem(JSONObject data) throws JSONException
    {
    	// url stays null when the key is absent.
    	if(data.has("url"))
    		url = data.getString("url");
    	srcImage = ShopUtils.toWebpUrl(ShopUtils.getStringOrNull(data, "src_image"));
    }
	
	public String getSrcImage()
	{
		return srcImage;
	}
	
	public String getUrl()
	{
		return url;
	}
}
