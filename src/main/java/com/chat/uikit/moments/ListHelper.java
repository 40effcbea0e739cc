package com.chat.uikit.moments;

import java.util.ArrayList;
import java.util.List;

final class ListHelper {
    private ListHelper() {
    }

    /** A mutable list holding just this post. */
    static List<MomentsData.Post> listOf(MomentsData.Post post) {
        List<MomentsData.Post> list = new ArrayList<>();
        list.add(post);
        return list;
    }
}
