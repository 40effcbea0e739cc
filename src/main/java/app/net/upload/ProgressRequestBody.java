/*
 * Wraps a request body so that sending it reports upload progress. writeTo puts a counting sink
 * between the wrapped body and OkHttp's sink; each write adds its byte count and posts a
 * percentage only when that whole number changes. Content type and length are passed through, so
 * the request's headers match what the wrapped body would send on its own.
 */
package app.net.upload;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import event.EventBus;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends the wrapped body unchanged and posts the share sent so far, in percent, on the bus key
 * "upload_progress" with the upload's tag.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final Object tag;

    public ProgressRequestBody(RequestBody body, Object tag) {
        this.body = body;
        this.tag = tag;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // Read once before writing. An unknown length (-1) or a zero length makes every report
        // 100.
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long sent;
            private int lastPercent = -1;

            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                sent += byteCount;
                // Multiplying before dividing keeps whole percents: 250 of 1000 bytes gives 25000
                // / 1000 = 25.
                int percent = total > 0 ? (int) (sent * 100 / total) : 100;
                // lastPercent starts at -1, so the first write always posts.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    Map<String, Object> progress = new HashMap<>();
                    progress.put("tag", tag);
                    progress.put("progress", percent);
                    EventBus.getInstance().post("upload_progress", progress);
                }
            }
        });
        // The counting sink buffers what it receives. Without the flush its last bytes would
        // neither reach OkHttp's sink nor be counted.
        body.writeTo(counting);
        counting.flush();
    }
}
