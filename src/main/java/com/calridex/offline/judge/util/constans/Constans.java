/*
 * Keeps one shared Gson instance that serializes and parses only fields marked with @Expose.
 */
package com.calridex.offline.judge.util.constans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Constans {
    public static final Gson GSON = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create();
}
