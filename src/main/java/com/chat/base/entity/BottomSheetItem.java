package com.chat.base.entity;

/** One row of a bottom sheet: its text, an icon resource (0 for none) and what a tap does. */
public class BottomSheetItem {
    public interface IBottomSheetClick {
        void onClick();
    }

    public final String text;
    public final int icon;
    public final IBottomSheetClick click;

    public BottomSheetItem(String text, int icon, IBottomSheetClick click) {
        this.text = text;
        this.icon = icon;
        this.click = click;
    }
}
