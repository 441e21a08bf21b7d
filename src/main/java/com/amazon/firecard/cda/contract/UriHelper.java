package com.amazon.firecard.cda.contract;

import android.net.Uri;

import com.amazon.firecard.utility.FireLog;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Utilities and definitions supporting URI-based queries on the card content provider.
 *
 */
public final class UriHelper {
    private static final String TAG = FireLog.getTag(UriHelper.class);

    /**
     * Different URI keys providing distinct resolution criteria for cards.
     */
    public enum UriKeys {
        /**
         * The target. Target filters apply.
         */
        TARGET,

        /**
         * The group. Uses {@link Card#groupId}.
         */
        GROUP,

        /**
         * The producer. Matched against {@link Card#producerId}.
         */
        PRODUCER,

        /**
         * The card. Matched against {@link Card#cardId}.
         */
        CARD,

        /**
         * The actor. Matched against {@link Card#actorId}.
         */
        ACTOR
    }

    /**
     * Different URI specifiers providing instructions about resolution.
     */
    public enum UriOptions {
        /**
         * Sent as a query parameter named after the enum constant.
         */
        NO_SYNC
    }

    /**
     * Use this method to construct URIs to resolve using <code>content://</code> semantics.
     * <p>
     * During build time, the <code>Uri</code> will be created and include the path parts and the
     * option key-value pairs.
     *
     */
    public static final class UriBuilder {
        public final Uri.Builder uriBuilder = new Uri.Builder().scheme("content")
                .authority("com.amazon.firecard.deviceagent.provider");
        public final EnumMap<UriKeys, String> pathParts = new EnumMap<>(UriKeys.class);
        public final EnumMap<UriOptions, String> options = new EnumMap<>(UriOptions.class);

        /**
         * Initially, the path part mapping under Actor is set to "global".
         */
        public UriBuilder() {
            // ACTOR defaults to "global" so that a URI never carries the placeholder for the actor
            // unless it is explicitly set to null.
            pathParts.put(UriKeys.ACTOR, "global");
        }

        /**
         * Build a <code>Uri</code> with all parameters supplied to the builder. Missing path parts
         * are filled with a placeholder so that every key keeps its position.
         *
         * @return A URI corresponding with the path hierarchy
         */
        public final Uri build() {
            // Path segments follow the declaration order of UriKeys, so reordering the enum
            // changes every built URI and breaks matching on the provider side.
            for (final UriKeys pathPart : UriKeys.values()) {
                // An unset key still takes its slot with the placeholder segment, keeping each key
                // at a fixed path position; for example, with only PRODUCER set, the path is
                // placeholder, placeholder, producer, placeholder, global.
                uriBuilder.appendPath(
                        Objects.equals(pathParts.get(pathPart), null)
                                ? "com.amazon.firecarddeviceagent.UNSPECIFIED"
                                : pathParts.get(pathPart));
            }

            // EnumMap iterates in enum order, so query parameters come out in a stable order,
            // keyed by the option's enum name.
            for (final Map.Entry<UriOptions, String> optionEntry : options.entrySet()) {
                uriBuilder.appendQueryParameter(optionEntry.getKey().name(), optionEntry.getValue());
            }

            // The builder accumulates state, so calling build twice appends the path and query a
            // second time.
            return uriBuilder.build();
        }

    }

    private UriHelper() {
        // static-only class
    }

}
