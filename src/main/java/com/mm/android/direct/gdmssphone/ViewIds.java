package com.mm.android.direct.gdmssphone;

import com.mm.android.direct.technaxxphoneplus.R;

/**
 * The view ids the screens look up.
 */
public class ViewIds {
    public static class Id {
        public static final int title_center = R.id.title_center;
        public static final int title_left_image = R.id.title_left_image;
        public static final int impressum = R.id.impressum;
        public static final int declare = R.id.declare;
        public static final int user_experience = R.id.user_experience;
        public static final int user_protect_guide = R.id.user_protect_guide;
        public static final int version = R.id.version;
        public static final int log_enter = R.id.log_enter;
        public static final int new_fun_introduction = R.id.new_fun_introduction;
        public static final int privacy_policy = R.id.privacy_policy;
        public static final int registration_agreement = R.id.registration_agreement;
        public static final int registration_agreement_line = R.id.registration_agreement_line;
    }
}
