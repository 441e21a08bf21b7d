/*
 * Describes an Android intent to fire, with an action string, data URI, target component, flags,
 * an extras map and a launch mode. Instances come either from the Builder, which collects these
 * values and fills extras through putExtra, or from the no-argument constructor, which leaves
 * every field at its default. Equality and hashing extend those of Action and treat extras
 * specially: array values are compared and hashed by content, and map entries match in any order.
 * toString also prints several labels whose value is always null.
 */
package com.amazon.firecard.action;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Represents an action to be taken as a Android intent.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class AndroidIntentAction extends Action {
    public enum LaunchMode {
        ACTIVITY,
        SERVICE,
        BROADCAST,
        FOREGROUND_SERVICE
    }

    public String intentAction;
    public String uri;
    public String componentPackage;
    public String componentClass;
    public int flags;
    /**
     * Raw HashMap whose keys are Strings when filled by putExtra. Values may be any object,
     * including primitive arrays, which equals and hashCode handle by content.
     */
    public HashMap extras;
    public LaunchMode launchMode;

    public AndroidIntentAction() {
    }

    public AndroidIntentAction(Builder builder) {
        super(builder);
        this.intentAction = builder.intentAction;
        this.uri = builder.uri;
        this.componentClass = builder.componentClass;
        this.componentPackage = builder.componentPackage;
        this.flags = builder.flags;
        // Assigned by reference, so this action and its builder hold the same map.
        this.extras = builder.extras;
        // Built actions always use the ACTIVITY launch mode.
        this.launchMode = LaunchMode.ACTIVITY;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Fails unless o is an AndroidIntentAction whose display text and enabled flag also match,
        // as checked by Action.equals.
        if (!(o instanceof AndroidIntentAction && super.equals(o))) return false;

        AndroidIntentAction that = (AndroidIntentAction) o;

        if (flags != that.flags)
            return false;
        if (launchMode != that.launchMode)
            return false;

        if (!extrasEqual(extras, that.extras)) return false;
        if (!equals(intentAction, that.intentAction)) return false;
        if (!equals(uri, that.uri)) return false;
        if (!equals(componentPackage, that.componentPackage)) return false;
        return equals(componentClass, that.componentClass);
    }

    private boolean equals(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /**
     * Compares extras entry by entry, comparing array values by content.
     */
    private boolean extrasEqual(HashMap extras, HashMap otherExtras) {
        // The same map, or two nulls, counts as equal, but one null and one empty map do not.
        // Otherwise each key must exist in the other map and its value must pass
        // Objects.deepEquals, so {"k": int[]{1}} equals another map holding a separate int[]{1}.
        if (extras == otherExtras) return true;
        if (extras == null || otherExtras == null || extras.size() != otherExtras.size()) return false;
        for (Map.Entry<Object, Object> entry : ((HashMap<Object, Object>) extras).entrySet()) {
            if (!otherExtras.containsKey(entry.getKey())) return false;
            if (!Objects.deepEquals(entry.getValue(), otherExtras.get(entry.getKey()))) return false;
        }
        return true;
    }

    public int hashCode() {
        // Starts from Action's hash and folds in each field with the multiply-by-31 chain. The
        // order of these steps fixes the result, and the hashed fields must stay in step with
        // equals.
        int result = super.hashCode();
        result = 31 * result + flags;
        result = 31 * result + (extras == null ? 0 : hashCode(extras));
        result = 31 * result + nullableHashCode(intentAction);
        result = 31 * result + nullableHashCode(uri);
        // always-null fields
        result = 31 * result;
        result = 31 * result;
        result = 31 * result;
        result = 31 * result;
        result = 31 * result + nullableHashCode(componentPackage);
        result = 31 * result + nullableHashCode(componentClass);
        result = 31 * result + nullableHashCode(launchMode);
        // always-null fields
        result = 31 * result;
        result = 31 * result;
        return result;
    }

    private int nullableHashCode(Object o) {
        return Objects.hashCode(o);
    }

    /**
     * A sum of hashCode of all entries in extras
     */
    private int hashCode(HashMap extras) {
        // Sums one term per entry, so entry order does not change the result. Arrays are hashed by
        // content, and a null value adds only its key's hash.
        int hashCode = 0;
        for (Map.Entry<String, Object> entry : ((HashMap<String, Object>) extras).entrySet()) {
            Object value = entry.getValue();
            int valueHashCode = 0;
            if (value != null) {
                if (value instanceof boolean[]) {
                    valueHashCode = Arrays.hashCode((boolean[]) value);
                } else if (value instanceof byte[]) {
                    valueHashCode = Arrays.hashCode((byte[]) value);
                } else if (value instanceof char[]) {
                    valueHashCode = Arrays.hashCode((char[]) value);
                } else if (value instanceof double[]) {
                    valueHashCode = Arrays.hashCode((double[]) value);
                } else if (value instanceof float[]) {
                    valueHashCode = Arrays.hashCode((float[]) value);
                } else if (value instanceof int[]) {
                    valueHashCode = Arrays.hashCode((int[]) value);
                } else if (value instanceof long[]) {
                    valueHashCode = Arrays.hashCode((long[]) value);
                } else if (value instanceof short[]) {
                    valueHashCode = Arrays.hashCode((short[]) value);
                } else if (value instanceof Object[]) {
                    valueHashCode = Arrays.hashCode((Object[]) value);
                } else {
                    valueHashCode = value.hashCode();
                }
            }
            // Example: key "a" (hash 97) holding int[]{1} (Arrays.hashCode 32) adds 97 ^ 32 = 65.
            hashCode += Objects.hashCode(entry.getKey()) ^ valueHashCode;
        }
        return hashCode;
    }

    /**
     * The labels printed with a literal null keep the output layout fixed even though this class
     * has no such fields.
     */
    public String toString() {
        return "AndroidIntentAction [intentAction=" + intentAction + ", uri=" + uri +
                ", appStorePackageName=" + null +
                ", packageName=" + null +
                ", componentPackage=" + componentPackage +
                ", componentClass=" + componentClass +
                ", flags=" + flags +
                ", categories=" + null +
                ", extras=" + extras +
                ", launchMode=" + launchMode +
                ", receiverPermission=" + null +
                ", type=" + null +
                ", notification=" + null +
                "]";
    }

    /**
     * Collects intent settings before create(). intentAction and displayText are fixed at
     * construction; the rest are public fields set directly.
     */
    public static final class Builder extends Action.Builder<AndroidIntentAction, Builder> {
        public final String intentAction;
        public String uri;
        public String componentPackage;
        public String componentClass;
        public int flags;
        public HashMap extras;

        public Builder(String intentAction, String displayText) {
            super(displayText);

            this.intentAction = intentAction;
        }

        /**
         * Adds an extra to be passed along with the intent.
         */
        public void putExtra(Object value, String key) {
            // The map is created on first use, so an action built without any putExtra call has
            // null extras. Putting an existing key replaces its value.
            if (extras == null) {
                extras = new HashMap();
            }
            extras.put(key, value);
        }

        @Override
        public AndroidIntentAction create() {
            return new AndroidIntentAction(this);
        }

        /**
         * Rejects the action with a ValidationException when its display text fails
         * ValidationUtils.checkNotEmpty or its launch mode is null.
         */
        @Override
        public void validate(AndroidIntentAction action) throws ValidationException {
            ValidationUtils.checkNotEmpty(action.displayText, "display text");
            if (action.launchMode == null) {
                throw new ValidationException("launch mode", "must not be null");
            }
        }
    }
}
