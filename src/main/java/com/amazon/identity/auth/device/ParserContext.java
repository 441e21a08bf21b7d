/*
 * Holds the shared parsing collaborators for one AppContext: a fresh ParserConfig, a
 * ParserProcessor created with a false flag, and the application information queryer for that
 * context. The entries list is not set by the constructor and stays null until assigned.
 */
package com.amazon.identity.auth.device;

import android.content.res.XmlResourceParser;

import com.amazon.identity.auth.device.framework.MAPApplicationInformationQueryer;
import com.amazon.identity.auth.device.framework.ParserProcessor;

import java.util.List;

public final class ParserContext {
    public final Object[] buffer = new Object[0];
    public List<ParserEntry> entries;
    public final MAPApplicationInformationQueryer appInfo;
    public final ParserProcessor processor;
    public final ParserConfig config;

    public ParserContext(final AppContext appContext) {
        final ParserConfig config = new ParserConfig();
        final ParserProcessor processor = new ParserProcessor(appContext, false);
        final MAPApplicationInformationQueryer queryer = MAPApplicationInformationQueryer.getInstance(appContext);
        this.processor = processor;
        this.appInfo = queryer;
        this.config = config;
    }

    /**
     * Pairs an XmlResourceParser with the name it was opened under, so the two travel together.
     */
    public static final class NamedParser {
        public final String name;
        public final XmlResourceParser parser;

        public NamedParser(final String name, final XmlResourceParser parser) {
            this.name = name;
            this.parser = parser;
        }
    }
}
