package com.amazon.i18nadapter;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.amazon.i18n.util.ProductNameFormat;

import java.util.Arrays;

/**
 * Routes product name formatting to the SL shared library when the device registers it, otherwise
 * to the built-in util class.
 */
public class ProductNameFormatAdapter {
    /* The Name of Frameworks SL shared library for I18n , fosDeviceI18nInternal */
    public static final String SL_I18N_SHARED_LIBRARY = "com.amazon.i18n.util";

    /**
     * Cached flag indicating if I18nUtil SL library is present or not
     */
    private static Boolean slI18nLibraryAvailable = null;

    /**
     * Product name format types.
     */
    public enum Type {
        /**
         * Generic product name. Only has the product family name (no brand or generation).
         */
        GENERIC,
        /**
         * Short product name. Has the short form of brand + product family name + generation name. Missing filler and
         * marketing info, even if provided.
         */
        SHORT,
        /**
         * Medium product name. Has the short form of brand + product family name + generation name + filler. Missing
         * marketing info, even if provided.
         */
        MEDIUM,
        /**
         * Long product name. Has the long form of brand + product family name + generation name + filler. Missing
         * marketing info, even if provided.
         */
        LONG,
        /**
         * Full product name. Has the long form of brand + marketing info + product family name + generation name +
         * filler.
         */
        FULL,
        /**
         * Generational product name.
         */
        GENERATIONAL,
        /**
         * Default product name.
         */
        DEFAULT;

        /**
         * Resource ids come from whichever library is active, so the same Type can yield different
         * ids on different devices.
         */
        public int getNameResId(PackageManager packageManager) {
            if (cacheAndFetchSLI18nLibraryAvailable(packageManager)) {
                return getSLProductNameFormatType(this).getNameResId();
            } else {
                return getFosProductNameFormatType(this).getNameResId();
            }
        }
    }

    /**
     * Tests whether the I18n SL shared library is present by checking the shared libraries registered on device
     *
     * @param packageManager
     *            package manager to access the current installed shared libraries on device.
     * @return boolean whether I18n shared library exists
     */
    private static boolean cacheAndFetchSLI18nLibraryAvailable(final PackageManager packageManager) {
        // Double-checked lazy init: the library check runs once per process and later calls reuse
        // the cached answer. The field is not volatile, so a racing thread may also run the check
        // itself.
        if (slI18nLibraryAvailable == null) {
            synchronized (ProductNameFormatAdapter.class) {
                if (slI18nLibraryAvailable == null) {
                    slI18nLibraryAvailable = containsSLI18nLibrary(packageManager);
                }
            }
        }
        // Unboxing is safe here because the field is set before any thread leaves the block above.
        return slI18nLibraryAvailable;
    }

    /**
     * Tests whether the I18n SL shared library is present by checking the shared libraries registered on device
     *
     * @param packageManager
     *            package manager to access the current installed shared libraries on device.
     * @return boolean whether I18n shared library exists
     */
    public static boolean containsSLI18nLibrary(final PackageManager packageManager) {
        // The shared library list can be null, which is treated as the library being absent.
        String[] sharedLibs = packageManager.getSystemSharedLibraryNames();
        if (sharedLibs != null) {
            return Arrays.asList(sharedLibs).contains(SL_I18N_SHARED_LIBRARY);
        }
        return false;
    }

    /**
     * Generate formatted String of product name from product name resource integer id and variable args
     *
     * @param resources
     *            the device resources
     * @param nameResId
     *            product name resource integer id
     * @param type
     *            of the ProductName format as per I18nUtil-SL
     * @param formatArgs
     *            the format arg to format the product name
     * @return generated formatted String of product name from product name resource integer id and variable args
     */
    public static String format(final PackageManager packageManager, final Resources resources, final int nameResId,
            final Type type, final Object... formatArgs) {
        // Both branches take the same resource id, so it must exist in the active library's
        // resources.
        if (cacheAndFetchSLI18nLibraryAvailable(packageManager)) {
            return ProductNameFormat.format(resources, nameResId, getSLProductNameFormatType(type), formatArgs);
        } else {
            return com.amazon.android.util.ProductNameFormat.format(resources, nameResId,
                    getFosProductNameFormatType(type), formatArgs);
        }
    }

    /**
     * Generate formatted String of product name from product name string and variable args
     *
     * @param resources
     *            the device resources
     * @param productName
     *            product name string
     * @param type
     *            of the ProductName format as per I18nUtil-SL
     * @param formatArgs
     *            the format arg to format the product name
     * @return generated formatted String of product name from product name resource string and variable args
     */
    public static String format(final PackageManager packageManager, final Resources resources,
            final String productName, final Type type, final Object... formatArgs) {
        // The fallback formatter takes no Resources argument, so resources only matter when the SL
        // library is present.
        if (cacheAndFetchSLI18nLibraryAvailable(packageManager)) {
            return ProductNameFormat.format(resources, productName, getSLProductNameFormatType(type), formatArgs);
        } else {
            return com.amazon.android.util.ProductNameFormat.format(productName,
                    getFosProductNameFormatType(type), formatArgs);
        }
    }

    /**
     * Get {@link com.amazon.android.util.ProductNameFormat.Type} from an
     * {@link com.amazon.i18nadapter.ProductNameFormatAdapter.Type}
     *
     * @param type
     *            product name format type as in {@link com.amazon.i18nadapter.ProductNameFormatAdapter.Type}
     * @return relevant {@link com.amazon.android.util.ProductNameFormat.Type}
     */
    public static com.amazon.android.util.ProductNameFormat.Type getFosProductNameFormatType(final Type type) {
        // Maps each adapter Type one to one onto the built-in type; the default branch only
        // satisfies definite assignment and sends any unknown value to DEFAULT.
        final com.amazon.android.util.ProductNameFormat.Type productNameFormatAdapterType;
        switch (type) {
        // Generic product name format. Only the product family name (no brand or generation).
        case GENERIC:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.GENERIC;
            break;
        // Short product name format. The short form of brand + product family name + generation name. Missing filler.
        case SHORT:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.SHORT;
            break;
        // Medium product name format. The short form of brand + product family name + generation name + filler.
        case MEDIUM:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.MEDIUM;
            break;
        // Long product name format. The long form of brand + product family name + generation name + filler.
        case LONG:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.LONG;
            break;
        // Full product name format. The long form of brand + marketing info + product family name + generation name +
        // filler.
        case FULL:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.FULL;
            break;
        // Generational product name format.
        case GENERATIONAL:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.GENERATIONAL;
            break;
        // Default product name format.
        case DEFAULT:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.DEFAULT;
            break;
        // Default product name format.
        default:
            productNameFormatAdapterType = com.amazon.android.util.ProductNameFormat.Type.DEFAULT;
        }
        return productNameFormatAdapterType;
    }

    /**
     * Get {@link ProductNameFormat.Type} from an {@link com.amazon.i18nadapter.ProductNameFormatAdapter.Type}
     *
     * @param type
     *            product name format type as in {@link com.amazon.i18nadapter.ProductNameFormatAdapter.Type}
     * @return relevant {@link ProductNameFormat.Type}
     */
    public static ProductNameFormat.Type getSLProductNameFormatType(final Type type) {
        // Same mapping as the built-in variant but onto the SL type; keep both switches in step
        // when a Type is added.
        final ProductNameFormat.Type productNameFormatAdapterType;
        switch (type) {
        case GENERIC:
            productNameFormatAdapterType = ProductNameFormat.Type.GENERIC;
            break;
        case SHORT:
            productNameFormatAdapterType = ProductNameFormat.Type.SHORT;
            break;
        case MEDIUM:
            productNameFormatAdapterType = ProductNameFormat.Type.MEDIUM;
            break;
        case LONG:
            productNameFormatAdapterType = ProductNameFormat.Type.LONG;
            break;
        case FULL:
            productNameFormatAdapterType = ProductNameFormat.Type.FULL;
            break;
        case GENERATIONAL:
            productNameFormatAdapterType = ProductNameFormat.Type.GENERATIONAL;
            break;
        case DEFAULT:
            productNameFormatAdapterType = ProductNameFormat.Type.DEFAULT;
            break;
        default:
            productNameFormatAdapterType = ProductNameFormat.Type.DEFAULT;
        }
        return productNameFormatAdapterType;
    }
}
