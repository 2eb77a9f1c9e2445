package com.renriza.mobilesdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation used to mark fields that contain a primary key value. This
 * provides a way for the SDK to determine which fields to pay attention to when merging lists of
 * entities that have a primary key
 */
@Retention(RetentionPolicy.RUNTIME)
@interface PrimaryKeyMarker {
}
