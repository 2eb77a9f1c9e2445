package com.renriza.mobilecorelibrary;

public final class R {
    public static final class raw {
        public static final int _720p = 2131230720;
        public static final int shader_fsh = 2131230725;
        public static final int shader_vsh = 2131230726;
        public static final int vga = 2131230728;
    }
}
