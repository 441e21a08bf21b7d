package com.amazon.firecard.cda.contract;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.amazon.firecard.Card;
import com.amazon.firecard.ProcessingException;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firecard.utility.FireLog;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Class containing utilities easing between the {@link Card} model class and {@link ContentValues}.
 *
 */
public final class CardContentValueUtils {
    private static final String TAG = FireLog.getTag(CardContentValueUtils.class);

    static {
        // Selection matching a single card of a producer.
        DatabaseUtils.concatenateWhere("producer_id=?", "card_id=?");
    }

    /**
     * Reader and writer for Map<String, String> objects.
     */
    private static final ObjectReader EXTRAS_READER = SharedObjectMapper
            .MAPPER
            .readerFor(SharedObjectMapper.MAPPER
                    .getTypeFactory()
                    .constructMapType(Map.class, String.class, String.class));
    /**
     * Writer for the same Map<String, String> type that EXTRAS_READER reads, so both sides agree
     * on the extras format.
     */
    public static final ObjectWriter EXTRAS_WRITER = SharedObjectMapper
            .MAPPER
            .writerFor(SharedObjectMapper.MAPPER
                    .getTypeFactory()
                    .constructMapType(Map.class, String.class, String.class));

    private CardContentValueUtils() {
        // static-only class
    }

    /**
     * Convert a card to {@link ContentValues}.
     *
     * @param card The card to convert.
     *
     * @return The converted card.
     *
     * @throws com.amazon.firecard.ProcessingException If the card cannot be compressed.
     * @throws IOException                             If the card cannot be written to a string.
     */
    public static ContentValues toCardContentValues(final Card card)
            throws com.amazon.firecard.ProcessingException, IOException {
        // Each card field maps to a column of the same meaning; the selection built in the static
        // block relies on producer_id and card_id being stored here.
        final ContentValues values = new ContentValues();

        values.put("card_id", card.getCardId());
        values.put("producer_id", card.getProducerId());
        values.put("actor_id", card.getActorId());
        values.put("target", card.getTarget());
        values.put("rank", card.getCardRank());
        values.put("group_id", card.getGroupId());
        values.put("instance_id", card.getInstanceId());
        // Dates are stored as epoch milliseconds; a null date becomes a null column, not zero.
        values.put("expiry",
                card.getExpiry() == null ? null : card.getExpiry().getTime());
        values.put("create_time",
                card.getCreateTime() == null ? null : card.getCreateTime().getTime());
        values.put("presentation_data", card.getPresentationData());
        values.put("presentation_version",
                card.getPresentationVersion());
        values.put("aggregate", card.isAggregate());
        // With no extras the extra_data key is left out entirely rather than put as null, so an
        // update built from these values keeps any stored extras.
        if (card.getExtras() != null) {
            // Extras are serialized as a JSON string-to-string map and then compressed; readers
            // must decompress before reading them with EXTRAS_READER.
            values.put("extra_data",
                    Compression.compress(EXTRAS_WRITER.writeValueAsString(card.getExtras())));
        }
        // first_seen is always put, as null when the card has no order, so the column is cleared
        // in that case.
        Long firstSeen = null;
        if (card.getCardOrder() != null) {
            firstSeen = card.getCardOrder().cardValues.firstSeen;
        }
        values.put("first_seen", firstSeen);
        return values;
    }
}
