/*
 * Robolectric tests at xhdpi (2 px per dp) of several app views and helpers. They cover the
 * loading view's attribute replay and status steps, the OCR scan view's attributes and frame, and
 * the image cache adapter. They also cover display and date formatting, and media track and codec
 * queries through a shadowed extractor and codec list. The last test submits packages to a local
 * HTTP server. JUnit makes a new instance for each test, so each one gets its own set-up activity
 * and a context that hands out that activity and a new JsContext on each call.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.*;
import android.media.*;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.view.View;
import android.view.WindowManager;

import com.autonavi.common.imageloader.LruCache;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsContext;
import com.autonavi.minimap.ajx3.image.ImageCache;
import com.valdevia.ajx3.ocr.Ajx3OcrScanView;
import com.valdevia.ajx3.views.Ajx3LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.*;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final IAjxContext ajx = new IAjxContext() {
        public Context getNativeContext() {
            return activity;
        }

        public JsContext getJsContext() {
            return new JsContext();
        }
    };

    /**
     * Records every status the view is driven through, in order, before passing it on, so tests
     * can assert the whole sequence and not only the end state.
     */
    private class LoadingView extends Ajx3LoadingView {
        final List<Integer> states = new ArrayList<>(); // passed to the view

        LoadingView() {
            super(ajx);
        }

        @Override
        public void updateLoadingStatus(int state) {
            states.add(state);
            super.updateLoadingStatus(state);
        }
    }

    @Test
    public void loadingViewReplaysHeldAttributes() {
        LoadingView view = new LoadingView();
        view.property.updateAttribute("status", "3");
        view.property.updateAttribute("hasLogo", "false");
        view.property.updateAttribute("loadingText", "加载中");
        assertEquals("", view.loadingText.getText().toString()); // held
        // Setting model is expected to replay what was held. The held status "3" walks the view
        // through 0, 1 and 2, leaving the progress bar at 2. The held hasLogo false hides the
        // icon, and the held text is applied with its pending flag cleared.
        view.property.updateAttribute("model", "a");
        assertEquals(Arrays.asList(0, 1, 2), view.states);
        assertEquals(2, view.stateBar.getProgress());
        assertEquals(View.INVISIBLE, view.appIcon.getVisibility());
        assertEquals("加载中", view.loadingText.getText().toString());
        assertFalse(view.property.loadingTextPending);
    }

    @Test
    public void statusPassesThroughTheOnesBefore() {
        LoadingView view = new LoadingView();
        view.property.updateAttribute("model", "a"); // no held status: driven to "2"
        for (String status : new String[]{"3", "1", null, "x", "0", "3"}) {
            view.property.updateAttribute("status", status);
        }
        // Only the eight steps are checked, not which of the six statuses produced each; several
        // of them are expected to add no step.
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, 0, 1, 2), view.states);
    }

    @Test
    public void ocrScanViewTakesEveryAttribute() {
        Ajx3OcrScanView view = new Ajx3OcrScanView(ajx);
        String[] attrs = {"id", "card", "autoScan", "true", "type", "2", "count", "3",
                "closeClip", "1", "hiddenMask", "0", "isLandscape", "true", "frameRect", "10;20;30;40"};
        for (int i = 0; i < attrs.length; i += 2) {
            view.property.updateAttribute(attrs[i], attrs[i + 1]);
        }
        OcrScanConfig config = view.config;
        assertEquals("card", config.id);
        assertTrue(config.autoScan && config.landscape && config.type == 2 && config.count == 3);
        // closeClip given "1" and hiddenMask given "0" are both expected to read false.
        assertFalse(config.hiddenMask || config.closeClip);
        // Landscape is expected to request landscape orientation on the activity and to keep its
        // screen on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // frameRect is read as x;y;width;height in dp, scaled by 2 at xhdpi: left 10×2=20, top
        // 20×2=40, right (10+30)×2=80, bottom (20+40)×2=120.
        assertEquals(new Rect(20, 40, 80, 120), view.frame);
    }

    @Test
    public void frameRectParsing() {
        Ajx3OcrScanView view = new Ajx3OcrScanView(ajx);
        view.property.updateAttribute("frameRect", "1.5;2;3;4");
        // Fractions are kept before scaling: left 1.5×2=3, top 2×2=4, right (1.5+3)×2=9, bottom
        // (2+4)×2=12.
        assertEquals(new Rect(3, 4, 9, 12), view.frame);
        view.property.updateAttribute("frameRect", "");
        // An empty value is expected to reset the frame to an empty Rect, while too few fields
        // throw.
        assertEquals(new Rect(), view.frame);
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> view.property.updateAttribute("frameRect", "1;2"));
    }

    @Test
    public void imageCacheKeepsBitmaps() {
        ImageCacheAdapter cache = new ImageCacheAdapter(new LruCache(2));
        ImageCache.Image image = new ImageCache.Image();
        image.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        cache.set("a", image);
        cache.set("b", new ImageCache.Image());
        cache.set("c", image);
        // The image set without a bitmap is expected to read back null, while a and c, which share
        // one image, are kept, so clearing a leaves one entry.
        assertNull(cache.get("b"));
        assertSame(image.bitmap, cache.get("a").bitmap);
        cache.clearKeyUri("a");
        assertEquals(1, cache.size());
        cache.clear();
        assertEquals(0, cache.size());
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xhdpi")
    public void displaySizesAndDurations() {
        // 400 by 600 dp at 2 px per dp gives 800 by 1200 px, and 16 dp gives 32 px.
        assertArrayEquals(new int[]{800, 1200}, DisplayTimeUtils.getScreenSize(activity));
        assertEquals(32f, DisplayTimeUtils.dpToPx(16, activity), 0f);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset is not shown
        // 3,725,000 ms below is 1 h 2 min 5 s, so only minutes and seconds are expected to appear;
        // 500 ms is expected to reach a whole second.
        assertEquals("00:01", DisplayTimeUtils.formatDuration(500));
        assertEquals("02:05", DisplayTimeUtils.formatDuration(3_725_000)); // hours dropped
        TimeZone.setDefault(zone);
    }

    @Test
    public void dateLabels() {
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        assertEquals("今天", DisplayTimeUtils.formatDateLabel(day.getTimeInMillis()));
        // Another day this week (if in this year), then a week away in this month.
        day.add(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_WEEK) == day.getFirstDayOfWeek() ? 1 : -1);
        // Skipped when the one-day step crosses a year boundary, as it does on 1 January or 31
        // December.
        if (day.get(Calendar.YEAR) == year) {
            assertEquals("本周", DisplayTimeUtils.formatDateLabel(day.getTimeInMillis()));
        }
        day = Calendar.getInstance();
        // Seven days back after the 7th, otherwise seven forward, always lands in the same month:
        // the 20th goes to the 13th, and the 3rd to the 10th.
        day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) > 7 ? -7 : 7);
        assertEquals("本月", DisplayTimeUtils.formatDateLabel(day.getTimeInMillis()));
        // A date in an earlier year is expected to get year and month, as in 2020/03.
        assertEquals("2020/03", DisplayTimeUtils.formatDateLabel(
                new GregorianCalendar(2020, Calendar.MARCH, 15).getTimeInMillis()));
    }

    /** Robolectric's extractor has no sample times: three, half a second apart. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Robolectric gives each MediaExtractor its own shadow, so this count starts at 0 for each
         * new extractor.
         */
        private int sample;

        @Implementation
        protected long getSampleTime() {
            // Samples 0, 1 and 2 sit at 0, 500,000 and 1,000,000 µs; past the third, -1 marks the
            // end of data, as MediaExtractor does.
            return sample < 3 ? sample * 500_000L : -1;
        }

        @Implementation
        protected boolean advance() {
            // Moves to the next sample and returns false once the count reaches 3.
            return ++sample < 3;
        }
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void mediaTracksAndCodecs() throws IOException {
        MediaInput.Source source = new MediaInput.Source("/media/clip.mp4");
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 480);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Tracks are registered by path, so the Source's extractor sees audio at index 0 and video
        // at index 1.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.path),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[4]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.path), video, new byte[30]);
        MediaExtractor extractor = new MediaExtractor();
        source.setDataSource(extractor);
        // Called with true, selectTrack is expected to return the audio track's index, 0.
        assertEquals(0, MediaUtils.selectTrack(extractor, true));
        assertEquals(30, MediaUtils.getFrameRate(source));
        assertEquals(3f, MediaUtils.getVideoDuration(source), 0f);
        MediaInput.Source voice = new MediaInput.Source("/media/voice.m4a");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(voice.path),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[4]);
        // The voice file has only an audio track, so no frame rate is expected: -1.
        assertEquals(-1, MediaUtils.getFrameRate(voice));

        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel4;
        // A single AVC encoder that offers only High profile at Level 4; createByCodecName below
        // finds it by that name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(video).setProfileLevels(new CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{0x7f420888}).build()).build());
        MediaCodec avc = MediaCodec.createByCodecName("avc");
        assertEquals(25_000_000, MediaUtils.getMaxBitrate(avc, "video/avc"));
        MediaFormat format = new MediaFormat();
        // Profile 1 is not among the encoder's profile levels, so nothing is expected to be set;
        // High is among them, and its level lands in the format.
        assertFalse(MediaUtils.trySetProfileLevel(avc, "video/avc", format, 1, high.level));
        assertTrue(MediaUtils.trySetProfileLevel(avc, "video/avc", format, high.profile, high.level));
        assertEquals(high.level, format.getInteger(MediaFormat.KEY_LEVEL));

        assertEquals(-1, MediaUtils.getMaxBitrate(avc, "video/hevc")); // a type it does not code
        // Only the unsupported type is expected to log, once, under AppLogger.
        assertEquals(1, ShadowLog.getLogsForTag("AppLogger").size());
    }

    @Test
    public void submitPackage() throws Exception {
        BackendServer server = new BackendServer();
        // NetClient reads its server address from this system property, so requests go to the
        // local server.
        System.setProperty(NetClient.SERVER_PROPERTY, server.url());
        assertTrue(PackageSubmitter.submitPackage(activity, "push", null));
        assertTrue(PackageSubmitter.submitPackage(activity, "scan", new AutoPkgIdResponse("p", "a", "2", "c", "x")));
        List<BackendServer.Request> got = server.received(PackageUploader.PATH);
        // Each body is a one-element JSON array, kept in submission order, with the fixed pkgName
        // and the fromType passed in.
        assertEquals("[{\"pkgName\":\"com.valdevia.bizOrder\",\"fromType\":\"push\"}]", got.get(0).body);
        // The five constructor values are expected as pkgId, appId, version, channel and extra.
        assertEquals("[{\"pkgId\":\"p\",\"pkgName\":\"com.valdevia.bizOrder\",\"appId\":\"a\",\"version\":\"2\","
                + "\"fromType\":\"scan\",\"channel\":\"c\",\"extra\":\"x\"}]", got.get(1).body);
        server.stop();
        // With the server stopped the request fails, and submitPackage is expected to report false
        // rather than throw.
        assertFalse(PackageSubmitter.submitPackage(activity, "push", null));
    }
}
