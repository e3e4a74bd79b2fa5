/*
 * Holds one package's eight report fields as immutable strings and turns them into the JSON object
 * that PackageUploader puts into its array.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One package reported to the backend; fields left null are not sent.
 */
public class PackageRecord {
    public final String pkgId;
    public final String pkgName;
    public final String appId;
    public final String version;
    public final String fromType;
    public final String sign;
    public final String channel;
    public final String extra;

    /**
     * For records known only by name and source type. The other six fields are null, so toJson
     * yields just pkgName and fromType.
     */
    public PackageRecord(String pkgName, String fromType) {
        this(null, pkgName, null, null, fromType, null, null, null);
    }

    public PackageRecord(String pkgId, String pkgName, String appId, String version, String fromType,
                         String sign, String channel, String extra) {
        this.pkgId = pkgId;
        this.pkgName = pkgName;
        this.appId = appId;
        this.version = version;
        this.fromType = fromType;
        this.sign = sign;
        this.channel = channel;
        this.extra = extra;
    }

    /**
     * Each key matches its field's name. A record made with the short constructor from "x" and "y"
     * gives {"pkgName":"x","fromType":"y"}.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("pkgId", pkgId).put("pkgName", pkgName).put("appId", appId)
                .put("version", version).put("fromType", fromType).put("sign", sign)
                .put("channel", channel).put("extra", extra);
    }
}
