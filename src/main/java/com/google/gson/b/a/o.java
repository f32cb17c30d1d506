package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Wraps a delegate adapter and, when writing, may switch to the adapter for the value's runtime
 * class; reading always uses the delegate.
 */
final class o<T> extends TypeAdapter<T> {
    private final Gson a;
    private final TypeAdapter<T> b;
    private final Type c;

    o(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.a = gson;
        this.b = delegate;
        this.c = type;
    }

    /**
     * Returns the value's runtime class only for a non-null value whose declared type is Object, a
     * type variable or a Class; otherwise returns the declared type.
     */
    private Type a(Type type, Object value) {
        return (value == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) ? type : value.getClass();
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter chosen = this.b;
        Type runtimeType = a(this.c, (Object) value);
        // Identity check: when the declared type comes back unchanged, the delegate is used
        // without a lookup.
        if (runtimeType != this.c) {
            // use the runtime type's adapter unless it is a reflective adapter while the declared one is not
            TypeAdapter runtimeTypeAdapter = this.a.getAdapter(TypeToken.get(runtimeType));
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) || (this.b instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = runtimeTypeAdapter;
            } else {
                chosen = this.b;
            }
        }
        chosen.write(out, value);
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return this.b.read(in);
    }
}
