/*
 * Converts java.sql.Time values to and from text in the 12-hour "hh:mm:ss a" pattern. The static
 * factory a returns a new k only when the token's a() is Time.class, and null for any other type.
 * Both conversion methods are synchronized because they share one SimpleDateFormat, which is not
 * safe for concurrent use.
 */
package com.google.a.b.a;

import com.google.a.p;
import com.google.a.r;
import com.google.a.s;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class k extends r {
    public static final s a = new s() {
        @Override
        public <T> r<T> a(com.google.a.e gson, com.google.a.c.a_2<T> typeToken) {
            return typeToken.a() == Time.class ? (r<T>) new k() : null;
        }
    };
    private final DateFormat b_3 = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public void a(com.google.a.d.c out, Object value) throws IOException {
        a(out, (Time) value);
    }

    @Override
    public Object b(com.google.a.d.a_2 in) {
        return a(in);
    }

    /**
     * A NULL token is consumed with j() and yields null; text that does not parse is rethrown
     * wrapped in p.
     */
    public synchronized Time a(com.google.a.d.a_2 in) {
        if (in.f() == com.google.a.d.b.NULL) {
            in.j();
            return null;
        }
        try {
            return new Time(this.b_3.parse(in.h()).getTime());
        } catch (ParseException e) {
            throw new p(e);
        }
    }

    public synchronized void a(com.google.a.d.c out, Time value) throws IOException {
        out.b(value == null ? null : this.b_3.format(value));
    }
}
