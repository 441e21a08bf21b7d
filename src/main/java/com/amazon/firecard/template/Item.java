/*
 * Abstract base for card items that carry a primary action, which subclass builders fill in.
 * Because of the class-level type annotation, Jackson records the concrete class name, so an item
 * reads back as its subclass.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.utils.BaseBuilder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS
)
public abstract class Item {

    public Action primary;

    public Item(Builder<? extends Item, ? extends Builder> builder) {
        primary = builder.primary;
    }

    public Item() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Item)) {
            return false;
        }
        Item item = (Item) obj;
        // Equal when both primary actions are null, or when this primary equals the other's; any
        // Item subclass instance can match here.
        return primary != null ? primary.equals(item.primary) : item.primary == null;
    }

    @Override
    public int hashCode()
    {
        // Depends only on primary, so equal items hash alike; a null primary gives 0.
        return ((Objects.hashCode(primary) + 0) * 31 + 0) * 31 + 0;
    }

    public static abstract class Builder<I extends Item, B extends Builder>
        extends BaseBuilder<I, B> {

        public Action primary;
    }
}
