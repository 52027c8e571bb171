/*
 * Small static helpers: decimal arithmetic on doubles, a random value in a range, stream copying,
 * a file existence check, and image display through Universal Image Loader.
 */
package com.fennora.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Random;

public class FileUtils {
    private static final Random random = new Random();

    /** Exact decimal sum, e.g. 0.1 + 0.2 = 0.3. */
    public static double add(double a, double b) {
        // Double.toString gives the shortest decimal for each operand, so BigDecimal works on 0.1
        // rather than its binary approximation. NaN or infinite input makes the BigDecimal
        // constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /** Exact decimal difference a - b. */
    public static double subtract(double a, double b) {
        // Example: 1.0 - 0.9 gives 0.1, not 0.09999999999999998.
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /** -1, 0 or 1 as a is less than, equal to or greater than b. */
    public static int compare(double a, double b) {
        // Compares decimal values, so -0.0 and 0.0 are equal here.
        return new BigDecimal(Double.toString(a)).compareTo(new BigDecimal(Double.toString(b)));
    }

    /** A random value between the two bounds, in either order. */
    public static double randomInRange(double a, double b) {
        // nextDouble is in [0, 1), so the lower bound can be returned but the upper one is not;
        // equal bounds return that value.
        return Math.min(a, b) + random.nextDouble() * Math.abs(b - a);
    }

    /** Copies all of in to out and closes in; out stays open. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // in is closed even when a read or write throws.
            in.close();
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Shows the image at uri ("file://..." or http) in the view through Universal Image Loader.
     */
    public static void loadImage(Context context, String uri, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // Initialised lazily with the default configuration, from the application context
            // rather than the one passed in.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        imageLoader.displayImage(uri, imageView);
    }
}
