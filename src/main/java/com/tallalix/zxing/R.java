package com.tallalix.zxing;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_capture = 0x7f09001c;

    }

    public static final class raw {
        private raw() {
        }

        public static final int beep = 0x7f0a0000;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int dfqp_qr_back = 0x7f060065;
        public static final int dfqp_qr_code_bg = 0x7f060066;

        public static final int dfqp_qr_scan_line = 0x7f060067;
        public static final int dfqp_qr_shadow = 0x7f060068;
        public static final int dfqp_qr_title_bg = 0x7f060069;
    }

    public static final class string {

        private string() {
        }

        public final static int zxing_app_name = 0x7f0b00db;
        public static final int zxing_qr_tips = 0x7f0b00dc;
        public static final int zxing_qr_title = 0x7f0b00dd;



    }

    public static final class style {
        private style() {
        }

        public final static int zxing_AppBaseTheme = 0x7f0c0160;

        public final static int zxing_AppTheme = 0x7f0c0161;
    }

    public static final class id {
        private id() {
        }

        public static final int capture_container = 0x7f070032;
        public static final int capture_crop_view = 0x7f070033;
        public static final int capture_scan_line = 0x7f070039;
        public static final int capture_center = 0x7f070031;
        public static final int qr_tips_text_view = 0x7f0700d9;

        public static final int return_scan_result = 0x7f0700dd;

        public static final int capture_mask_bottom = 0x7f070034;
        public static final int capture_mask_left = 0x7f070035;
        public static final int capture_mask_right = 0x7f070036;
        public static final int capture_mask_top = 0x7f070037;

        public static final int textView1 = 0x7f07011a;
        public static final int titleBg = 0x7f070121;

        public static final int back = 0x7f070025;
        public static final int capture_preview = 0x7f070038;

        public static final int decode = 0x7f07004a;
        public static final int decode_failed = 0x7f07004b;
        public static final int decode_succeeded = 0x7f07004c;
        public static final int quit = 0x7f0700da;
        public static final int restart_preview = 0x7f0700dc;
    }
}
