/*
 * Stand-in for the voice service utility library (amazon.speech.util): the marketplaces the app
 * compares against, each with its marketplace (PFM) id.
 */
package amazon.speech.util;

public enum AmazonMarketplace {
    JA("A1VC38T7YXB528");

    public final String mPfm;

    AmazonMarketplace(String pfm) {
        mPfm = pfm;
    }
}
