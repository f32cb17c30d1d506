/*
 * Serializes a value through the adapter for its actual class when the declared type says too
 * little, and otherwise through the given delegate. write asks getRuntimeTypeIfMoreSpecific for a
 * type and compares it with the declared one. When they differ, it looks up the runtime type's
 * adapter in the Gson context and chooses between it and the delegate.
 */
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
final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson gson, TypeAdapter<T> delegate, Type type) {
        this.context = gson;
        this.delegate = delegate;
        this.type = type;
    }

    /**
     * Returns the value's runtime class only for a non-null value whose declared type is Object, a
     * type variable or a Class; otherwise returns the declared type.
     */
    private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
        // Example: a declared Number.class with the value Integer 5 gives Integer.class. A
        // declared List of String is a parameterized type, neither a Class nor a type variable, so
        // it comes back unchanged.
        return (value == null || !(type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) ? type : value.getClass();
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter chosen = this.delegate;
        Type runtimeType = getRuntimeTypeIfMoreSpecific(this.type, value);
        // Identity check: when the declared type comes back unchanged, the delegate is used
        // without a lookup.
        if (runtimeType != this.type) {
            // use the runtime type's adapter unless it is a reflective adapter while the declared one is not
            TypeAdapter runtimeTypeAdapter = this.context.getAdapter(TypeToken.get(runtimeType));
            // Example: a field declared as Object that holds a String gets the String adapter. A
            // declared type with its own non-reflective adapter keeps that adapter when the
            // runtime class would only get the reflective one.
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) || (this.delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = runtimeTypeAdapter;
            } else {
                chosen = this.delegate;
            }
        }
        chosen.write(out, value);
    }

    @Override
    public T read(JsonReader in) throws IOException {
        // Reading has no value to inspect, so the declared type's adapter is the only choice.
        return this.delegate.read(in);
    }
}
