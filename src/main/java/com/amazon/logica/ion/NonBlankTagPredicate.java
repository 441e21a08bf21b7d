package com.amazon.logica.ion;

import java.util.function.Predicate;

// Shared synthetic predicate; classId selects which target is applied.
public final class NonBlankTagPredicate implements Predicate {
    public final int classId;

    public NonBlankTagPredicate(int classId) {
        this.classId = classId;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.classId) {
            case 2:
                // A search hint tag worth storing: present and not blank.
                return obj != null && !((String) obj).trim().isEmpty();
            default:
                throw new IllegalArgumentException("no predicate " + this.classId);
        }
    }
}
