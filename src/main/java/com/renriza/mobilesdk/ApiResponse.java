/*
 * Holds an HTTP status code and, when a non-empty body parses as a JSON object, that object.
 * getResponse re-serializes the parsed object, and getRedirectUrl reads its "redirect" member;
 * both return null rather than throw when no body was parsed.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ApiResponse implements RenrizaServerResponse {

    // Raw response code of response
	private int responseCode;
	
	@Override
	public int getResponseCode() {
	    return this.responseCode;
	}

	// Parsed response contents
    private JsonObject json;

    ApiResponse(int responseCode) {
    	this.responseCode = responseCode;
    }
    
    ApiResponse(int responseCode, String response) {
    	this.responseCode = responseCode;
    	// An unparseable or non-object body leaves json null without raising an error.
    	parseBody(response);
    }
    
	@Override
	public String getResponse() {
	    String responseString = null;
	    try {
	    	// With no parsed body this throws, the trace is printed, and null is returned.
	    	responseString = json.toString();
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	    }
	
	    return responseString;
	}
	
	JsonObject getJson() {
		return this.json;
	}
    
    void parseBody(String jsonString) {
	    try {
	        if (jsonString != null && !jsonString.equals("")) {
	            JsonParser jsonParser = new JsonParser();
	            json = jsonParser.parse(jsonString).getAsJsonObject();
	        }
	    } catch (Exception e) {}
    }

    String getRedirectUrl() {
        String redirectUrl = null;
        try {
            // A null json, an absent "redirect" key, or an object or array value all throw here
            // and yield null.
            redirectUrl = this.json.get("redirect").getAsString();
        } catch (Exception e) {
            // No redirect in the response.
        }
        return redirectUrl;
    }
    
}
