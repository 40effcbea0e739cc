package com.canhub.cropper;

// Resource identifier of the cropper library.
public abstract class s_2 {
    public static final int a;

    static {
        // Assigned in a static block, so callers read the field at runtime instead of inlining it.
        a = 2131231111;
    }
}
