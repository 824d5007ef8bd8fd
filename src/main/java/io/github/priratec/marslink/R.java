package io.github.priratec.marslink;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent_material_dark_1 = 2131034137;
        public static int black = 2131034143;
        public static int colorAccent = 2131034152;
        public static int colorPrimary = 2131034153;
        public static int colorPrimaryDark = 2131034154;
        public static int ic_launcher_background = 2131034175;
        public static int primary_text_default_material_dark = 2131034195;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131099722;
        public static int activity_vertical_margin = 2131099723;
        public static int fab_margin = 2131099769;
        public static int navigation_drawer_width = 2131099783;
    }

    public static final class drawable {
        private drawable() {}

        public static int drawer_shadow = 2131165281;
        public static int ic_drawer = 2131165282;
        public static int ic_launcher_foreground = 2131165283;
        public static int ic_notification = 2131165284;
        public static int menu = 2131165285;
        public static int msl_4 = 2131165286;
    }

    public static final class id {
        private id() {}

        public static int action_example = 2131230737;
        public static int action_settings = 2131230744;
        public static int autoService = 2131230754;
        public static int autoServiceText = 2131230755;
        public static int autoUpdate = 2131230756;
        public static int autoUpdateText = 2131230757;
        public static int background = 2131230758;
        public static int backgroundSwitch = 2131230759;
        public static int backgroundText = 2131230760;
        public static int check1 = 2131230771;
        public static int check10 = 2131230772;
        public static int check11 = 2131230773;
        public static int check12 = 2131230774;
        public static int check13 = 2131230775;
        public static int check14 = 2131230776;
        public static int check15 = 2131230777;
        public static int check16 = 2131230778;
        public static int check17 = 2131230779;
        public static int check18 = 2131230780;
        public static int check19 = 2131230781;
        public static int check2 = 2131230782;
        public static int check20 = 2131230783;
        public static int check3 = 2131230784;
        public static int check4 = 2131230785;
        public static int check5 = 2131230786;
        public static int check6 = 2131230787;
        public static int check7 = 2131230788;
        public static int check8 = 2131230789;
        public static int check9 = 2131230790;
        public static int content1 = 2131230797;
        public static int content10 = 2131230798;
        public static int content11 = 2131230799;
        public static int content12 = 2131230800;
        public static int content13 = 2131230801;
        public static int content14 = 2131230802;
        public static int content2 = 2131230803;
        public static int content3 = 2131230804;
        public static int content4 = 2131230805;
        public static int content5 = 2131230806;
        public static int content6 = 2131230807;
        public static int content7 = 2131230808;
        public static int content8 = 2131230809;
        public static int content9 = 2131230810;
        public static int copyright = 2131230813;
        public static int drawer_layout = 2131230826;
        public static int earthDateLoaded = 2131230827;
        public static int image1 = 2131230849;
        public static int image10 = 2131230850;
        public static int image11 = 2131230851;
        public static int image12 = 2131230852;
        public static int image13 = 2131230853;
        public static int image14 = 2131230854;
        public static int image15 = 2131230855;
        public static int image16 = 2131230856;
        public static int image17 = 2131230857;
        public static int image18 = 2131230858;
        public static int image19 = 2131230859;
        public static int image2 = 2131230860;
        public static int image20 = 2131230861;
        public static int image3 = 2131230862;
        public static int image4 = 2131230863;
        public static int image5 = 2131230864;
        public static int image6 = 2131230865;
        public static int image7 = 2131230866;
        public static int image8 = 2131230867;
        public static int image9 = 2131230868;
        public static int imageCredit = 2131230869;
        public static int imageZoom = 2131230870;
        public static int info = 2131230871;
        public static int linearOne = 2131230879;
        public static int manualImage = 2131230882;
        public static int manualSwitch = 2131230883;
        public static int manualText = 2131230884;
        public static int menuButton = 2131230887;
        public static int navList = 2131230892;
        public static int progressBar = 2131230907;
        public static int rowEight = 2131230914;
        public static int rowFive = 2131230915;
        public static int rowFour = 2131230916;
        public static int rowNine = 2131230917;
        public static int rowOne = 2131230918;
        public static int rowSeven = 2131230919;
        public static int rowSix = 2131230920;
        public static int rowTen = 2131230921;
        public static int rowThree = 2131230922;
        public static int rowTwo = 2131230923;
        public static int serviceSwitch = 2131230944;
        public static int solLoaded = 2131230953;
        public static int switchGroup = 2131230966;
        public static int updateButton = 2131230989;
        public static int updateSwitch = 2131230990;
    }

    public static final class layout {
        private layout() {}

        public static int activity_mars_hub = 2131361819;
        public static int mars_image_dialog = 2131361834;
        public static int menu_content = 2131361835;
    }

    public static final class menu {
        private menu() {}

        public static int global = 2131427328;
        public static int menu_mars_hub = 2131427329;
        public static int nav_menu = 2131427330;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string() {}

        public static int action_example = 2131558431;
        public static int action_settings = 2131558432;
        public static int app_name = 2131558433;
        public static int conjunction = 2131558437;
        public static int copyright = 2131558438;
        public static int menuAbout = 2131558439;
        public static int menuFaq1 = 2131558440;
        public static int menuFaq10 = 2131558441;
        public static int menuFaq11 = 2131558442;
        public static int menuFaq12 = 2131558443;
        public static int menuFaq13 = 2131558444;
        public static int menuFaq14 = 2131558445;
        public static int menuFaq2 = 2131558446;
        public static int menuFaq3 = 2131558447;
        public static int menuFaq4 = 2131558448;
        public static int menuFaq5 = 2131558449;
        public static int menuFaq6 = 2131558450;
        public static int menuFaq7 = 2131558451;
        public static int menuFaq8 = 2131558452;
        public static int menuFaq9 = 2131558453;
        public static int menuMoreInfo = 2131558454;
        public static int navigation_drawer_close = 2131558455;
        public static int navigation_drawer_open = 2131558456;
        public static int title_activity_nav_menu = 2131558464;
        public static int title_section1 = 2131558465;
        public static int title_section2 = 2131558466;
        public static int title_section3 = 2131558467;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131623942;
        public static int AppTheme_AppBarOverlay = 2131623943;
        public static int AppTheme_NoActionBar = 2131623944;
        public static int AppTheme_PopupOverlay = 2131623945;
        public static int MarsLink = 2131624109;
    }
}
