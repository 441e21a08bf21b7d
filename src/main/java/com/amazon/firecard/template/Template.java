package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS
)
public abstract class Template extends Item {

    public Map<String, Object> extras;

    public Template(Builder<? extends Template, ? extends Builder> builder) {
        super(builder);
        LinkedHashMap<String, Object> map = builder.extras;
        // The map is copied and wrapped read-only, so later changes to the builder's map do not
        // show through.
        extras = map != null ? Collections.unmodifiableMap(new LinkedHashMap<>(map)) : null;
    }

    public Template() {
    }

    public static abstract class Builder<T extends Template, B extends Builder> extends Item.Builder<T, B>
    {

        /**
         * Never null in a builder, so a template built from one always has a non-null, possibly
         * empty, extras map.
         */
        public final LinkedHashMap<String, Object> extras = new LinkedHashMap<>();
    }
}
