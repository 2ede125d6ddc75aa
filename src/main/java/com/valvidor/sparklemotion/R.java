package com.valvidor.sparklemotion;

public final class R {
    public static final class id {

        /** <p>Simple Presenter ID.</p> */
        public static final int presenter_id=0x7f0f0006;
    }
}
