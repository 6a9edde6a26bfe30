/*
 * Converts objects to and from JSON with its own Gson, which also handles only @Expose fields, and
 * turns any conversion failure into an empty Optional instead of an exception.
 */
package com.calridex.offline.judge.util.constans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Optional;

public class GsonUtil {
    private static final Gson GSON = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create();

    public static Optional<String> gsonStr(Object o){
        try {
            return Optional.of(GSON.toJson(o));
        }
        catch (Exception ex){
            // The exception is swallowed, so callers cannot tell why serialization failed.
            return Optional.empty();
        }
    }

    public static <T> Optional<T> parseFrom(String str, Class<T> tClass){
        try {
            // If fromJson returns null, Optional.of throws, and the catch below turns that into an
            // empty result too.
            return Optional.of(GSON.fromJson(str,tClass));
        }
        catch (Exception ex){
            return Optional.empty();
        }
    }


}
