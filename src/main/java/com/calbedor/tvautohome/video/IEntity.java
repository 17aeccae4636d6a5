/*
 * Contract for objects that fill their own fields from a JSON object.
 */
package com.calbedor.tvautohome.video;

import org.json.JSONObject;

public interface IEntity 
{
	public abstract void parseJSON(JSONObject json) throws Exception;
}
