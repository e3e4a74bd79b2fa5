/*
 * Runs the app end to end as a single Robolectric test. start starts a local BackendServer, points
 * NetClient at it through a system property, and builds an activity. It then drives CRO, the map,
 * the native library, AJX views, face verification and hot update in that order, printing each
 * answer. Process-wide state such as JsEventSender.receiver and the singletons carries from one
 * step to the next, and the server is stopped in finally even when a step throws.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.FrameLayout;

import alrevik.com.blm.business.cro.ModuleCro;
import com.alibaba.security.ccrc.service.IWuKongBridge;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.LatLng;
import com.alibaba.security.ccrc.service.RiskService;
import com.autonavi.common.imageloader.LruCache;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.image.ImageCache;
import com.valdevia.account.util.RPSDKManager;
import com.valdevia.ajx3.ocr.Ajx3OcrScanView;
import com.valdevia.ajx3.views.Ajx3LoadingView;
import com.valdevia.ajx3.views.AjxSMapView;
import com.valdevia.account.util.RpsdkPermissionActivity;
import com.valdevia.account.util.ZIMFacadeManager;
import com.valdevia.business.jni.BasaltMain;
import com.valdevia.business.jni.IThread;
import com.valdevia.business.jni.NativeHandlerFactory;
import com.valdevia.business.jni.OrderDataManager;
import com.valdevia.business.jni.OrderOnlineEventMgr;
import com.valdevia.business.jni.SvgConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;
import unnamed.AjxBundleManager;
import unnamed.AutoPkgIdResponse;
import unnamed.ConfigLoader;
import unnamed.ConfigManager;
import unnamed.CroManager;
import unnamed.SessionManager;
import unnamed.CpDownloadInfo;
import unnamed.DownloadManager;
import unnamed.DisplayTimeUtils;
import unnamed.FaceVerifyHelper;
import unnamed.ImageCacheAdapter;
import unnamed.JsEventSender;
import unnamed.MapOverlayManager;
import unnamed.MapViewManager;
import unnamed.MediaInput;
import unnamed.MediaUtils;
import unnamed.PackageSubmitter;
import unnamed.PackageUploader;
import unnamed.NetClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. Robolectric, the Android host here, boots the app from the manifest; this class
 * starts the backend stand-in on this machine, points the app at it, and plays the JS runtime and
 * the app's callers: it calls what they call and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        // The property is set before the activity is built, so anything the activity's setup sends
        // already goes to the local server.
        System.setProperty(NetClient.SERVER_PROPERTY, server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            runCro(activity, server);
            runMap(activity);
            runJni();
            runViews(activity, server);
            runFace(activity);
            runHotUpdate(server);
        } finally {
            server.stop();
        }
    }

    private static void idleMain(long millis) {
        // idleFor moves the main looper's clock on by millis and runs what has become due; with 0
        // it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page context that the JS runtime gives its modules and views. */
    static IAjxContext pageContext(final Activity activity) {
        return new IAjxContext() {
            @Override
            public Context getNativeContext() {
                return activity;
            }

            @Override
            public JsContext getJsContext() {
                // Each call returns a new JsContext.
                return new JsContext();
            }
        };
    }

    /** CRO: JS calls ajx.croSequence; the risk SDK requests through the bridge the app handed it. */
    static void runCro(Activity activity, BackendServer server) throws Exception {
        // The activity's resume has driven CroVApp.onResume, which initialised CroManager.
        System.out.println("cro inited " + CroManager.getInstance().isInited()
                + ", enabled " + CroManager.getInstance().isCroEnabled());
        ModuleCro module = new ModuleCro(pageContext(activity));
        // This also stores order id o1 in SessionManager, so the session printed next ends in
        // "_o1".
        module.onAudioRecordSequenceInfo("{\"orderId\":\"o1\",\"source\":\"s1\",\"serviceType\":3,\"itinerarySign\":2}");
        System.out.println("cro segment source " + CroManager.getInstance().getResult().source
                + ", session " + SessionManager.getInstance().getSessionId());
        // commit writes the value synchronously, so ConfigManager.load sees CRO switched off and
        // the disable call below takes the path that sends the ASR result.
        activity.getSharedPreferences(ConfigManager.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("croEnabled", false).commit();
        ConfigManager.INSTANCE.load(activity);
        module.audioRecordCRODisable("{\"source\":\"s1\",\"serviceType\":3,\"itinerarySign\":2}");
        // The rules config is put on the server under ConfigLoader's key before the bridge
        // requests run, so a request for it finds the file.
        server.putFile(ConfigLoader.getInstance().getConfigKey(), "{\"rules\":[]}".getBytes());
        IWuKongBridge bridge = RiskService.getBridge();
        // One request goes out for each bridge type, and each one prints its type with the success
        // flag and the response.
        for (final IWuKongBridge.Type type : IWuKongBridge.Type.values()) {
            bridge.request(type, "{\"from\":\"sdk\"}", (success, response) ->
                    System.out.println("cro bridge " + type + " -> " + success + " " + response));
        }
        // The requests and uploads finish on other threads, so a fixed 1.5 s wait comes before the
        // test reads what the server received.
        Thread.sleep(1500);
        for (String path : new String[]{"/cro/asr", "/cro/rule", "/cro/risk", "/cro/log"}) {
            for (BackendServer.Request request : server.received(path)) {
                System.out.println("cro backend got " + path + " " + request.query + " " + request.body);
            }
        }
    }

    /** The shared map: two map pages, overlays, map events to JS and a heat layer. */
    static void runMap(Activity activity) {
        IAjxContext page = pageContext(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Both pages show one shared map held by MapViewManager, which each view fetches through
        // getAMap and getTextureMapView.
        AjxSMapView home = new AjxSMapView(page, "home");
        AjxSMapView detail = new AjxSMapView(page, "detail");
        root.addView(home);
        root.addView(detail);
        MapOverlayManager overlays = MapOverlayManager.getInstance();
        for (String event : new String[]{"onSingleTapUp", "onEngineActionGesture", "onMapAnimationFinished",
                "onMapLevelChange", "onMapLevelAndDragChange"}) {
            // Each map event name gets a callback that prints its first argument as it reaches JS.
            overlays.addCallback(event, args -> System.out.println("map JS <- " + args[0]));
        }
        // addSnapshot returns an id; the model gives an icon size of 24 by 24 standard units, and
        // the id becomes the point's icon below.
        int snapshot = overlays.addSnapshot(page, null, 2, "node", "{\"width\":24,\"height\":24}");
        int group = overlays.createPointGroup("{\"mode\":0}");
        // The icons array refers to the snapshot by its id.
        int point = overlays.addPoint("{\"latitude\":39.9,\"longitude\":116.4,\"value\":3,\"icons\":[" + snapshot + "]}");
        overlays.addPointToGroup(group, point);
        System.out.println("map snapshot " + snapshot + ", group " + group + " holds point " + point
                + ": size " + overlays.getPointGroupSize(group));
        AMap map = MapViewManager.getInstance().getAMap();
        // The tap at (5, 6) goes in through the map's gesture listener, as a user tap would.
        map.gestureListener.onSingleTap(5, 6);
        // The user pinches and drags; then JS moves the camera, which sends nothing.
        map.moveCamera(new CameraUpdate(new LatLng(40, 116), 12));
        overlays.moveCameraSync(39.9, 116.4);
        overlays.setHeatLayer("{\"weight_data\":[{\"latitude\":39.9,\"longitude\":116.4,\"count\":4}],"
                + "\"colors\":[\"#FF0000\",\"#00FF00\"]}");
        System.out.println("map heat " + overlays.queryHeatCount("{\"latitude\":39.9,\"longitude\":116.4}")
                + ", bad input '" + overlays.queryHeatCount("x") + "'");
        // Removing the detail page should hand the shared texture map view back to home, and the
        // next line prints whether it did.
        root.removeView(detail);
        System.out.println("map back on home: " + (MapViewManager.getInstance().getTextureMapView().getParent() == home));
        root.removeView(home);
        // After the last page has gone, this prints whatever map MapViewManager still holds.
        System.out.println("map after the last page: " + MapViewManager.getInstance().getAMap());
    }

    /** AJX views and helpers: the JS runtime sets view attributes (model last); package upload. */
    static void runViews(Activity activity, BackendServer server) throws Exception {
        IAjxContext page = pageContext(activity);
        Ajx3LoadingView loading = new Ajx3LoadingView(page);
        // Attributes are applied in array order, so the model comes after status, hasLogo and
        // loadingText.
        for (String[] attribute : new String[][]{{"status", "3"}, {"hasLogo", "false"}, {"loadingText", "加载中"}, {"model", "a"}}) {
            loading.property.updateAttribute(attribute[0], attribute[1]);
        }
        System.out.println("views loading: state " + loading.stateBar.getProgress() + ", icon visibility "
                + loading.appIcon.getVisibility() + ", text " + loading.loadingText.getText());
        Ajx3OcrScanView ocr = new Ajx3OcrScanView(page);
        ocr.property.updateAttribute("isLandscape", "true");
        // The frame rect is four numbers separated by semicolons.
        ocr.property.updateAttribute("frameRect", "10;20;300;200");
        ocr.property.updateAttribute("hiddenMask", "1");
        System.out.println("views ocr: frame " + ocr.frame + ", orientation " + activity.getRequestedOrientation()
                + ", closeClip " + ocr.config.closeClip);
        // The adapter wraps an LruCache with a capacity of 8, and the image is then stored under
        // its URL.
        ImageCacheAdapter cache = new ImageCacheAdapter(new LruCache(8));
        ImageCache.Image image = new ImageCache.Image();
        image.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        cache.set("https://img/a.png", image);
        System.out.println("views cache: size " + cache.size() + ", hit " + cache.get("https://img/a.png").realUrl);
        System.out.println("views display: " + Arrays.toString(DisplayTimeUtils.getScreenSize(activity)) + " "
                + DisplayTimeUtils.formatDuration(65_000) + " " + DisplayTimeUtils.formatDateLabel(System.currentTimeMillis()));
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 480);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // Registers a 640 by 480 track at 25 frames per second for this path, so MediaUtils can
        // read the frame rate from the file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/media/clip.mp4"), video, new byte[8]);
        System.out.println("views media: frame rate " + MediaUtils.getFrameRate(new MediaInput.Source("/media/clip.mp4")));
        // One submit passes a null response and the other passes a full AutoPkgIdResponse; both
        // results are printed.
        System.out.println("views package taken: " + PackageSubmitter.submitPackage(activity, "push", null) + ", "
                + PackageSubmitter.submitPackage(activity, "scan", new AutoPkgIdResponse("p1", "a1", "1.0", "store", null)));
        // get(1) is the second upload at PackageUploader.PATH, so both submits must have reached
        // the server.
        System.out.println("views backend got: " + server.received(PackageUploader.PATH).get(1).body);
    }

    /** Face verification, as JS calls it; the verification SDK stand-ins answer "not verified". */
    static void runFace(Activity activity) {
        JsFunctionCallback js = args -> System.out.println("face JS <- " + Arrays.toString(args));
        // From here on, events sent to JS are printed; runHotUpdate later replaces this receiver.
        JsEventSender.receiver = (name, data) -> System.out.println("face event " + name + " " + data);
        RPSDKManager rpsdk = new RPSDKManager(activity);
        rpsdk.init(activity);
        rpsdk.verify(null, js);
        rpsdk.startVerify("token-1", js);
        ZIMFacadeManager zim = ZIMFacadeManager.getInstance(activity);
        System.out.println("face meta " + zim.getMetaInfo(activity));
        zim.install(activity);
        zim.startVerify(activity, "certify-1", js);
        // Without CAMERA, verify opens the permission activity; the user denies it here.
        zim.verify("certify-2", js);
        // The permission activity is started from the application, so its intent is taken from the
        // application's shadow.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        RpsdkPermissionActivity permission = Robolectric.buildActivity(RpsdkPermissionActivity.class, intent)
                .setup().get();
        // The user denies CAMERA for request code 1.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the main-thread work posted after the denial.
        idleMain(0);
        FaceVerifyHelper helper = FaceVerifyHelper.getInstance(activity);
        // The first call passes null params; the second passes JSON with orderNo, faceId and
        // isAdvance.
        helper.init(null, js);
        helper.init("{\"orderNo\":\"order-1\",\"faceId\":\"f1\",\"isAdvance\":0}", js);
    }

    /** Hot update: a config of two groups and three bundles, served by the backend stand-in. */
    static void runHotUpdate(BackendServer server) throws Exception {
        JSONArray bundles = new JSONArray();
        for (String name : new String[]{"home", "order", "pay"}) {
            // putFile stores each bundle's bytes and returns its URL, and md5 and size come from
            // the same bytes, so the download can be checked against them.
            byte[] data = ("bundle " + name).getBytes();
            bundles.put(new JSONObject().put("bundleName", name).put("fileName", name + ".ajx")
                    .put("version", "2").put("url", server.putFile(name + ".ajx", data))
                    .put("md5", BackendServer.md5(data)).put("size", data.length));
        }
        // The totalSize values match the bytes: "bundle home" is 11 and "bundle order" is 12,
        // making 23, and "bundle pay" is 10.
        String config = new JSONObject().put("publishOrderId", "p1").put("groups", new JSONArray()
                .put(new JSONObject().put("totalSize", 23).put("bundles", new JSONArray().put(bundles.get(0)).put(bundles.get(1))))
                .put(new JSONObject().put("totalSize", 10).put("bundles", new JSONArray().put(bundles.get(2))))).toString();
        JsEventSender.receiver = (name, data) -> System.out.println("hot update JS event " + name + " " + data);
        DownloadManager manager = AjxBundleManager.getInstance().getDownloadManager();
        // The listener prints each stage of the cp download.
        manager.setListener(new DownloadManager.DownloadListener() {
            public void onCpFinished() { System.out.println("hot update cp run finished"); }
            public void onFailed() { System.out.println("hot update cp file failed"); }
            public void onFinished() { System.out.println("hot update cp file finished"); }
            public void onProgress(long downloaded, long total) { System.out.println("hot update cp progress " + downloaded + "/" + total); }
            public void onDownloadStarted(long size) { System.out.println("hot update cp file started, " + size + " bytes"); }
        });
        // Both configs are applied from the same JSON; applyCpConfig also fills info with the
        // bundle count and total size it queued.
        System.out.println("hot update normal bundles queued: " + manager.applyNormalConfig(config, false));
        CpDownloadInfo info = new CpDownloadInfo();
        System.out.println("hot update cp bundles queued: " + manager.applyCpConfig(config, false, info)
                + " (" + info.bundleCount + " bundles, " + info.totalSize + " bytes)");
        // Polls up to 250 times at 20 ms, about 5 seconds, and idles the main looper each round so
        // that callbacks posted to main run while downloads finish.
        for (int i = 0; i < 250 && (manager.isNormalPending() || manager.isCpPending()); i++) {
            Thread.sleep(20);
            idleMain(0);
        }
        // Prints the installed version of each bundle; the config above lists version 2 for all
        // three.
        for (String name : new String[]{"home", "order", "pay"}) {
            System.out.println("hot update installed " + name + " version "
                    + AjxBundleManager.getInstance().getBundleConfig(name).version);
        }
    }

    /** The native order library, with the delegates the app's caller hands in. */
    static void runJni() throws InterruptedException {
        // The data delegate returns "order-42", and the event delegate prints each event the
        // native side posts.
        BasaltMain.init(new OrderDataManager.IOrderDataMgr() {
            @Override
            public String getOrderData() {
                return "order-42";
            }
        }, new OrderOnlineEventMgr.IOrderEventMgr() {
            @Override
            public void postOrderEvent(String param0, String param1, String param2) {
                System.out.println("jni postOrderEvent(" + param0 + ", " + param1 + ", " + param2 + ")");
            }
        });
        NativeHandlerFactory factory = new NativeHandlerFactory();
        ((IThread) factory.createUiHandler()).post(1, 100);
        ((IThread) factory.createThreadHandler()).post(2, 50);
        ((IThread) factory.createThreadHandler()).post(3, 0);
        // idleMain(100) moves the main clock far enough for the UI post to run; the real sleep
        // gives the worker thread time to run its two posts.
        idleMain(100);
        Thread.sleep(300);
        byte[] svg = "<svg/>".getBytes();
        Bitmap bitmap = SvgConvert.convertSvg(svg, svg.length, Color.BLUE);
        // The top-left pixel is printed as hex ARGB, for comparison with Color.BLUE.
        System.out.println("jni convertSvg: " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + " #" + Integer.toHexString(bitmap.getPixel(0, 0)));
    }
}
