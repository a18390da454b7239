/*
 * Converts java.sql.Time values to and from text in the 12-hour "hh:mm:ss a" pattern. The static
 * factory a returns a new k only when the token's raw type is Time.class, and null for any other type.
 * Both conversion methods are synchronized because they share one SimpleDateFormat, which is not
 * safe for concurrent use.
 */
package com.google.a.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class k extends TypeAdapter {
    public static final TypeAdapterFactory a = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new k() : null;
        }
    };
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        a(out, (Time) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return a(in);
    }

    /**
     * A NULL token is consumed with nextNull() and yields null; text that does not parse is rethrown
     * wrapped in JsonSyntaxException.
     */
    public synchronized Time a(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            return new Time(this.format.parse(in.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void a(JsonWriter out, Time value) throws IOException {
        out.value(value == null ? null : this.format.format(value));
    }
}
