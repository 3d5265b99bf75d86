// Stand-in for ML Kit's SelfieSegmenterOptions (its selfie segmentation is not served here).
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
    /** Each mask is blended with the one before it, for frames of a video. */
    public static final int STREAM_MODE = 1;
    /** Each image is segmented alone. */
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;
    private final boolean rawSizeMask;

    private SelfieSegmenterOptions(int detectorMode, boolean rawSizeMask) {
        this.detectorMode = detectorMode;
        this.rawSizeMask = rawSizeMask;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    public boolean isRawSizeMask() {
        return rawSizeMask;
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;
        private boolean rawSizeMask = false;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        /** The mask keeps the model's own output size instead of the input's. */
        public Builder enableRawSizeMask() {
            rawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(detectorMode, rawSizeMask);
        }
    }
}
