package com.jalleza.util.android;

public final class R {

    public static final class attr {
        public static final int borderColor = 2130771991;
        public static final int borderWidth = 2130771989;
        public static final int borderWidthWeight = 2130771990;
        public static final int centered = 2130771968;
        public static final int fillColor = 2130771974;
        public static final int fontType = 2130772014;
        public static final int gravity = 2130772016;
        public static final int groupHeightWeight = 2130772021;
        public static final int groupScaleFitXY = 2130772022;
        public static final int groupWidthWeight = 2130772020;
        public static final int heightWeight = 2130772024;
        public static final int largeTextSize = 2130772019;
        public static final int marginBottomWeight = 2130772029;
        public static final int marginLeftWeight = 2130772026;
        public static final int marginRightWeight = 2130772027;
        public static final int marginTopWeight = 2130772028;
        public static final int middleTextSize = 2130772018;
        public static final int pageColor = 2130771975;
        public static final int radius = 2130771976;
        public static final int radiusWeight = 2130771988;
        public static final int roundRadius = 2130771987;
        public static final int scaleFitXY = 2130772030;
        public static final int smallTextSize = 2130772017;
        public static final int snap = 2130771977;
        public static final int strokeColor = 2130771978;
        public static final int strokeWidth = 2130771973;
        public static final int swipeActionLeft = 2130772000;
        public static final int swipeActionRight = 2130772001;
        public static final int swipeAnimationTime = 2130771993;
        public static final int swipeBackView = 2130771998;
        public static final int swipeCloseAllItemsWhenMoveList = 2130771996;
        public static final int swipeDrawableChecked = 2130772002;
        public static final int swipeDrawableUnchecked = 2130772003;
        public static final int swipeFrontView = 2130771997;
        public static final int swipeMode = 2130771999;
        public static final int swipeOffsetLeft = 2130771994;
        public static final int swipeOffsetRight = 2130771995;
        public static final int swipeOpenOnLongPress = 2130771992;
        public static final int unitMargin = 2130772015;
        public static final int vpiCirclePageIndicatorStyle = 2130772008;
        public static final int vpiIconPageIndicatorStyle = 2130772009;
        public static final int vpiLinePageIndicatorStyle = 2130772010;
        public static final int vpiTabPageIndicatorStyle = 2130772012;
        public static final int vpiTitlePageIndicatorStyle = 2130772011;
        public static final int vpiUnderlinePageIndicatorStyle = 2130772013;
        public static final int widthHeightWeight = 2130772025;
        public static final int widthWeight = 2130772023;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131165184;
        public static final int default_circle_indicator_snap = 2131165185;
    }

    public static final class color {
        public static final int comm_title_shadow_color = 2131230725;
        public static final int comm_window_background_color = 2131230727;
        public static final int default_circle_indicator_fill_color = 2131230729;
        public static final int default_circle_indicator_page_color = 2131230730;
        public static final int default_circle_indicator_stroke_color = 2131230731;
    }

    public static final class dimen {
        public static final int comm_title_height_size = 2131296258;
        public static final int default_circle_indicator_radius = 2131296259;
        public static final int default_circle_indicator_stroke_width = 2131296260;
    }

    public static final class drawable {
        public static final int comm_custom_dialog_bg = 2130837539;
        public static final int comm_custom_dialog_devider_h = 2130837540;
        public static final int comm_custom_dialog_devider_v = 2130837541;
        public static final int comm_divider_h = 2130837543;
        public static final int comm_divider_v = 2130837544;
        public static final int comm_title_bg = 2130837576;
        public static final int ic_launcher = 2130837644;
    }

    public static final class id {
        public static final int both = 2131558403;
        public static final int choice = 2131558407;
        public static final int comm_dialog_bottom_vs = 2131558568;
        public static final int comm_dialog_content_ll = 2131558564;
        public static final int comm_dialog_content_messages = 2131558565;
        public static final int comm_dialog_negative_btn = 2131558561;
        public static final int comm_dialog_neutral_btn = 2131558562;
        public static final int comm_dialog_positive_btn = 2131558563;
        public static final int comm_dialog_title_tv = 2131558569;
        public static final int comm_dialog_title_vs = 2131558567;
        public static final int comm_title_left_btn = 2131558588;
        public static final int comm_title_middle_tv = 2131558590;
        public static final int comm_title_right_btn = 2131558589;
        public static final int comm_title_root_relat = 2131558587;
        public static final int custom_dialog_parent = 2131558566;
        public static final int dismiss = 2131558408;
        public static final int left = 2131558404;
        public static final int none = 2131558405;
        public static final int reveal = 2131558409;
        public static final int right = 2131558406;
    }

    public static final class integer {
        public static final int comm_title_shadow_radius = 2131361792;
        public static final int default_circle_indicator_orientation = 2131361793;
    }

    public static final class layout {
        public static final int comm_divider_h = 2130903066;
        public static final int comm_divider_v = 2130903067;
        public static final int comm_request_dialog_layout = 2130903068;
        public static final int custom_dialog_btn_layout = 2130903069;
        public static final int custom_dialog_content_layout = 2130903070;
        public static final int custom_dialog_layout = 2130903071;
        public static final int custom_dialog_title_layout = 2130903072;
        public static final int layout_comm_title = 2130903081;
    }

    public static final class string {
        public static final int app_name = 2131427344;
    }

    public static final class style {
        public static final int BaseAppTheme = 2131492881;
        public static final int Base_Activity_Theme = 2131492878;
        public static final int Base_Title_Background = 2131492879;
        public static final int Base_Windows_Title = 2131492880;
        public static final int Comm_Custon_Dialog = 2131492882;
        public static final int comm_custom_dialog_content_style = 2131492893;
        public static final int comm_custom_dialog_negative_style = 2131492894;
        public static final int comm_custom_dialog_neutral_style = 2131492895;
        public static final int comm_custom_dialog_positive_style = 2131492896;
        public static final int comm_custom_dialog_title_style = 2131492897;
        public static final int comm_left_btn_style = 2131492900;
        public static final int comm_middle_title_style = 2131492904;
        public static final int comm_right_btn_style = 2131492907;
    }

    public static final class styleable {
        public static final int[] CirclePageIndicator = {android.R.attr.orientation, android.R.attr.background, attr.centered, attr.strokeWidth, attr.fillColor, attr.pageColor, attr.radius, attr.snap, attr.strokeColor};
        public static final int[] RoundedCornerImageView = {attr.roundRadius, attr.radiusWeight, attr.borderWidth, attr.borderWidthWeight, attr.borderColor};
        public static final int[] SwipeListView = {attr.swipeOpenOnLongPress, attr.swipeAnimationTime, attr.swipeOffsetLeft, attr.swipeOffsetRight, attr.swipeCloseAllItemsWhenMoveList, attr.swipeFrontView, attr.swipeBackView, attr.swipeMode, attr.swipeActionLeft, attr.swipeActionRight, attr.swipeDrawableChecked, attr.swipeDrawableUnchecked};
        public static final int[] ViewPagerIndicator = {attr.vpiCirclePageIndicatorStyle, attr.vpiIconPageIndicatorStyle, attr.vpiLinePageIndicatorStyle, attr.vpiTitlePageIndicatorStyle, attr.vpiTabPageIndicatorStyle, attr.vpiUnderlinePageIndicatorStyle};
        public static final int[] customFontType = {attr.fontType};
        public static final int[] fixGridLayout = {attr.unitMargin};
        public static final int[] fixGridLayoutChild = {attr.gravity};
        public static final int[] textSizes = {attr.smallTextSize, attr.middleTextSize, attr.largeTextSize};
        public static final int[] weightViewGroupLayout = {attr.groupWidthWeight, attr.groupHeightWeight, attr.groupScaleFitXY};
        public static final int[] weightViewLayout = {attr.widthWeight, attr.heightWeight, attr.widthHeightWeight, attr.marginLeftWeight, attr.marginRightWeight, attr.marginTopWeight, attr.marginBottomWeight, attr.scaleFitXY};
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int RoundedCornerImageView_roundRadius = 0;
        public static final int RoundedCornerImageView_radiusWeight = 1;
        public static final int RoundedCornerImageView_borderWidth = 2;
        public static final int RoundedCornerImageView_borderWidthWeight = 3;
        public static final int RoundedCornerImageView_borderColor = 4;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int customFontType_fontType = 0;
        public static final int fixGridLayout_unitMargin = 0;
        public static final int fixGridLayoutChild_gravity = 0;
        public static final int textSizes_smallTextSize = 0;
        public static final int textSizes_middleTextSize = 1;
        public static final int textSizes_largeTextSize = 2;
        public static final int weightViewGroupLayout_groupWidthWeight = 0;
        public static final int weightViewGroupLayout_groupHeightWeight = 1;
        public static final int weightViewGroupLayout_groupScaleFitXY = 2;
        public static final int weightViewLayout_widthWeight = 0;
        public static final int weightViewLayout_heightWeight = 1;
        public static final int weightViewLayout_widthHeightWeight = 2;
        public static final int weightViewLayout_marginLeftWeight = 3;
        public static final int weightViewLayout_marginRightWeight = 4;
        public static final int weightViewLayout_marginTopWeight = 5;
        public static final int weightViewLayout_marginBottomWeight = 6;
        public static final int weightViewLayout_scaleFitXY = 7;
    }
}
