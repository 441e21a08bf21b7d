package com.amazon.tv.keyboardlibrary.consent;

/**
 * Consent models; UNKNOWN covers a consent type that is neither opt-in nor opt-out.
 */
public enum ConsentType {

  OPT_IN,  // people can't be signed up to something without them taking explicit action
  OPT_OUT, // people have the right to not give consent and must take action to express this right
  UNKNOWN;
}
