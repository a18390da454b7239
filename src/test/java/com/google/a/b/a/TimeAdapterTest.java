package com.google.a.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.sql.Time;
import java.util.Date;

import org.junit.Test;

public class TimeAdapterTest {
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(k.a).create();

    @Test
    public void timeTravelsAsTwelveHourTextAndOnlyTimeIsServed() {
        String json = gson.toJson(Time.valueOf("15:04:05"), Time.class);
        assertEquals("03:04:05", json.substring(1, 9));
        assertEquals(Time.valueOf("15:04:05"), gson.fromJson(json, Time.class));
        assertNull(gson.fromJson("null", Time.class));
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"noon\"", Time.class));
        assertNull(k.a.create(gson, TypeToken.get(Date.class)));
    }
}
