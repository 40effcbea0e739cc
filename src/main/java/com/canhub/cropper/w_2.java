package com.canhub.cropper;

// Resource identifiers of the cropper library.
public abstract class w_2 {
    public static final int a;
    public static final int b;
    public static final int c;

    static {
        // Set at class initialization, so the values are not copied into callers.
        a = 2131952981;
        b = 2131952982;
        c = 2131952983;
    }
}
