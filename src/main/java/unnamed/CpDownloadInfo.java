package unnamed;

/**
 * Filled by DownloadManager.applyCpConfig for a progress display.
 */
public class CpDownloadInfo {
    public int bundleCount;
    public long totalSize;
}
