/*
 * Empty class used as the element type of DetailsTabAdapter.
 */
package com.amazon.tv.details;

public final class DetailsTabInfo {
}
