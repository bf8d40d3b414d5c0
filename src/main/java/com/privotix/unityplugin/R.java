package com.privotix.unityplugin;

public final class R {

    private R() {
    }

    public static final class anim {

        public static final int fade_in = 0x7f010029;

        public static final int fade_out = 0x7f01002a;

        public static final int fade_out_long = 0x7f01002b;

        public static final int position_animation = 0x7f01002d;

        private anim() {
        }
    }

    public static final class bool {

        public static final int show_next_splash = 0x7f040002;

        public static final int show_splash = 0x7f040003;

        private bool() {
        }
    }

    public static final class color {

        public static final int colorAccent = 0x7f05003a;

        public static final int colorBlack = 0x7f05003b;

        public static final int colorPrimary = 0x7f05003c;

        public static final int colorPrimaryDark = 0x7f05003d;

        public static final int colorText = 0x7f05003e;

        public static final int colorWhite = 0x7f05003f;

        public static final int color_dialog_content = 0x7f050040;

        public static final int color_dialog_content_prompt = 0x7f050041;

        public static final int color_dialog_gray = 0x7f050042;

        public static final int color_dialog_title = 0x7f050043;

        public static final int color_type_help = 0x7f050044;

        public static final int color_type_info = 0x7f050045;

        public static final int color_type_success = 0x7f050046;

        public static final int color_type_warning = 0x7f050047;

        public static final int color_type_wrong = 0x7f050048;

        private color() {
        }
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f060051;

        public static final int activity_vertical_margin = 0x7f060052;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int blackgrad = 0x7f0700ab;

        public static final int blackscreen = 0x7f0700ac;

        public static final int dialog_bg = 0x7f0700b7;

        public static final int ic_launcher = 0x7f0700ba;

        public static final int label_black = 0x7f0700c6;

        public static final int loadingpic00 = 0x7f0700c7;

        public static final int loadingpic01 = 0x7f0700c8;

        public static final int loadingpic02 = 0x7f0700c9;

        public static final int loadingpic03 = 0x7f0700ca;

        public static final int loadingpic04 = 0x7f0700cb;

        public static final int loadingpic05 = 0x7f0700cc;

        public static final int loadingpic_dot = 0x7f0700cd;

        public static final int logo = 0x7f0700ce;

        public static final int logo_next = 0x7f0700cf;

        public static final int mainbg = 0x7f0700d0;

        public static final int progressbar = 0x7f0700dd;

        public static final int progressbg = 0x7f0700de;

        public static final int progressfront = 0x7f0700df;

        public static final int qk_game_load01 = 0x7f0700e1;

        public static final int qk_game_load02 = 0x7f0700e2;

        public static final int qk_game_load03 = 0x7f0700e3;

        public static final int qk_game_load04 = 0x7f0700e4;

        public static final int qk_game_load05 = 0x7f0700e5;

        public static final int qk_game_load06 = 0x7f0700e6;

        public static final int qk_game_load07 = 0x7f0700e7;

        public static final int qk_game_load08 = 0x7f0700e8;

        public static final int qk_game_loadbg = 0x7f0700e9;

        public static final int qk_game_loading = 0x7f0700ea;

        public static final int sel_btn = 0x7f0700ed;

        public static final int sel_btn_help = 0x7f0700ee;

        public static final int sel_btn_info = 0x7f0700ef;

        public static final int sel_btn_success = 0x7f0700f0;

        public static final int sel_btn_warning = 0x7f0700f1;

        public static final int sel_btn_wrong = 0x7f0700f2;

        public static final int sel_def_gray = 0x7f0700f3;

        public static final int sel_def_gray_left = 0x7f0700f4;

        public static final int sel_def_gray_right = 0x7f0700f5;

        public static final int shape_corners_bottom = 0x7f0700f6;

        public static final int shape_corners_bottom_normal = 0x7f0700f7;

        public static final int shape_left_bottom = 0x7f0700f8;

        public static final int shape_left_bottom_normal = 0x7f0700f9;

        public static final int shape_right_bottom = 0x7f0700fa;

        public static final int shape_right_bottom_normal = 0x7f0700fb;

        public static final int shape_top = 0x7f0700fc;

        public static final int slogo = 0x7f0700fd;

        private drawable() {
        }
    }

    public static final class id {

        public static final int btnPositive = 0x7f090141;

        public static final int extrator_parent = 0x7f09016d;

        public static final int imageView = 0x7f090188;

        public static final int llBtnGroup = 0x7f09019e;

        public static final int llTop = 0x7f09019f;

        public static final int loading = 0x7f0901a6;

        public static final int logoIv = 0x7f0901a7;

        public static final int my_next_relative_layout_id = 0x7f0901ad;

        public static final int my_relative_layout_id = 0x7f0901ae;

        public static final int progress_bar = 0x7f0901bc;

        public static final int progress_bar_label = 0x7f0901bd;

        public static final int progress_number_label = 0x7f0901c0;

        public static final int qk_img_loading = 0x7f0901d1;

        public static final int topLayout = 0x7f090215;

        public static final int tvContent = 0x7f090217;

        public static final int tvTitle = 0x7f090219;

        private id() {
        }
    }

    public static final class layout {

        public static final int extrat_screen = 0x7f0c0094;

        public static final int layout_promptdialog = 0x7f0c009c;

        public static final int qk_game_view_loading = 0x7f0c00b7;

        public static final int splash_next_screen = 0x7f0c00bb;

        public static final int splash_screen = 0x7f0c00bc;

        private layout() {
        }
    }

    public static final class mipmap {

        public static final int ic_help = 0x7f0e0002;

        public static final int ic_info = 0x7f0e0003;

        public static final int ic_success = 0x7f0e0006;

        public static final int ic_wrong = 0x7f0e0007;

        public static final int icon_warning = 0x7f0e0008;

        private mipmap() {
        }
    }

    public static final class string {

        public static final int SpaceTips = 0x7f0f0013;

        public static final int action_settings = 0x7f0f0030;

        public static final int button_ok = 0x7f0f00a8;

        public static final int desc_img = 0x7f0f00ae;

        public static final int hello_world = 0x7f0f00d2;

        public static final int loading = 0x7f0f00e2;

        public static final int loading_up = 0x7f0f00e3;

        public static final int loading_up2 = 0x7f0f00e4;

        public static final int percent = 0x7f0f00e6;

        public static final int resource_unpack_finished_push = 0x7f0f00eb;

        private string() {
        }
    }

    public static final class style {

        public static final int color_dialog = 0x7f100177;

        public static final int qk_game_style_loading = 0x7f100183;

        private style() {
        }
    }
}
