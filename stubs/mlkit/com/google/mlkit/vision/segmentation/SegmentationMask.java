// Stand-in for ML Kit's SegmentationMask (its selfie segmentation is not served here).
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

public class SegmentationMask {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(float[] confidences, int width, int height) {
        buffer = ByteBuffer.allocate(confidences.length * 4);
        buffer.asFloatBuffer().put(confidences);
        this.width = width;
        this.height = height;
    }

    /** The foreground confidences (0..1) as floats, row by row. */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
