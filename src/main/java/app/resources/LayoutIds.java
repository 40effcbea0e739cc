/*
 * Static table of layout resource ids, one constant per layout, so code can name a layout by a
 * short field instead of its resource name. Because no R is imported, R here is resolved in this
 * package.
 */
package app.resources;

/** Layout ids the view bindings inflate, by the bindings' names. */
public final class LayoutIds {
    /**
     * Each constant copies its id from R.layout when the class loads. The names pair with the
     * layout files, for example caption with caption and chatOptions with chat_options.
     */
    public static final int caption = R.layout.caption;
    public static final int chatOptions = R.layout.chat_options;
    public static final int registrationForm = R.layout.registration_form;
    public static final int contactCard = R.layout.contact_card;
    public static final int imageItem = R.layout.image_item;
    public static final int itemHeader = R.layout.item_header;
    public static final int mainPager = R.layout.main_pager;
    public static final int profile = R.layout.profile;
    public static final int profileSettings = R.layout.profile_settings;
    public static final int progressButton = R.layout.progress_button;
    public static final int refreshList = R.layout.refresh_list;
    public static final int searchInput = R.layout.search_input;
    public static final int searchList = R.layout.search_list;
    public static final int searchResult = R.layout.search_result;
    public static final int settings = R.layout.settings;
    public static final int switchSettings = R.layout.switch_settings;
    public static final int userInfo = R.layout.user_info;
}
