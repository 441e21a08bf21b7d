/*
 * Stand-in for the Ion data library (com.amazon.ion): buffer settings of the binary reader; only
 * its handler for oversized symbol tables is named by this app. The default handler refuses such a
 * table.
 */
package com.amazon.ion;

public final class IonBufferConfiguration {
    private IonBufferConfiguration() {
    }

    public interface OversizedSymbolTableHandler {
        void onOversizedSymbolTable();
    }

    public static final class Builder {
        private Builder() {
        }

        /** The default handler's body: a symbol table larger than the buffer is an error. */
        public static void $r8$lambda$dsFIT7ohNArqtXCEWRgup4QQ5mw() {
            throw new IllegalStateException("The symbol table exceeds the maximum buffer size");
        }
    }
}
