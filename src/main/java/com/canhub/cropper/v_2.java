package com.canhub.cropper;

// Resource identifier of the cropper library.
public abstract class v_2 {
    public static final int a;

    static {
        // The static block assignment keeps this from being a constant expression.
        a = 2131689472;
    }
}
