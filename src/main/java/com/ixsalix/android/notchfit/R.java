package com.ixsalix.android.notchfit;

public final class R {
    private R() {

    }

    public static final class id {

        private id() {

        }

        public static final int notch_statusbarutil_translucent_view = 2131230919;

        public static final int custom_notch_view = 2131230827;

    }
}
