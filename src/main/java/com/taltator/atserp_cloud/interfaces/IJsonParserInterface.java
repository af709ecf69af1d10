/*
 * Callback for web replies; CallWebService casts its context to it.
 */
package com.taltator.atserp_cloud.interfaces;

import org.json.JSONObject;

public interface IJsonParserInterface {

    void parseJsonResult(JSONObject json, String webserviceName);
}
