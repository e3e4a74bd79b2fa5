package unnamed;

/**
 * One audio-record segment of an order, as the JS side describes it.
 */
public class SegmentInfo {
    public String orderId;
    public String source;
    public int segment;
    public int serviceType;
    public int itinerarySign;
    public int domain;
    public int env;
    public int mode;
}
