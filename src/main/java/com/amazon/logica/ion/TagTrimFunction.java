package com.amazon.logica.ion;

import java.util.function.Function;

// Shared synthetic function; classId selects which target is applied.
public final class TagTrimFunction implements Function {
    public final int classId;

    public TagTrimFunction(int classId) {
        this.classId = classId;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.classId) {
            case 2:
                // A search hint tag as stored: without surrounding spaces.
                return ((String) obj).trim();
            default:
                throw new IllegalArgumentException("no function " + this.classId);
        }
    }
}
