/*
 * Reads and writes one graffiti annotation, its line width, id, date and strokes made of point
 * lists, as JSON files using Moshi over Okio. PointFAdapter stores each PointF as integer
 * coordinates scaled by 100000 and scales them back on read. One static Moshi instance and one
 * static adapter are shared by both file methods.
 */
package jp.co.sydatra.base.ebook.view.page.data;

import android.graphics.PointF;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class GraffitiData {
    public static class Annotation {
        /**
         * Written into every file; nothing here reads it back to choose a format.
         */
        public float jsonVersion = 1.0f;
        public int lineWidth;
        public String id;
        public long lastDate;
        public List<Line> line = new ArrayList<>();
    }

    public static class Line {
        public PointF startPoint = new PointF(0, 0);
        public PointF endPoint = new PointF(0, 0);
        public List<PointF> pointArray = new ArrayList<>();
    }

    public static class PointI {
        public int x;
        public int y;
    }

    public static class PointFAdapter {
        @ToJson
        PointI pointFtoI(PointF point) {
            PointI p = new PointI();
            // The cast truncates: 0.123456 becomes 12345 and reads back as 0.12345, so precision
            // beyond five decimals is lost.
            p.x = (int)(point.x * 100000.f);
            p.y = (int)(point.y * 100000.f);
            return p;
        }

        @FromJson
        PointF pointItoF(PointI pointI) {
            return new PointF(pointI.x / 100000.f, pointI.y / 100000.f);
        }
    }

    private static Moshi moshi = new Moshi.Builder().add(new PointFAdapter()).build();
    private static JsonAdapter<Annotation> adapter = moshi.adapter(Annotation.class);

    public static Annotation readFromFile(File file) throws IOException {
        // The source is closed in finally, so a parse error still releases the file.
        BufferedSource source = Okio.buffer(Okio.source(file));
        try {
            return adapter.fromJson(source);
        } finally {
            source.close();
        }
    }

    public static void writeToFile(Annotation annotation , File file)  throws IOException {
        // Okio.sink replaces any existing file content, and the sink is flushed and closed even
        // when encoding throws.
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
            adapter.toJson(sink, annotation);
        } finally {
            sink.close();
        }
    }
}
