package com.amazon.logica;

/**
 * Type of options to include if any or everything.
 */
public enum OptionClause {
  /**
   * Chooses how an option's criteria are combined: all must hold, or any one.
   */
  WHEN_ALL,
  WHEN_ANY,
}
