package com.amazon.logica;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Models an Option in the collection of Options that you include within your Feature; it is
 * evaluated against the context provider.
 */
@Getter
@EqualsAndHashCode
@Slf4j
public final class Option {
  @NonNull private final OptionClause optionClause;
  @NonNull private final List<CriterionValue> criterionList;
  public final Object returnValue;

  @Builder
  public Option(@NonNull OptionClause optionClause, @NonNull List<CriterionValue> criterionList,
      Object returnValue) {
    this.optionClause = optionClause;
    // Stored without copying, so later changes to the caller's list change this option.
    this.criterionList = criterionList;
    this.returnValue = returnValue;
  }

  /** Equality helper; only other Option instances can compare equal. */
  public boolean canEqual(Object o) {
    return o instanceof Option;
  }

  /** Return value as used for equality; a missing value counts as {@code true}. */
  private Object getReturnValue() {
    // Lombok's equals and hashCode use this getter, so an option with no return value equals one
    // returning Boolean.TRUE. Because this method exists, Lombok adds no public getter.
    return returnValue == null ? Boolean.TRUE : returnValue;
  }
}
