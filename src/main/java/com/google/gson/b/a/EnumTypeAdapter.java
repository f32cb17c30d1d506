/*
 * Converts enum constants to and from JSON strings through two maps, one for each direction, both
 * filled once in the constructor. After that, read and write only look names up. A null value or a
 * JSON null passes through as null in both directions.
 */
package com.google.gson.b.a;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps enum constants to JSON strings by constant name, or by the SerializedName value when the
 * constant's field carries one.
 */
final class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    /**
     * Keyed by the written name. When two constants share a SerializedName value, the later
     * constant wins here, while constantToName keeps an entry for both.
     */
    private final Map<String, T> nameToConstant = new HashMap();
    private final Map<T, String> constantToName = new HashMap();

    public EnumTypeAdapter(Class<T> classOfT) {
        try {
            for (T enumConstant : classOfT.getEnumConstants()) {
                String name = enumConstant.name();
                // Example: a constant RED whose field has SerializedName value "red" is written as
                // "red", and reading "RED" then gives null.
                SerializedName annotation = classOfT.getField(name).getAnnotation(SerializedName.class);
                if (annotation != null) {
                    name = annotation.value();
                }
                this.nameToConstant.put(name, enumConstant);
                this.constantToName.put(enumConstant, name);
            }
        } catch (NoSuchFieldException e) {
            // Every enum constant is a field of its own name, so getField is not expected to fail.
            throw new AssertionError();
        }
    }

    @Override
    public T read(JsonReader in) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            // A string matching no constant yields null rather than an error.
            return this.nameToConstant.get(in.nextString());
        }
        // Consumes the null token so the reader moves past it.
        in.nextNull();
        return null;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        out.value(value == null ? null : this.constantToName.get(value));
    }
}
