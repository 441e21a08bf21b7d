// Stand-in for amazon.app.ads.CookieConsent (the device's advertising SDK, absent here): the user's cookie
// consent record.
package amazon.app.ads;

public class CookieConsent {
    private final String mCookieConsentGlobal;
    private final String mAVL;
    private final String mGVL;
    private final long mExpiration;
    private final int mProtocolMajorVersion;
    private final int mProtocolMinorVersion;
    private final int mCookieConsentStringMajorVersion;
    private final int mCookieConsentStringMinorVersion;
    private final int mCookieConsentRevision;

    private CookieConsent(Builder b) {
        mCookieConsentGlobal = b.mCookieConsentGlobal;
        mAVL = b.mAVL;
        mGVL = b.mGVL;
        mExpiration = b.mExpiration;
        mProtocolMajorVersion = b.mProtocolMajorVersion;
        mProtocolMinorVersion = b.mProtocolMinorVersion;
        mCookieConsentStringMajorVersion = b.mCookieConsentStringMajorVersion;
        mCookieConsentStringMinorVersion = b.mCookieConsentStringMinorVersion;
        mCookieConsentRevision = b.mCookieConsentRevision;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getCookieConsentGlobal() {
        return mCookieConsentGlobal;
    }

    public String getAVL() {
        return mAVL;
    }

    public String getGVL() {
        return mGVL;
    }

    public long getExpiration() {
        return mExpiration;
    }

    public int getProtocolMajorVersion() {
        return mProtocolMajorVersion;
    }

    public int getProtocolMinorVersion() {
        return mProtocolMinorVersion;
    }

    public int getCookieConsentStringMajorVersion() {
        return mCookieConsentStringMajorVersion;
    }

    public int getCookieConsentStringMinorVersion() {
        return mCookieConsentStringMinorVersion;
    }

    public int getCookieConsentRevision() {
        return mCookieConsentRevision;
    }

    public static class Builder {
        private String mCookieConsentGlobal;
        private String mAVL;
        private String mGVL;
        private long mExpiration;
        private int mProtocolMajorVersion;
        private int mProtocolMinorVersion;
        private int mCookieConsentStringMajorVersion;
        private int mCookieConsentStringMinorVersion;
        private int mCookieConsentRevision;

        public Builder setCookieConsentGlobal(String v) {
            mCookieConsentGlobal = v;
            return this;
        }

        public Builder setAVL(String v) {
            mAVL = v;
            return this;
        }

        public Builder setGVL(String v) {
            mGVL = v;
            return this;
        }

        public Builder setExpiration(long v) {
            mExpiration = v;
            return this;
        }

        public Builder setProtocolMajorVersion(int v) {
            mProtocolMajorVersion = v;
            return this;
        }

        public Builder setProtocolMinorVersion(int v) {
            mProtocolMinorVersion = v;
            return this;
        }

        public Builder setCookieConsentStringMajorVersion(int v) {
            mCookieConsentStringMajorVersion = v;
            return this;
        }

        public Builder setCookieConsentStringMinorVersion(int v) {
            mCookieConsentStringMinorVersion = v;
            return this;
        }

        public Builder setCookieConsentRevision(int v) {
            mCookieConsentRevision = v;
            return this;
        }

        public CookieConsent build() {
            return new CookieConsent(this);
        }
    }
}
