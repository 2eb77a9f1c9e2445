package com.elmevel.tendsecure.setup;

/**
 * HTTP methods of the camera set-up calls.
 */
public enum RequestMethod {
    GET,
    PUT,
    POST
}
