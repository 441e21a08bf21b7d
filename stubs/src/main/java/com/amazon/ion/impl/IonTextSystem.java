/*
 * Stand-in for the Ion data library (com.amazon.ion): the standard IonSystem and its loader, which
 * read Ion text (UTF-8) into datagrams. Binary Ion is refused with an IOException.
 */
package com.amazon.ion.impl;

import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonLoader;
import com.amazon.ion.IonSystem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class IonTextSystem implements IonSystem, IonLoader {
    private static final byte[] BINARY_MARKER = {(byte) 0xE0, 0x01, 0x00, (byte) 0xEA};

    @Override
    public IonLoader getLoader() {
        return this;
    }

    @Override
    public IonDatagram load(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (bytes.length >= 4 && bytes[0] == BINARY_MARKER[0] && bytes[1] == BINARY_MARKER[1]
                && bytes[2] == BINARY_MARKER[2] && bytes[3] == BINARY_MARKER[3]) {
            throw new IOException("Binary Ion is not supported: " + file);
        }
        try {
            return IonTextParser.parse(new String(bytes, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    @Override
    public IonDatagram load(String ionText) {
        return IonTextParser.parse(ionText);
    }
}
