package app.json;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.encoding.EncodingException;
import app.encoding.ObjectEncoder;
import app.encoding.StreamEncoder;
import app.encoding.TypedEncoder;
import app.encoding.ValueWriter;
import app.encoding.config.EncoderRegistry;
import app.encoding.config.ManifestFileReader;

/**
 * Each class is kept in at most one of the two maps, because every register call removes the class
 * from the other map. The last registration for a class wins.
 */
public final class JsonEncoder implements EncoderRegistry {
    /**
     * Throws for any object with no matching encoder. A null object throws NullPointerException
     * from getClass instead.
     */
    public final static ObjectEncoder fallbackEncoder = (o, context) -> {
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    };

    public final static TypedEncoder<String> stringEncoder = (value, writer) -> writer.writeString(value);

    public final static TypedEncoder<Boolean> booleanEncoder = (value, writer) -> writer.writeBoolean(value);

    public final static DateEncoder dateEncoder = new DateEncoder();

    public final Map encoders = new HashMap();

    public final Map typedEncoders = new HashMap();

    public ObjectEncoder defaultEncoder = fallbackEncoder;

    public boolean prettyPrint = false;

    public JsonEncoder() {
        registerTypedEncoder(String.class, stringEncoder);
        registerTypedEncoder(Boolean.class, booleanEncoder);
        registerTypedEncoder(Date.class, dateEncoder);
    }

    public StreamEncoder toWriter() {
        return new StreamEncoder() {
            @Override
            public void encode(Object object, Writer writer) throws IOException {
                // Each encode call builds its own JsonWriter from the maps, default encoder and
                // prettyPrint as they are at that moment.
                JsonWriter jsonWriter = new JsonWriter(
                        writer,
                        encoders,
                        typedEncoders,
                        defaultEncoder,
                        prettyPrint
                );
                jsonWriter.write(object, false);
                // Runs only if write returned without throwing.
                jsonWriter.finish();
            }
        };
    }

    public JsonEncoder configure(ManifestFileReader reader) {
        reader.read(this);
        return this;
    }

    public JsonEncoder setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
        return this;
    }

    @Override
    public JsonEncoder registerEncoder(Class clazz, ObjectEncoder encoder) {
        encoders.put(clazz, encoder);
        // Drops any typed encoder for the same class so that this encoder is the only one
        // registered for it.
        typedEncoders.remove(clazz);
        return this;
    }

    public JsonEncoder registerTypedEncoder(Class clazz, TypedEncoder encoder) {
        typedEncoders.put(clazz, encoder);
        // Drops any plain encoder for the same class so that this encoder is the only one
        // registered for it.
        encoders.remove(clazz);
        return this;
    }

    // Writes dates as ISO-8601 strings in UTC
    public final static class DateEncoder implements TypedEncoder<Date> {
        public final static DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // The pattern appends a literal Z, so the formatter must run in UTC. For example,
            // epoch 0 gives "1970-01-01T00:00:00.000Z".
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date value, ValueWriter writer) throws IOException {
            writer.writeString(format.format(value));
        }
    }
}
