/*
 * Adds a display name to Template and passes it from the builder into the item. Equality and
 * hashing extend the parent's checks, so primary, then displayName, must match.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS
)
public abstract class TvItemTemplate extends Template {

    public String displayName;

    public TvItemTemplate(Builder<? extends TvItemTemplate, ? extends Builder> builder) {
        super(builder);
        displayName = builder.displayName;
    }

    public TvItemTemplate() {
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        // super.equals compares primary first; displayName is checked only if primary matches.
        if (obj instanceof TvItemTemplate && super.equals(obj))
        {
            TvItemTemplate template = (TvItemTemplate) obj;
            return displayName == null ? template.displayName == null : displayName.equals(template.displayName);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int i = super.hashCode();
        int j;
        if (displayName == null)
            j = 0;
        else
            j = displayName.hashCode();
        // This works out to (super hash * 31 + name hash) * 923521, which is 31^4, in int
        // arithmetic that may wrap. For example, a null primary and a null name give 0.
        return ((((j + i * 31) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + 0;
    }

    public static abstract class Builder<T extends TvItemTemplate, B extends Builder> extends Template.Builder<T, B>
    {

        public String displayName;
    }
}
