/*
 * Bundles many small single-method callbacks into one class. The kind passed to the constructor
 * picks the behaviour only in transform and createExtractors, and the remaining methods act the
 * same for every instance. The static instances are shared, pre-built objects for particular
 * kinds. Among the callbacks are a JSON parser that builds a binary-image record and rejects
 * objects missing required fields, a filter that drops excluded items, and a reader of the app's
 * target SDK version.
 */
package app.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PropertyAdapter implements arch.Function, persistence.SQLiteEventStore.Function, playback.EventConsumer, extractor.ExtractorsFactory, com.google.common.base.Predicate, version.LibraryVersionComponent.VersionExtractor, report.ReportJsonParser.ObjectParser, tasks.SuccessContinuation, http.HostLookup {
    public static final PropertyAdapter kindZero = new PropertyAdapter(0);
    public static final PropertyAdapter kindTwo = new PropertyAdapter(2);
    public static final PropertyAdapter kindThree = new PropertyAdapter(3);
    public static final PropertyAdapter kindFive = new PropertyAdapter(5);
    public static final PropertyAdapter kindEight = new PropertyAdapter(8);
    public static final PropertyAdapter kindTen = new PropertyAdapter(10);
    public static final PropertyAdapter kindEleven = new PropertyAdapter(11);
    public static final PropertyAdapter kindFourteen = new PropertyAdapter(14);
    public static final PropertyAdapter kindFifteen = new PropertyAdapter(15);
    public static final PropertyAdapter kindSixteen = new PropertyAdapter(16);
    public static final PropertyAdapter kindSeventeen = new PropertyAdapter(17);

    /**
     * Read only by transform (0, 1, otherwise) and createExtractors (8, 9, 10, otherwise).
     */
    public final int kind;

    public PropertyAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean apply(Object input) {
        // Keeps every input except ExcludedItem; null passes because instanceof is false for null.
        return !(input instanceof filtering.ExcludedItem);
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        json.DataEncoder encoder = report.ReportJsonParser.ENCODER;
        jsonReader.beginObject();
        Long baseAddress = null;
        Long size = null;
        String name = null;
        String uuid = null;
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            switch (key) {
                case "name":
                    name = jsonReader.nextString();
                    Objects.requireNonNull(name, "Null name");
                    continue;
                case "size":
                    size = jsonReader.nextLong();
                    continue;
                case "uuid":
                    // uuid arrives Base64-encoded and is stored as its decoded UTF-8 text; unlike
                    // the other fields it is optional.
                    byte[] bytes = Base64.decode(jsonReader.nextString(), Base64.NO_WRAP);
                    uuid = new String(bytes, model.CrashReport.UTF_8);
                    continue;
                case "baseAddress":
                    baseAddress = jsonReader.nextLong();
                    continue;
                default:
                    // Unknown keys are skipped, so extra fields do not break parsing.
                    jsonReader.skipValue();
                    continue;
            }
        }
        jsonReader.endObject();
        // Missing fields are collected in the order baseAddress, size, name; e.g. with only size
        // and name absent the message is "Missing required properties: size name".
        String missing;
        if (baseAddress == null) {
            missing = " baseAddress";
        } else {
            missing = "";
        }
        if (size == null) {
            missing = text.Strings.concat(missing, " size");
        }
        if (name == null) {
            missing = text.Strings.concat(missing, " name");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException(text.Strings.concat("Missing required properties:", missing));
        }
        return new model.BinaryImage(baseAddress, size, name, uuid, null);
    }

    public List splitToList(String host) {
        return http.SystemHostLookup.lookup(host);
    }

    @Override
    public Object transform(Object db2) {
        switch (kind) {
            case 0:
                return ((sqlite.Database) db2).getVersion();
            case 1:
                SQLiteDatabase database = (SQLiteDatabase)db2;
                encoding.Encoding defaultEncoding = persistence.SQLiteEventStore.DEFAULT_ENCODING;
                // Returns each transport context that has at least one stored event; DISTINCT
                // removes the repeats the join produces.
                return persistence.SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), RowMapper.transportContexts);
            // Any kind other than 0 and 1 treats its argument as a Cursor and advances it,
            // returning false once rows run out.
            default: // case 2:
                return ((Cursor) db2).moveToNext();

        }
    }
    /**
     * Casts the event and calls b() on it; an event of another type throws ClassCastException.
     */
    @Override
    public void accept(Object event) {
        ((com.google.android.exoplayer2.drm.b_2.a_2) event).b();
    }

    @Override
    public extractor.Extractor[] createExtractors() {
        switch (kind) {
            case 8:
                return new extractor.Extractor[]{new stream.StreamExtractor(0)};
            case 9:
                return new extractor.Extractor[]{new container.ContainerExtractor(0)};
            case 10:
                return new extractor.Extractor[]{new packet.PacketExtractor()};
            // Kinds other than 8, 9 and 10 build a frame extractor.
            default:
                return new extractor.Extractor[]{new frame.FrameExtractor()};
        }
    }
    @Override
    public String extract(Object context) {
        ApplicationInfo info = ((Context)context).getApplicationInfo();
        // Returns the target SDK as text, e.g. 30 becomes "30", or an empty string when no
        // ApplicationInfo is available.
        if (info != null) {
            return String.valueOf(info.targetSdkVersion);
        }
        return "";
    }
    @Override
    public extractor.Extractor[] createExtractors(Uri uri, Map map) {
        // Delegates to the shared default helper, passing this factory along with the Uri and map.
        return extractor.ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
    @Override
    public tasks.Task then(Object result) {
        // The cast still rejects a result that is not AppSettings, but the settings are otherwise
        // unused; the returned task is already complete with a null result.
        config.AppSettings appSettings = (config.AppSettings) result;
        return tasks.Tasks.forResult(null);
    }

}
