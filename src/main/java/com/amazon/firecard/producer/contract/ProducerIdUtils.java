package com.amazon.firecard.producer.contract;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ProducerIdUtils {

    /**
     * Returns the proxy package whose id prefixes the given producer id,
     * or the producer id itself when no proxy package matches.
     */
    public static String packageForProducer(String producerId) {
        String s1;
        if (producerId == null) {
            s1 = null;
        } else {
            Iterator<String> iterator = PROXY_PRODUCER_PACKAGES.iterator();
            do {
                // Defaults to the id itself so that running out of proxies returns it unchanged.
                s1 = producerId;
                if (!iterator.hasNext())
                    break;
                s1 = iterator.next();
            } while (!producerId.startsWith(s1 + "."));
        }
        return s1;
    }

    /**
     * Fixed-size list backed by the array; checked in order, first match wins.
     */
    public static final List<String> PROXY_PRODUCER_PACKAGES = Arrays.asList(new String[] {
        "com.amazon.kindle.cms", "com.amazon.firelauncher"
    });

}
