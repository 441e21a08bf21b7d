/*
 * Rewrites image URLs on two specific hosts by inserting processing instructions just before the
 * file extension. insertDimensionsForHeight builds the instructions: a PNG format marker when the
 * URL contains .png and no _FM, then either a cached default dimension string or one made by
 * getDimensionInstruction. insertProcessingInstruction does the splicing and returns any other URL
 * unchanged. The default sizes and strings are static fields shared by all callers.
 */
package com.amazon.tv.util;

/**
 * A helper class which can resize and reformat images found via imdb/amazon URLs.
 */
public final class ImageURLHelper {

    private static final String TAG = ImageURLHelper.class.getSimpleName();

    private static ImageURLHelper sInstance;

    private static int sDefaultMaxWidth;
    private static int sDefaultMaxHeight;

    private static String sDefaultDimensionInstructionWithTransparency;
    private static String sDefaultDimensionInstruction;

    private ImageURLHelper() {
    }

    public static String insertDimensionsForHeight(String url, int height) {
        // The width is always the default, so the default branch below is chosen only when height
        // equals sDefaultMaxHeight.
        int defaultX = ImageURLHelper.sDefaultMaxWidth;
        int defaultY = height;

        boolean trasparencyRequired = url.contains(".png");
        String result = url;

        // An existing _FM token means a format is already set, so no format marker is added.
        if (trasparencyRequired && !url.contains("_FM")) {
            //This is enough to tell it to use a PNG instead of JPG
            result = insertProcessingInstruction(result, "FMPNG_");
        }

        if ((defaultX == ImageURLHelper.sDefaultMaxWidth) &&
                (defaultY == ImageURLHelper.sDefaultMaxHeight)) {

            /* Use the default dimension instruction. */
            String defaultInstruction = trasparencyRequired ?
                    sDefaultDimensionInstructionWithTransparency : sDefaultDimensionInstruction;
            result = insertProcessingInstruction(result, defaultInstruction);
        } else {

            /* Insert a new dimension instruction. */
            String dimensionInstruction = getDimensionInstruction(defaultX, defaultY,
                    trasparencyRequired);
            result = insertProcessingInstruction(result, dimensionInstruction);
        }
        return result;
    }

    public static String insertProcessingInstruction(String url, String instruction) {

        /* It's only possible to insert an instruction if the URL is from imdb or amazon */
        int pathIndex = url.indexOf('/', url.indexOf("://") + 3);
        // A host counts only if it appears before the first '/' after the scheme, so a host string
        // found only in the path is ignored; when no such '/' exists, pathIndex is -1 and the URL
        // is returned unchanged.
        int amazonIndex = url.indexOf("amazon.com");
        int imdbIndex = url.indexOf("imdb.com");

        if (!((amazonIndex >= 0 && amazonIndex < pathIndex) || (imdbIndex >= 0 && imdbIndex < pathIndex))) {
            /* Not an amazon/imdb URL */
            return url;
        }
        int startOfExtension = url.lastIndexOf('/');
        int extensionIndex = url.lastIndexOf(".");

        // For a path ending in /pic.jpg the last '.' comes after the last '/', so the instruction
        // goes in just before .jpg.
        if (extensionIndex <= startOfExtension) {
            /* If the last '/' was found after the last '.', then there is no extension
                 * to the URL. Return it unchanged. */
            return url;
        }

        int initialCapacity = url.length() + instruction.length() + 2;
        StringBuilder urlBuilder = new StringBuilder(initialCapacity);
        urlBuilder.append(url, 0, extensionIndex);            /* Get url up to extension */
        // The ._ separator is added only once, so a new instruction joins any existing chain:
        // pic.jpg with SX100_ becomes pic._SX100_.jpg, and pic._UY50_.jpg becomes
        // pic._UY50_SX100_.jpg.
        if (!url.contains("._"))
            urlBuilder.append("._");
        urlBuilder.append(instruction);                       /* Append the instruction */
        urlBuilder.append(url, extensionIndex, url.length()); /* Append extension */
        return urlBuilder.toString();
    }

    public static String getDimensionInstruction(int maxWidth, int maxHeight,
                                                  boolean transparencyRequired) {

        // Both dimensions must lie in 0..2048; any other value throws instead of building an
        // instruction.
        if (maxWidth > 2048 || maxWidth < 0 || maxHeight > 2048 || maxHeight < 0) {
            throw new RuntimeException("Invalid image dimensions supplied for url.");
        }
        final String maxWidthString = Integer.toString(maxWidth);
        final String maxHeightString = Integer.toString(maxHeight);
        final String fixedWidthPrefix = "SX";

        /* It's possible to either have a fixed height or width. Use height if image transparency
         * is required. */
        final String fixedDimensionPrefix = transparencyRequired ? "SY" : "UY";

        /* Total length of instruction is both prefixes, the lengths of maxWidthString and
         * maxHeightString and 2 trailing underscores */
        int initialCapacity = maxWidthString.length() + fixedWidthPrefix.length() + 1 + fixedDimensionPrefix.length() +
                maxHeightString.length() + 1;
        StringBuilder instructionBuilder = new StringBuilder(initialCapacity);
        instructionBuilder.append(fixedWidthPrefix).append(maxWidthString).append("_");
        // For example, 300 by 200 gives SX300_UY200_ without transparency and SX300_SY200_ with
        // it.
        instructionBuilder.append(fixedDimensionPrefix).append(maxHeightString).append("_");

        return instructionBuilder.toString();
    }
}
