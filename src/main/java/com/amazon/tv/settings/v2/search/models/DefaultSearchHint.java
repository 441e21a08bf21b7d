/*
 * Lombok-generated value holder pairing a hint id with its supplier.
 */
package com.amazon.tv.settings.v2.search.models;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class DefaultSearchHint {
    public String id;
    public String supplier;

}
