package com.calbedor.statistics;

public final class R {

    public static final class raw {

        public static final int ahome_statistics = 2131165184;
    }

    public static final class string {

        public static final int app_name = 2131296319;
    }
}
