package com.google.android.ump;

/** Stand-in for the consent SDK's request parameters: consent is never required here, so none is kept. */
public class ConsentRequestParameters {

    private ConsentRequestParameters() {}

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
