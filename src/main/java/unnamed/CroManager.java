package unnamed;

public class CroManager {
    private static final CroManager INSTANCE = new CroManager();

    public static CroManager getInstance() {
        return INSTANCE;
    }

    public void reinitIfStale() {
    }
}
