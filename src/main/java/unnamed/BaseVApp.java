package unnamed;

/**
 * A feature module that the application creates when it is enabled and resumes with the app.
 */
public abstract class BaseVApp {
    public void onCreate() {
    }

    public void onResume() {
    }

    public boolean isEnabled() {
        return true;
    }
}
