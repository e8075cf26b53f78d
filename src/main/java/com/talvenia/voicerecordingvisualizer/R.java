package com.talvenia.voicerecordingvisualizer;

public final class R {
    private R() {}

    public static final class anim {
        public static final int anim_wave=0x7f01000c;

        private anim() {}
    }

    /**
     * Customizable attributes for the visualizer view.
     */
    public static final class attr {
        /**
         * The number of columns.
         */
        public static final int numColumns=0x7f0402f0;

        /**
         * The color for rendering.
         */
        public static final int renderColor=0x7f04034b;

        /**
         * The rendering range.
         */
        public static final int renderRange=0x7f04034c;

        /**
         * The rendering type.
         */
        public static final int renderType=0x7f04034d;

        private attr() {}
    }

    public static final class dimen {
        public static final int spacing_large=0x7f070201;
        public static final int spacing_medium=0x7f070202;
        public static final int spacing_small=0x7f070203;
        public static final int spacing_xlarge=0x7f070204;
        public static final int spacing_xsmall=0x7f070205;

        private dimen() {}
    }

    public static final class id {
        public static final int bar=0x7f090089;
        public static final int both=0x7f090092;
        public static final int bottom=0x7f090093;
        public static final int fade=0x7f090180;
        public static final int pixel=0x7f090309;
        public static final int top=0x7f09044d;

        private id() {}
    }

    public static final class styleable {

        /**
         * Attributes that can be used with a VisualizerView.
         */
        public static final int[] visualizerView=new int[]{
                R.attr.numColumns,
                R.attr.renderColor,
                R.attr.renderRange,
                R.attr.renderType
        };

        /**
         * Attribute `numColumns` for VisualizerView.
         *
         * @see #visualizerView
         */
        public static final int visualizerView_numColumns=0x0;

        /**
         * Attribute `renderColor` for VisualizerView.
         *
         * @see #visualizerView
         */
        public static final int visualizerView_renderColor=0x1;

        /**
         * Attribute `renderRange` for VisualizerView.
         *
         * @see #visualizerView
         */
        public static final int visualizerView_renderRange=0x2;

        /**
         * Attribute `renderType` for VisualizerView.
         *
         * @see #visualizerView
         */
        public static final int visualizerView_renderType=0x3;

        private styleable() {}
    }
}
