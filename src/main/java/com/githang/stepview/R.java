package com.githang.stepview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int svCircleColor = 2130903595;
        public static final int svDrawablePadding = 2130903596;
        public static final int svFillRadius = 2130903597;
        public static final int svLineWidth = 2130903598;
        public static final int svSelectedColor = 2130903599;
        public static final int svStrokeWidth = 2130903600;
        public static final int svTextColor = 2130903601;
        public static final int svTextSize = 2130903602;

        private attr() {}
    }

    public static final class style {
        private style() {}

        public static final int StepView = 2131820789;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] StepView = {
                2130903595, 2130903596, 2130903597, 2130903598, 2130903599, 2130903600, 2130903601, 2130903602
        };
        public static final int StepView_svCircleColor = 0;
        public static final int StepView_svDrawablePadding = 1;
        public static final int StepView_svFillRadius = 2;
        public static final int StepView_svLineWidth = 3;
        public static final int StepView_svSelectedColor = 4;
        public static final int StepView_svStrokeWidth = 5;
        public static final int StepView_svTextColor = 6;
        public static final int StepView_svTextSize = 7;
    }
}
