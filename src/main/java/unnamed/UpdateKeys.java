package unnamed;

/**
 * Keys of the hot-update stores.
 */
public class UpdateKeys {
    /** Where CpUpdateStore keeps the serialized cp file states. */
    public static String fileStateKey() {
        return "cp_file_states";
    }
}
