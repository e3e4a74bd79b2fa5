/*
 * Passes the outcome of the config file download back to ConfigFetchCallback. Each outcome is
 * logged first. A failure is then reported with code -1 and the loader's message, and a success
 * passes the downloaded message on.
 */
package unnamed;

public class ConfigDownloadCallback implements ConfigLoader.Callback {
    public final ConfigFetchCallback fetchCallback;

    public ConfigDownloadCallback(ConfigFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void onFailure(String msg) {
        AppLogger.getInstance().info("CroWuKongBridge#getConfig onFailure: " + msg, null);
        ConfigFetchCallback.deliverFailure(fetchCallback, -1, msg);
    }

    @Override
    public void onSuccess(String message) {
        AppLogger.getInstance().info("CroWuKongBridge#getConfig onSuccess: " + message, null);
        ConfigFetchCallback.deliverConfig(fetchCallback, message);
    }
}
