/*
 * Subclass of BaseVApp that always reports itself enabled and calls CroManager's reinitIfStale
 * each time it resumes.
 */
package alrevik.com.blm.business.cro;

import unnamed.BaseVApp;
import unnamed.CroManager;

public class CroVApp extends BaseVApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        CroManager.getInstance().reinitIfStale();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
