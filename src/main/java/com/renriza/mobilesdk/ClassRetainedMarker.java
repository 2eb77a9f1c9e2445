package com.renriza.mobilesdk;

/**
 * Marker annotation with the default (class file) retention.
 */
@interface ClassRetainedMarker {
}
