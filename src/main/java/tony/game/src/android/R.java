package tony.game.src.android;

/** Автоматически созданный класс.  Не редактируем это. */

public final class R {
    public static final class anim {
        public static final int cycle=0x7f040000;
        public static final int scale_anim=0x7f040001;
        public static final int scale_anim_out=0x7f040002;
        public static final int shake=0x7f040003;
        public static final int trans_in=0x7f040004;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int buttons_bg1=0x7f020000;
        public static final int buttons_bg20=0x7f020001;
        public static final int buttons_next=0x7f020002;
        public static final int buttons_play=0x7f020003;
        public static final int buttons_quit=0x7f020004;
        public static final int buttons_replay=0x7f020005;
        public static final int buttwons_bg1=0x7f020006;
        public static final int chuanggeduan=0x7f020007;
        public static final int chuangguan=0x7f020008;
        public static final int chuangguan_begin=0x7f020009;
        public static final int clock=0x7f02000a;
        public static final int guan=0x7f02000b;
        public static final int help=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int mainbg=0x7f02000e;
        public static final int more=0x7f02000f;
        public static final int p_1=0x7f020010;
        public static final int p_10=0x7f020011;
        public static final int p_11=0x7f020012;
        public static final int p_12=0x7f020013;
        public static final int p_13=0x7f020014;
        public static final int p_14=0x7f020015;
        public static final int p_15=0x7f020016;
        public static final int p_16=0x7f020017;
        public static final int p_17=0x7f020018;
        public static final int p_18=0x7f020019;
        public static final int p_19=0x7f02001a;
        public static final int p_2=0x7f02001b;
        public static final int p_3=0x7f02001c;
        public static final int p_4=0x7f02001d;
        public static final int p_5=0x7f02001e;
        public static final int p_6=0x7f02001f;
        public static final int p_7=0x7f020020;
        public static final int p_8=0x7f020021;
        public static final int p_9=0x7f020022;
        public static final int refresh=0x7f020023;
        public static final int shape=0x7f020024;
        public static final int sound_eon=0x7f020025;
        public static final int sound_off=0x7f020026;
        public static final int sound_on=0x7f020027;
        public static final int soundw_off=0x7f020028;
        public static final int title=0x7f020029;
        public static final int ziy2ou=0x7f02002a;
        public static final int ziyou=0x7f02002b;
    }
    public static final class id {
        public static final int AdLinearLayout=0x7f08000d;
        public static final int chuangguan_begin_btn=0x7f08000c;
        public static final int chuangguan_btn=0x7f08000b;
        public static final int game_view=0x7f080010;
        public static final int more_btn=0x7f080016;
        public static final int next_imgbtn=0x7f080006;
        public static final int quit_imgbtn=0x7f080004;
        public static final int refresh_btn=0x7f080012;
        public static final int replay_imgbtn=0x7f080005;
        public static final int sound_switch_btn=0x7f080011;
        public static final int start_icon=0x7f080008;
        public static final int text_message=0x7f080001;
        public static final int text_refresh_num=0x7f080013;
        public static final int text_time=0x7f080002;
        public static final int text_win_hint=0x7f080003;
        public static final int time_left_sec=0x7f08000e;
        public static final int timer=0x7f08000f;
        public static final int tip_btn=0x7f080014;
        public static final int text_tip_num=0x7f080015;
        public static final int title_img=0x7f080009;
        public static final int update_progress=0x7f080007;
        public static final int view_dialog=0x7f080000;
        public static final int ziyou_btn=0x7f08000a;
    }
    public static final class layout {
        public static final int dialog_view=0x7f030000;
        public static final int softupdate_progress=0x7f030001;
        public static final int welcome=0x7f030002;
    }
    public static final class raw {
        public static final int alarm=0x7f050000;
        public static final int back_music=0x7f050001;
        public static final int bg_start=0x7f050002;
        public static final int choose=0x7f050003;
        public static final int disappear=0x7f050004;
        public static final int lose=0x7f050005;
        public static final int refresh=0x7f050006;
        public static final int tip=0x7f050007;
        public static final int win=0x7f050008;
    }
    public static final class string {
        public static final int alert_dialog_quit=0x7f060005;
        public static final int alert_dialog_retry=0x7f060006;
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int quit=0x7f060003;
        public static final int soft_update_cancel=0x7f06000d;
        public static final int soft_update_info=0x7f060009;
        public static final int soft_update_later=0x7f06000b;
        public static final int soft_update_no=0x7f060007;
        public static final int soft_update_title=0x7f060008;
        public static final int soft_update_updatebtn=0x7f06000a;
        public static final int soft_updating=0x7f06000c;
        public static final int sure_quit=0x7f060004;
        public static final int time=0x7f060002;
    }
    public static final class style {
        public static final int dialog=0x7f070000;
    }
}
