package unnamed;

/**
 * What the JS page sets on an OCR scan; shared by Ajx3OcrScanView and its OcrScanViewProperty.
 * The frame is in pixels.
 */
public class OcrScanConfig {
    public String id;
    public boolean autoScan;
    public boolean closeClip;
    public boolean landscape;
    public int frameX;
    public int frameY;
    public int frameWidth;
    public int frameHeight;
    public int type;
    public int count;
    public boolean hiddenMask;
}
