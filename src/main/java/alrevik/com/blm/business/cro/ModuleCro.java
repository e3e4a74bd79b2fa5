/*
 * Exposes two methods to the AJX script layer under the module name ajx.croSequence. Both take a
 * JSON string, parse it into a SegmentInfo, and act only if parsing succeeds.
 * onAudioRecordSequenceInfo passes the parsed info to CroManager's setResultListener and stores
 * its orderId in SessionManager. audioRecordCRODisable runs only when CroManager is inited but CRO
 * is not enabled; it then sends an ASR result through CroSender with a null first argument and a
 * false flag, logs the reply, and tracks a cro_service event.
 */
package alrevik.com.blm.business.cro;

import android.text.TextUtils;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.CroCallbacks;
import unnamed.CroManager;
import unnamed.CroSender;
import unnamed.SegmentInfo;
import unnamed.SessionManager;

@AjxModule("ajx.croSequence")
public class ModuleCro extends AbstractModule {
    public static final String MODULE_NAME = "ajx.croSequence";
    private static final String TAG = "ModuleCro#";

    public ModuleCro(IAjxContext context) {
        super(context);
    }

    /**
     * Returns null for a null or empty string and for text that JSONObject cannot parse. Missing
     * keys fall back to the optString and optInt defaults (empty string and 0), except domain,
     * which defaults to 1.
     */
    private SegmentInfo parseCroAudioRecordSequenceInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            SegmentInfo croAudioRecordSequenceInfo = new SegmentInfo();
            JSONObject json = new JSONObject(info);
            croAudioRecordSequenceInfo.orderId = json.optString("orderId");
            croAudioRecordSequenceInfo.source = json.optString("source");
            croAudioRecordSequenceInfo.segment = json.optInt("segment");
            croAudioRecordSequenceInfo.serviceType = json.optInt("serviceType");
            croAudioRecordSequenceInfo.itinerarySign = json.optInt("itinerarySign");
            croAudioRecordSequenceInfo.domain = json.optInt("domain", 1);
            return croAudioRecordSequenceInfo;
        } catch (Exception e) {
            AppLogger.getInstance().log("ModuleCro#parseCroAudioRecordSequenceInfo error: " + e, null);
            return null;
        }
    }

    @AjxMethod("audioRecordCRODisable")
    public void audioRecordCRODisable(String info) {
        SegmentInfo croAudioRecordSequenceInfo = this.parseCroAudioRecordSequenceInfo(info);
        // A null parse result stops the check before CroManager is queried, so malformed input
        // sends nothing and tracks nothing.
        if (croAudioRecordSequenceInfo != null && CroManager.getInstance().isInited() && !CroManager.getInstance().isCroEnabled()) {
            AppLogger.getInstance().log("ModuleCro#audioRecordCRODisable: " + info, null);
            // serviceType is sent as a string, so 3 becomes "3". The listener only logs the status
            // and the response text.
            CroSender.sendAsrResult(null, croAudioRecordSequenceInfo.source, "" + croAudioRecordSequenceInfo.serviceType, croAudioRecordSequenceInfo.itinerarySign, croAudioRecordSequenceInfo.domain, false, new CroCallbacks.ResultListener() {
                @Override
                public void onResult(int status, int detailCode, String responseText, String detailText) {
                    AppLogger.getInstance().log("ModuleCro#audioRecordCRODisable sendAsrResult httpStatusCode:" + status + ", responseText:" + responseText, null);
                }
            });
            Map<String, String> property = new HashMap<>();
            property.put("action", "cro_service_audio_unsupport");
            AppLogger.trackEvent("native", "cro_service", property);
        }

    }

    @AjxMethod("onAudioRecordSequenceInfo")
    public void onAudioRecordSequenceInfo(String str) {
        AppLogger.getInstance().log("ModuleCro#onAudioRecordSequenceInfo: " + str, null);
        SegmentInfo segmentInfo = parseCroAudioRecordSequenceInfo(str);
        // Empty or unparseable input is logged above but otherwise ignored.
        if (segmentInfo != null) {
            CroManager.getInstance().setResultListener(segmentInfo);
            SessionManager.getInstance().setOrderId(segmentInfo.orderId);
        }
    }
}
