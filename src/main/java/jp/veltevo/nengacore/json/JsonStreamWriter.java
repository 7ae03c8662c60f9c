package jp.veltevo.nengacore.json;

import android.util.Base64;

import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * Writes a JSON document to a stream, one token at a time. A File value goes inline as the
 * Base64 text of its bytes, so an upload is a single JSON body.
 */
public class JsonStreamWriter {

    private final JsonWriter writer;

    public JsonStreamWriter(Writer out) {
        writer = new JsonWriter(out);
        writer.setSerializeNulls(true);
    }

    public JsonStreamWriter beginObject() throws IOException {
        writer.beginObject();
        return this;
    }

    public JsonStreamWriter endObject() throws IOException {
        writer.endObject();
        return this;
    }

    public JsonStreamWriter beginArray() throws IOException {
        writer.beginArray();
        return this;
    }

    public JsonStreamWriter endArray() throws IOException {
        writer.endArray();
        return this;
    }

    public JsonStreamWriter name(String name) throws IOException {
        writer.name(name);
        return this;
    }

    /** Null is written as JSON null. */
    public JsonStreamWriter value(String value) throws IOException {
        writer.value(value);
        return this;
    }

    public JsonStreamWriter value(long value) throws IOException {
        writer.value(value);
        return this;
    }

    /** The file's bytes as Base64 text; null is written as JSON null. */
    public JsonStreamWriter value(File file) throws IOException {
        if (file == null) {
            writer.nullValue();
            return this;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        writer.value(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        return this;
    }

    /** Closes the writer and the stream under it. */
    public void close() throws IOException {
        writer.close();
    }
}
