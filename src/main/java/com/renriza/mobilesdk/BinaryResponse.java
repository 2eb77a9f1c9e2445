/*
 * Carries a raw byte payload with its status code; nothing is parsed, and getResponse returns
 * null.
 */
package com.renriza.mobilesdk;

class BinaryResponse extends ApiResponse {
    private byte[] data;

	public BinaryResponse(int responseCode, byte[] data) {
		super(responseCode);
        this.data = data;
    }
    
    byte[] getData() {
    	return this.data;
    }

    @Override
	public String getResponse() {
		return null;
	}    
}
