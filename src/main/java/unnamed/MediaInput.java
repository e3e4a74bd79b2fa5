package unnamed;

import android.media.MediaExtractor;

import java.io.IOException;

/**
 * Media to read.
 */
public class MediaInput {
    /** A media file, given by its path. */
    public static class Source {
        public final String path;

        public Source(String path) {
            this.path = path;
        }

        public void setDataSource(MediaExtractor extractor) throws IOException {
            extractor.setDataSource(path);
        }
    }
}
