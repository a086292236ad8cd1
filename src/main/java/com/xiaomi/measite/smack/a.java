/*
 * Implements the smack debugger interface for one connection by wrapping its Reader and Writer in
 * com.xiaomi.smack.util wrapper objects and attaching an instance of b to the reader wrapper and
 * an instance of c to the writer wrapper. The constructor stores the connection and the raw
 * streams, then e() builds the wrappers once. Later, a(Reader) and a(Writer) move the same
 * attached instance onto a new wrapper around a replacement stream. c() returns the object created
 * in e(), and d() returns null.
 */
package com.xiaomi.measite.smack;

import com.xiaomi.smack.util.f;
import com.xiaomi.smack.util.l;

import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;

public class a implements com.xiaomi.smack.debugger.a {

    public static boolean a = false;
    SimpleDateFormat b = new SimpleDateFormat("hh:mm:ss aaa");
    com.xiaomi.smack.a c = null;
    private Writer f;
    private Reader g;
    private l i;
    private f h;
    private com.xiaomi.smack.f d = null;
    private com.xiaomi.smack.d e = null;

    public a(com.xiaomi.smack.a connection, Writer writer, Reader reader){
        this.c = connection;
        this.f = writer;
        this.g = reader;
        e();
    }

    // wraps the reader and the writer so that their traffic reaches the listeners
    private void e() {
        Reader reader = this.g;
        com.xiaomi.smack.util.a debugReader = new com.xiaomi.smack.util.a(reader);
        debugReader.a((h = new b(this)));

        Writer writer = this.f;
        com.xiaomi.smack.util.b debugWriter = new com.xiaomi.smack.util.b(writer);
        debugWriter.a((i = new c(this)));

        // After these two assignments, a() and b() hand out only the wrappers and never the raw
        // streams given to the constructor.
        this.g = debugReader;
        this.f = debugWriter;

        d = new d(this);

        e = new e(this);
    }

    @Override
    public Reader a() {
        return g;
    }

    @Override
    public Reader a(Reader reader) {
        ((com.xiaomi.smack.util.a)this.g).b(h);
        // The cast on the line above works only while g holds a wrapper built in e() or here. Any
        // other Reader in g would throw ClassCastException.
        com.xiaomi.smack.util.a debugReader = new com.xiaomi.smack.util.a(reader);
        debugReader.a(h);
        this.g = debugReader;
        return this.g;
    }

    @Override
    public Writer a(Writer writer) {
        ((com.xiaomi.smack.util.b)this.f).b(i);
        // The same object i is detached from the old writer wrapper and reused on the new one, so
        // no second instance of c is created.
        com.xiaomi.smack.util.b debugWriter = new com.xiaomi.smack.util.b(writer);
        debugWriter.a(i);
        this.f = debugWriter;
        return this.f;
    }

    @Override
    public Writer b() {
        return f;
    }

    @Override
    public com.xiaomi.smack.f c() {
        return d;
    }

    // always null
    @Override
    public com.xiaomi.smack.f d() {
        return null;
    }
}
