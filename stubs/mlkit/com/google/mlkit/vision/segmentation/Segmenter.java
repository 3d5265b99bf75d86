// Stand-in for ML Kit's selfie Segmenter (its model is not served here). It takes bright pixels for
// the person: each confidence is the luminance of the input pixel it maps to.
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Segmenter {
    /** The model's output size, which a raw size mask keeps. */
    private static final int RAW_SIZE = 256;

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "segmentation");
        thread.setDaemon(true);
        return thread;
    });

    private final SelfieSegmenterOptions options;
    private float[] previous;
    private volatile boolean closed;

    Segmenter(SelfieSegmenterOptions options) {
        this.options = options;
    }

    /** Segments [image] on a worker thread; a failure fails the task. */
    public Task<SegmentationMask> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> segment(image));
    }

    /** Frees the model; a later run fails. */
    public void close() {
        closed = true;
    }

    private SegmentationMask segment(InputImage image) {
        if (closed) {
            throw new IllegalStateException("The segmenter is closed");
        }
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null) {
            throw new IllegalArgumentException("Only bitmap images are supported");
        }
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        int width = options.isRawSizeMask() ? RAW_SIZE : inputWidth;
        int height = options.isRawSizeMask() ? RAW_SIZE : inputHeight;
        int[] pixels = new int[inputWidth * inputHeight];
        bitmap.getPixels(pixels, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        float[] confidences = new float[width * height];
        boolean blend = options.getDetectorMode() == SelfieSegmenterOptions.STREAM_MODE
                && previous != null && previous.length == confidences.length;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[(y * inputHeight / height) * inputWidth + x * inputWidth / width];
                float luminance = (0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel)) / 255f;
                int i = y * width + x;
                confidences[i] = blend ? (luminance + previous[i]) / 2f : luminance;
            }
        }
        previous = confidences;
        return new SegmentationMask(confidences, width, height);
    }
}
