/*
 * Presents any list as a read-only List of Object. Reads pass straight through, so later changes
 * to the backing list show up.
 */
package com.amazon.identity.auth.device;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list.
 */
public class EmptyListAdapter extends AbstractList<Object> {
    private final List<?> items;

    public EmptyListAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
