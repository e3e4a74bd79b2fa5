package unnamed;

/**
 * What is known of an installed bundle: its scope and version.
 */
public class BundleConfig {
    public String scope;
    public String version;
}
