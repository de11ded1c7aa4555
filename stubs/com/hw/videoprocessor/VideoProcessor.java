// Stand-in for VideoProcessor (com.hw.videoprocessor.VideoProcessor), which is not served here. No
// video transcoder can run in this environment, so process() writes the input unchanged to the
// output file and reports progress 1.0; the asked size and bitrate are kept but not applied.
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context context;
        private String input;
        private String output;
        private int outWidth;
        private int outHeight;
        private int bitrate;
        private VideoProgressListener listener;

        Processor(Context context) {
            this.context = context;
        }

        /** A file path, or a content:// or file:// URI string. */
        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void process() throws Exception {
            try (InputStream in = open(); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // The library reports progress while the transcode runs. This stub calls the listener
            // once, after the copy, and not at all if the copy throws.
            if (listener != null) {
                listener.onProgress(1f);
            }
        }

        private InputStream open() throws IOException {
            if (input.startsWith("content:") || input.startsWith("file:")) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(input));
                if (in == null) {
                    throw new IOException("cannot open " + input);
                }
                return in;
            }
            return new FileInputStream(input);
        }
    }
}
