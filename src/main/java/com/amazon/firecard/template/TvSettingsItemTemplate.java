/*
 * A concrete settings-item card: its builder gathers the package name, shared element id, image
 * bytes with their MD5 and extension, and the parental-control flag. BaseBuilder.build creates the
 * template from these and then runs the static validate, which throws ValidationException on the
 * first field that is missing.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Arrays;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS
)
public final class TvSettingsItemTemplate extends TvItemTemplate {

    /**
     * imageBytes keeps the builder's array reference, so changing that array afterwards changes
     * this template.
     */
    public TvSettingsItemTemplate(Builder builder) {
        super(builder);
        packageName = builder.packageName;
        sharedElementId = builder.sharedElementId;
        imageBytes = builder.imageBytes;
        isParentalControlProtected = builder.isParentalControlProtected;
        imageMD5 = builder.imageMD5;
        imageExtension = builder.imageExtension;
    }

    public TvSettingsItemTemplate() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, unlike the parent classes, which accept any subclass.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        TvSettingsItemTemplate tvsettingsitemtemplate = (TvSettingsItemTemplate)obj;
        // Arrays.equals compares contents, so two distinct arrays holding the same bytes are
        // equal, and two null arrays are equal too.
        if (!Arrays.equals(imageBytes, tvsettingsitemtemplate.imageBytes)) {
            return false;
        }
        if (isParentalControlProtected != tvsettingsitemtemplate.isParentalControlProtected) {
            return false;
        }
        if (packageName == null ? tvsettingsitemtemplate.packageName != null : !packageName.equals(tvsettingsitemtemplate.packageName)) {
            return false;
        }
        if (sharedElementId == null ? tvsettingsitemtemplate.sharedElementId != null : !sharedElementId.equals(tvsettingsitemtemplate.sharedElementId)) {
            return false;
        }
        if (imageMD5 == null ? tvsettingsitemtemplate.imageMD5 != null : !imageMD5.equals(tvsettingsitemtemplate.imageMD5)) {
            return false;
        }
        // The last field decides the result: equal extensions, or both null.
        if (imageExtension != null) {
            return imageExtension.equals(tvsettingsitemtemplate.imageExtension);
        }
        return tvsettingsitemtemplate.imageExtension == null;
    }

    @Override
    public final int hashCode()
    {
        int i = super.hashCode();
        int j;
        int k;
        int l;
        int i1;
        int i2;
        String s;
        if (packageName != null)
            j = packageName.hashCode();
        else
            j = 0;
        if (sharedElementId != null)
            k = sharedElementId.hashCode();
        else
            k = 0;
        // Hashes the array's contents to match the content comparison in equals; a null array
        // gives 0.
        l = Arrays.hashCode(imageBytes);
        if (imageMD5 != null)
            i1 = imageMD5.hashCode();
        else
            i1 = 0;
        s = imageExtension;
        if (s != null)
            i2 = s.hashCode();
        else
            i2 = 0;
        int result = i * 31 + j;
        result = result * 31 + k;
        result = result * 31 + l;
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = result * 31 + Boolean.valueOf(isParentalControlProtected).hashCode();
        result = result * 31 + i1;
        return result * 31 + i2;
    }

    public String packageName;
    public String sharedElementId;
    public byte imageBytes[];
    public boolean isParentalControlProtected;
    public String imageMD5;
    public String imageExtension;

    public static final class Builder extends TvItemTemplate.Builder {

        /**
         * Checks run in field order and stop at the first failure. Strings must be non-null and
         * non-empty, but imageBytes is only checked for null, so an empty array passes.
         */
        public static void validate(TvSettingsItemTemplate tvsettingsitemtemplate) throws ValidationException {
            ValidationUtils.checkNotEmpty(tvsettingsitemtemplate.displayName, "displayName");
            ValidationUtils.checkNotEmpty(tvsettingsitemtemplate.packageName, "packageName");
            ValidationUtils.checkNotEmpty(tvsettingsitemtemplate.sharedElementId, "sharedElementId");
            if (tvsettingsitemtemplate.imageBytes == null)
                throw new ValidationException("imageBytes", "must not be null");
            ValidationUtils.checkNotEmpty(tvsettingsitemtemplate.imageMD5, "imageMD5");
            ValidationUtils.checkNotEmpty(tvsettingsitemtemplate.imageExtension, "imageExtension");
        }

        @Override
        public final Object create() {
            // Builds the object without checks; build calls validate right after.
            return new TvSettingsItemTemplate(this);
        }

        @Override
        public final void validate(Object obj) throws ValidationException {
            // The cast fails with ClassCastException if something other than a
            // TvSettingsItemTemplate is passed in.
            validate((TvSettingsItemTemplate)obj);
        }

        public String packageName;
        public String sharedElementId;
        public byte imageBytes[];
        public boolean isParentalControlProtected;
        public String imageMD5;
        public String imageExtension;
    }

}
