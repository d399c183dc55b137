package dev.lorririx;

/** App resources. */
public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_bg = 0x7f020004;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int accessibility_description = 0x7f090000;
        public static int accessibility_label = 0x7f090001;
        public static int app_name = 0x7f090003;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_LorriRix = 0x7f0a000a;

        private style() {
        }
    }

    public static final class xml {
        public static int accessibility_service_config = 0x7f0c0000;

        private xml() {
        }
    }
}
