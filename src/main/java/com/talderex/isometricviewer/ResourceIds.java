/*
 * Holds Android resource ids as int fields, grouped by resource kind in nested classes. Like the
 * outer class, each nested class has a private constructor, so none can be created from outside.
 * Some fields copy a value from R and the rest are literal numbers. A literal keeps its value
 * whatever ids the build assigns, so it must be kept matching the resources by hand. The fields
 * are public static but not final, so any code can reassign them and none is a compile-time
 * constant.
 */
package com.talderex.isometricviewer;

public final class ResourceIds {

    private ResourceIds() {}

    public static final class IntegerIds {
        public static int integer1 = 2130903040;

        private IntegerIds() {}
    }

    public static final class ColorIds {
        public static int color1 = 2131099674;
        public static int color2 = 2131099792;

        private ColorIds() {}
    }

    public static final class DimenIds {
        public static int dimen1 = 2131165259;
        public static int dimen2 = 2131165260;

        private DimenIds() {}
    }

    public static final class DrawableIds {
        public static int drawable1 = 2131230841;
        public static int drawable2 = 2131230845;
        public static int drawable3 = 2131230846;
        public static int drawable4 = 2131230847;
        public static int drawable5 = 2131230848;
        public static int drawable6 = 2131230849;
        public static int drawable7 = 2131230887;
        public static int drawable8 = 2131230890;
        public static int drawable9 = 2131230891;
        public static int drawable10 = 2131230892;
        public static int drawable11 = 2131230897;
        /**
         * Mixes an R-based field with literals. The R value is read when DrawableIds is
         * initialised, while the literals are fixed in this file.
         */
        public static int thumbnailDefault = R.drawable.thumbnail_default;

        private DrawableIds() {}
    }

    /**
     * modeButton, modeRadioGroup, radioPlace and radioRestore are used by
     * SelectingModeDialogFragment. They must match views in the layout inflated from
     * Layout.selectModeLayout.
     */
    public static final class Id {
        public static int modeRadioGroup = 2131296509;
        public static int viewId2 = 2131296367;
        public static int viewId4 = 2131296384;
        public static int viewId5 = 2131296406;
        public static int viewId6 = 2131296407;
        public static int modeButton = 2131296508;
        /**
         * These two are compared with the checked radio button id. They must differ from each
         * other and from -1, the value reported when no button is checked.
         */
        public static int radioRestore = 2131296377;
        public static int radioPlace = 2131296410;
        public static int viewId8 = 2131296418;
        public static int viewId9 = 2131296419;
        public static int viewId10 = 2131296420;
        public static int viewId11 = 2131296448;
        public static int viewId12 = 2131296455;
        public static int viewId13 = 2131296456;
        public static int viewId14 = 2131296462;
        public static int viewId15 = 2131296463;
        public static int viewId16 = 2131296464;
        public static int viewId17 = 2131296474;
        public static int viewId20 = 2131296583;
        public static int viewId21 = 2131296597;
        public static int viewId22 = 2131296598;
        public static int viewId23 = 2131296599;
        public static int viewId24 = 2131296600;
        public static int viewId25 = 2131296601;
        public static int viewId1 = 2131296355;
        public static int helpAccessImage = R.id.helpAccessImage;
        public static int helpAccessButton = R.id.helpAccessButton;
        public static int helpExitButton = R.id.helpExitButton;
        public static int itemTitle = R.id.itemTitle;
        public static int itemSubtitle = R.id.itemSubtitle;
        public static int itemThumbnail = R.id.itemThumbnail;
        public static int closeWorldButton = R.id.closeWorldButton;
        public static int closeWorldCheckBox = R.id.closeWorldCheckBox;

        private Id() {}
    }

    public static final class Layout {
        public static int layout1 = 2131492892;
        public static int layout2 = 2131492897;
        public static int layout3 = 2131492913;
        public static int layout4 = 2131492918;
        public static int layout6 = 2131492944;
        public static int layout7 = 2131492945;
        public static int layout8 = 2131492948;
        public static int layout9 = 2131492949;
        public static int layout10 = 2131492950;
        /**
         * Passed to inflate by SelectingModeDialogFragment. If the value does not name a layout
         * resource, inflation fails at runtime.
         */
        public static int selectModeLayout = 2131492943;
        public static int helpAccessDialog = R.layout.help_access_dialog;
        public static int listItem = R.layout.list_item;
        public static int listItemFallback = R.layout.list_item_fallback;
        public static int closeWorldDialog = R.layout.close_world_dialog;

        private Layout() {}
    }

    public static final class AnimIds {
        public static int anim1 = 2131689473;

        private AnimIds() {}
    }

    public static final class StringIds {
        public static int string1 = 2131755179;
        public static int string2 = 2131755180;
        public static int string3 = 2131755191;
        public static int string4 = 2131755192;
        public static int string5 = 2131755199;
        public static int string6 = 2131755200;
        public static int string7 = 2131755201;
        public static int string8 = 2131755202;
        public static int string9 = 2131755203;
        public static int string10 = 2131755204;
        public static int string12 = 2131755226;
        public static int string13 = 2131755229;
        public static int string14 = 2131755230;
        public static int string15 = 2131755233;
        public static int string16 = 2131755235;
        public static int string17 = 2131755236;
        public static int string18 = 2131755237;
        public static int string19 = 2131755051;
        public static int string20 = 2131755053;
        public static int string23 = 2131755057;
        public static int string24 = 2131755059;
        public static int string25 = 2131755060;
        public static int string26 = 2131755061;
        public static int string27 = 2131755086;
        public static int string28 = 2131755087;
        public static int string29 = 2131755089;
        public static int string30 = 2131755090;
        public static int string31 = 2131755092;
        public static int string32 = 2131755094;
        public static int string33 = 2131755095;
        public static int string34 = 2131755096;
        public static int string35 = 2131755097;
        public static int string36 = 2131755155;
        public static int string37 = 2131755160;
        public static int string38 = 2131755161;
        public static int string39 = 2131755162;
        public static int string40 = 2131755163;
        public static int string41 = 2131755164;
        public static int string42 = 2131755166;
        public static int string43 = 2131755172;
        public static int string44 = 2131755178;
        /**
         * placingTitle, loadingMessage and restoringTitle are read through getString by
         * ProgressDialogFragment. Each must name a string resource, or getString throws at
         * runtime.
         */
        public static int placingTitle = 2131755056;
        public static int loadingMessage = 2131755055;
        public static int restoringTitle = 2131755210;
        public static int loading = R.string.loading;
        public static int installingTitle = R.string.installing_title;
        public static int installingFinalTitle = R.string.installing_final_title;
        public static int cancel = R.string.cancel;

        private StringIds() {}
    }

    public static final class StyleIds {
        public static int style1 = 2131820546;
        public static int style2 = 2131820551;
        public static int style3 = 2131820552;
        public static int style4 = 2131820553;
        public static int style5 = 2131820554;
        public static int style6 = 2131820746;
        public static int style7 = 2131820779;

        private StyleIds() {}
    }

    public static final class ArrayIds {
        public static int array1 = 2131951618;

        private ArrayIds() {}
    }
}
