package com.renriza.mobilesdk;

/**
 * An annotation used to mark fields that contain a primary key value. This
 * provides a way for the SDK to determine which fields to pay attention to when merging lists of
 * entities that have a primary key
 */
@interface PrimaryKeyMarker {
}
