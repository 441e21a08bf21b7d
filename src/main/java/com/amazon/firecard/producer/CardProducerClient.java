package com.amazon.firecard.producer;

import com.amazon.firecard.Card;

import java.util.ArrayList;

/**
 * <p>
 * The {@link CardProducerClient} provides an abstraction for pushing updates to the Card Delivery
 * Agent (CDA). We currently support three methods for pushing cards to the CDA:
 * </p>
 * <ul>
 *     <li>A service-based method.</li>
 *     <li>A safe provider-based method.</li>
 *     <li>An unsafe provider-based method.</li>
 * </ul>
 */
public abstract class CardProducerClient {
    /**
     * This method pushes card updates to the CDA, replacing all previously pushed cards.
     * Updates should include the entire set of cards.
     *
     * @param cardValuesList The cards that need to be pushed to the CDA.
     *
     * @throws CardProducerClientException The push throws this exception to indicate an error.
     */
    public abstract void push(ArrayList<Card> cardValuesList)
            throws CardProducerClientException;

    /**
     * Deletes all cards from the CDA.
     *
     * @throws CardProducerClientException The delete throws this exception to indicate an error.
     */
    public abstract void deleteAll() throws CardProducerClientException;
}
