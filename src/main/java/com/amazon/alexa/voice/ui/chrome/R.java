package com.amazon.alexa.voice.ui.chrome;

/**
 * Resource ids of the voice chrome library, taken from the app's merged resources (the way a
 * library R is bound to its app's ids).
 */
public final class R {
    private R() {
    }

    public static final class attr {
        public static final int voiceChrome = com.amazon.tv.settings.v2.R.attr.voiceChrome;
        public static final int voiceColor = com.amazon.tv.settings.v2.R.attr.voiceColor;
        public static final int voiceShadow = com.amazon.tv.settings.v2.R.attr.voiceShadow;
        public static final int voiceShadowHeight = com.amazon.tv.settings.v2.R.attr.voiceShadowHeight;
    }

    public static final class drawable {
        public static final int ctr_voice_chrome_glow = com.amazon.tv.settings.v2.R.drawable.ctr_voice_chrome_glow;
        public static final int ctr_voice_chrome_glow_left = com.amazon.tv.settings.v2.R.drawable.ctr_voice_chrome_glow_left;
        public static final int ctr_voice_chrome_glow_right = com.amazon.tv.settings.v2.R.drawable.ctr_voice_chrome_glow_right;
    }

    public static final class styleable {
        /** Indexes: 0 voiceChrome, 1 voiceColor, 2 voiceShadow, 3 voiceShadowHeight. */
        public static final int[] ChromeView = com.amazon.tv.settings.v2.R.styleable.ChromeView;
        public static final int ChromeView_voiceChrome = com.amazon.tv.settings.v2.R.styleable.ChromeView_voiceChrome;
        public static final int ChromeView_voiceColor = com.amazon.tv.settings.v2.R.styleable.ChromeView_voiceColor;
    }
}
