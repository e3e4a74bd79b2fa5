/*
 * vApps is public state that is filled once during onCreate and afterwards read by the registered
 * callback on every activity resume, so a VApp added to it later is resumed too.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.valdevia.app.MapApplication;

import java.util.ArrayList;
import java.util.List;

import alrevik.com.blm.business.cro.CroVApp;

/**
 * Starts the app: registers the order check, loads the config, then creates the enabled VApps and
 * resumes them whenever an activity resumes.
 */
public class BaseApplication extends MapApplication {
    public final List<BaseVApp> vApps = new ArrayList<>();

    @Override
    public void onCreate() {
        // super.onCreate stores the application context in AppContextHolder before anything below
        // runs.
        super.onCreate();
        registerOrderCheck();
        ConfigManager.INSTANCE.load(this);
        // The candidate array holds one VApp, CroVApp; if its isEnabled is false it is neither
        // kept nor created, so it never gets onResume either.
        for (BaseVApp vApp : new BaseVApp[]{new CroVApp()}) {
            if (vApp.isEnabled()) {
                vApps.add(vApp);
                vApp.onCreate();
            }
        }
        // Only onActivityResumed acts: each resume of any activity calls onResume on every kept
        // VApp, in creation order.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                for (BaseVApp vApp : vApps) {
                    vApp.onResume();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void registerOrderCheck() {
    }

    public void resetOrderCheck() {
    }
}
