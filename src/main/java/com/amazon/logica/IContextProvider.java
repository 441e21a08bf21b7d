package com.amazon.logica;

/** Defines the format and behavior of the context provider that can be called by a Feature */
public interface IContextProvider {
  /**
   * Returns the FeatureValue based on the involved context.
   *
   * @param key the key identifying the value.
   * @return the value for the key
   */
  <T> T getValue(String key);
}
