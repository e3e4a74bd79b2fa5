/*
 * Immutable value holder: the constructor takes five strings in the order pkgId, appId, version,
 * channel, extra, and each getter returns one as given, with nothing checked, so any may be null.
 */
package unnamed;

/**
 * The backend's answer that gives this app's package its id, app id, version, channel and extra.
 */
public class AutoPkgIdResponse {
    private final String pkgId;
    private final String appId;
    private final String version;
    private final String channel;
    private final String extra;

    /**
     * All five parameters are Strings, so passing two in the wrong order still compiles.
     */
    public AutoPkgIdResponse(String pkgId, String appId, String version, String channel, String extra) {
        this.pkgId = pkgId;
        this.appId = appId;
        this.version = version;
        this.channel = channel;
        this.extra = extra;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtra() {
        return extra;
    }
}
