package com.canhub.cropper;

// Resource identifiers of the cropper library.
public abstract class u_2 {
    public static final int a;
    public static final int b;

    static {
        // Not compile-time constants, because they are assigned in the static initializer.
        a = 2131558615;
        b = 2131558616;
    }
}
