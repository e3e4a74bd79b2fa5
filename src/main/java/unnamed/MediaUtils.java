/*
 * Static MediaExtractor and MediaCodec helpers: locate the first audio or video track, query a
 * codec's maximum video bitrate, read or estimate a video's frame rate, and apply a profile and
 * level to an encoder format only when the codec lists that exact pair.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaUtils {

    /**
     * 获取音频或者视频第一个轨道
     *
     * @param extractor  音视频分离器
     * @param needAudio  是否需要音频
     * @return 对应的轨道号
     */
    public static int selectTrack(MediaExtractor extractor, boolean needAudio) {
        // The first matching track wins. If no track's MIME type has the wanted prefix, the result
        // is -5, which callers treat as "none" by testing for a negative value.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (needAudio) {
                if (mime.startsWith("audio/")) {
                    return i;
                }
            } else {
                if (mime.startsWith("video/")) {
                    return i;
                }
            }
        }
        return -5;
    }

    public static int getMaxBitrate(MediaCodec mediaCodec, String mimeType) {
        int bitrate = -1;
        try {
            // The upper end of the codec's supported video bitrate range for this MIME type. Any
            // exception is logged and -1 is returned, for example when getVideoCapabilities
            // returns null for a non-video type.
            bitrate = mediaCodec.getCodecInfo().getCapabilitiesForType(mimeType).getVideoCapabilities().getBitrateRange().getUpper();
        } catch (Exception e) {
            MediaLog.logError(e);
        }
        return bitrate;
    }

    /**
     * Returns -1 when there is no video track, its format has no frame-rate key or the source
     * cannot be read.
     */
    public static int getFrameRate(MediaInput.Source source) {
        MediaExtractor extractor = new MediaExtractor();
        int frameRate = -1;
        try {
            source.setDataSource(extractor);
            int track = selectTrack(extractor, false);
            if (track < 0) {
                return frameRate;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
        } catch (IOException e) {
            MediaLog.logError(e);
        } finally {
            // Released in every case, including the early return when no video track exists.
            extractor.release();
        }
        return frameRate;
    }

    // Counts the video samples and divides by the last sample time in seconds.
    public static float getVideoDuration(MediaInput.Source source) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            source.setDataSource(extractor);
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        int track = selectTrack(extractor, false);
        if (track >= 0) {
            extractor.selectTrack(track);
        }
        // This holds the last sample's presentation time in microseconds, not the video's total
        // length.
        long duration = 0L;
        long presentationTimeUs;
        int frameCount = 0;
        while ((presentationTimeUs = extractor.getSampleTime()) >= 0) {
            duration = presentationTimeUs;
            extractor.advance();
            frameCount = frameCount + 1;
        }
        extractor.release();
        // Samples per second. For example, 300 samples with the last at 9,966,666 µs gives about
        // 30.1. A single sample at time 0 yields Infinity; no samples, or no video track, yield NaN.
        return frameCount / (duration / 1000f / 1000f);
    }

    public static boolean trySetProfileLevel(MediaCodec encoder, String type, MediaFormat format, int profile, int level) {
        // Only exact profile-and-level pairs listed by the codec count. For a requested profile, a
        // supported higher level does not match.
        MediaCodecInfo.CodecProfileLevel[] codecProfileLevels = encoder.getCodecInfo().getCapabilitiesForType(type).profileLevels;
        if (codecProfileLevels == null) {
            return false;
        }
        for (MediaCodecInfo.CodecProfileLevel profileLevel : codecProfileLevels) {
            if (profileLevel.profile == profile && profileLevel.level == level) {
                // Both keys are written together, and only on a match. On a false result the
                // format is left unchanged.
                format.setInteger(MediaFormat.KEY_PROFILE, profile);
                format.setInteger(MediaFormat.KEY_LEVEL, level);
                return true;
            }
        }
        return false;
    }
}
