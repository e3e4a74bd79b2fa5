package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Bundles that are installed together: only a group whose every bundle succeeded is installed.
 */
public class BundleGroup {
    public List<AjxBundle> bundles = new ArrayList<>();

    public void add(AjxBundle bundle) {
        bundles.add(bundle);
    }

    /** Every bundle is done, failed or skipped. */
    public boolean isAllFinished() {
        for (AjxBundle bundle : bundles) {
            if (bundle.status < AjxBundle.DONE) {
                return false;
            }
        }
        return true;
    }

    /** Every bundle is done or skipped (already there). */
    public boolean isAllSuccess() {
        for (AjxBundle bundle : bundles) {
            if (bundle.status != AjxBundle.DONE && bundle.status != AjxBundle.SKIPPED) {
                return false;
            }
        }
        return true;
    }

    public void cancel() {
        for (AjxBundle bundle : bundles) {
            bundle.cancel();
        }
    }

    public void stop() {
        for (AjxBundle bundle : bundles) {
            bundle.stop();
        }
    }

    /** A JSON array of the bundles' JSON strings; "" for an empty group. */
    @Override
    public String toString() {
        if (bundles.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        for (AjxBundle bundle : bundles) {
            array.put(bundle.toString());
        }
        return array.toString();
    }
}
