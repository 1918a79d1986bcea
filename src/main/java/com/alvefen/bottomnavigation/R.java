package com.alvefen.bottomnavigation;

public final class R {
    private R() {}

    public static final class attr {
        public static int mbn_backgroundBottomColor = 0x7f03032f;
        public static int mbn_circleColor = 0x7f030330;
        public static int mbn_countBackgroundColor = 0x7f030331;
        public static int mbn_countTextColor = 0x7f030332;
        public static int mbn_countTypeface = 0x7f030333;
        public static int mbn_defaultIconColor = 0x7f030334;
        public static int mbn_hasAnimation = 0x7f030335;
        public static int mbn_rippleColor = 0x7f030336;
        public static int mbn_selectedIconColor = 0x7f030337;
        public static int mbn_shadowColor = 0x7f030338;

        private attr() {}
    }

    public static final class id {
        public static int fl = 0x7f0800e2;
        public static int iv = 0x7f08010d;
        public static int tv_count = 0x7f08021f;
        public static int v_circle = 0x7f080235;

        private id() {}
    }

    public static final class layout {
        public static int meow_navigation_cell = 0x7f0b0051;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f11001e;
        public static int hello_blank_fragment = 0x7f110053;

        private string() {}
    }

    public static final class styleable {
        public static int[] MeowBottomNavigation = {
                        0x7f03032f,
                        0x7f030330,
                        0x7f030331,
                        0x7f030332,
                        0x7f030333,
                        0x7f030334,
                        0x7f030335,
                        0x7f030336,
                        0x7f030337,
                        0x7f030338
                };
        public static int MeowBottomNavigation_mbn_backgroundBottomColor = 0;
        public static int MeowBottomNavigation_mbn_circleColor = 1;
        public static int MeowBottomNavigation_mbn_countBackgroundColor = 2;
        public static int MeowBottomNavigation_mbn_countTextColor = 3;
        public static int MeowBottomNavigation_mbn_countTypeface = 4;
        public static int MeowBottomNavigation_mbn_defaultIconColor = 5;
        public static int MeowBottomNavigation_mbn_hasAnimation = 6;
        public static int MeowBottomNavigation_mbn_rippleColor = 7;
        public static int MeowBottomNavigation_mbn_selectedIconColor = 8;
        public static int MeowBottomNavigation_mbn_shadowColor = 9;

        private styleable() {}
    }
}
