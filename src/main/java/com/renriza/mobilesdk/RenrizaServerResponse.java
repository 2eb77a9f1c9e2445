package com.renriza.mobilesdk;

/**
 * A server reply: the HTTP status code and the body as text.
 */
public interface RenrizaServerResponse {

    int getResponseCode();

    String getResponse();
}
