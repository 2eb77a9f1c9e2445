package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

//-----------------------------------------------------------------------------------------------//
//
// Responsible of constructing Gson objects depending on whether the serialization should be
// limited to only the fields with the Expose annotaton.
//
//-----------------------------------------------------------------------------------------------//

public class GsonProvider
{
    public static Gson getGson()
    {
        return getGson(true);
    }

    /**
     * Both variants register DateTypeAdapter, so Date fields are read and written the same way
     * whichever filter is chosen.
     */
    static Gson getGson(boolean excludeFieldsWithoutExposeAnnotation)
    {
        return excludeFieldsWithoutExposeAnnotation
                ? new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                   .registerTypeAdapter(Date.class, new DateTypeAdapter())
                                   .create()
                : new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter())
                                   .create();
    }
}
