package com.amazon.identity.auth.device;

import lombok.Generated;

public final class RegisterMAPSmsReceiverResult {
    public final boolean mIsRegistered;
    public final String mSms;

    @Generated
    public RegisterMAPSmsReceiverResult(boolean isRegistered, String sms) {
        mIsRegistered = isRegistered;
        mSms = sms;
    }

    @Generated
    public final String getSms() {
        return mSms;
    }

    @Generated
    public final boolean isRegistered() {
        return mIsRegistered;
    }

    @Override
    @Generated
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RegisterMAPSmsReceiverResult)) {
            return false;
        }
        RegisterMAPSmsReceiverResult other = (RegisterMAPSmsReceiverResult) o;
        if (mIsRegistered != other.mIsRegistered) {
            return false;
        }
        String sms = this.mSms;
        String otherSms = other.mSms;
        if (sms == null ? otherSms != null : !sms.equals(otherSms)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public final int hashCode() {
        final int prime = 59;
        int result = 1;
        result = result * prime + (mIsRegistered ? 79 : 97);
        String sms = this.mSms;
        result = result * prime + (sms == null ? 43 : sms.hashCode());
        return result;
    }

    @Override
    @Generated
    public final String toString() {
        return "RegisterMAPSmsReceiverResult(mIsRegistered=" + mIsRegistered + ", mSms=" + mSms + ")";
    }

    @Generated
    public static final class RegisterMAPSmsReceiverResultBuilder {
        @Generated
        private boolean isRegistered;
        @Generated
        private String sms;

        @Generated
        public final RegisterMAPSmsReceiverResult build() {
            return new RegisterMAPSmsReceiverResult(isRegistered, sms);
        }

        @Override
        @Generated
        public final String toString() {
            return "RegisterMAPSmsReceiverResult.RegisterMAPSmsReceiverResultBuilder(isRegistered=" + isRegistered
                    + ", sms=" + sms + ")";
        }

        @Generated
        public final void isRegistered(boolean isRegistered) {
            this.isRegistered = isRegistered;
        }

        @Generated
        public final void sms(String sms) {
            this.sms = sms;
        }

        @Generated
        public RegisterMAPSmsReceiverResultBuilder() {
        }
    }
}
