/*
 * Holds a second table of named int resource ids laid out like ResourceIdsOne: res fields set to
 * number literals, then aliases that copy entries of R.layout under readable names. The literals
 * rise with no repeats from 2131558446 to 2131558915, all above every literal in ResourceIdsOne.
 * Callers only read the names, and nothing here changes state.
 */
package app.resources;

/**
 * Abstract, with no constructor and only static fields, like ResourceIdsOne. Its field names
 * repeat names in ResourceIdsOne but hold other values. Static-importing both classes on demand
 * makes a shared name such as resLowerA ambiguous, and the compiler rejects each use of it, so
 * callers must qualify these names by class.
 */
public abstract class ResourceIdsTwo {

    /**
     * The 52 unsuffixed fields are compile-time constants that javac inlines into the classes that
     * read them. Their values rise in listed order from 2131558446 here to resZ's 2131558589.
     */
    public static final int resLowerA = 2131558446;
    public static final int resLowerB = 2131558447;
    public static final int resLowerC = 2131558448;
    public static final int resLowerD = 2131558449;
    public static final int resLowerE = 2131558453;
    public static final int resLowerF = 2131558454;
    public static final int resLowerG = 2131558459;
    public static final int resLowerH = 2131558460;
    public static final int resLowerI = 2131558463;
    public static final int resLowerJ = 2131558464;
    public static final int resLowerK = 2131558465;
    public static final int resLowerL = 2131558466;
    public static final int resLowerM = 2131558467;
    public static final int resLowerN = 2131558469;
    public static final int resLowerO = 2131558470;
    public static final int resLowerP = 2131558474;
    public static final int resLowerQ = 2131558475;
    public static final int resLowerR = 2131558477;
    public static final int resLowerS = 2131558479;
    public static final int resLowerT = 2131558482;
    public static final int resLowerU = 2131558483;
    public static final int resLowerV = 2131558489;
    public static final int resLowerW = 2131558493;
    public static final int resLowerX = 2131558494;
    public static final int resLowerY = 2131558495;
    public static final int resLowerZ = 2131558496;
    public static final int resA = 2131558497;
    public static final int resB = 2131558498;
    public static final int resC = 2131558499;
    public static final int resD = 2131558502;
    public static final int resE = 2131558503;
    public static final int resF = 2131558511;
    public static final int resG = 2131558514;
    public static final int resH = 2131558519;
    public static final int resI = 2131558525;
    public static final int resJ = 2131558526;
    public static final int resK = 2131558528;
    public static final int resL = 2131558530;
    public static final int resM = 2131558531;
    public static final int resN = 2131558532;
    public static final int resO = 2131558533;
    public static final int resP = 2131558537;
    public static final int resQ = 2131558538;
    public static final int resR = 2131558539;
    public static final int resS = 2131558540;
    public static final int resT = 2131558541;
    public static final int resU = 2131558542;
    public static final int resV = 2131558581;
    public static final int resW = 2131558584;
    public static final int resX = 2131558585;
    public static final int resY = 2131558587;
    public static final int resZ = 2131558589;

    /**
     * The source pairs each letter's 0 and 1 fields, but by value every suffix-0 field comes
     * before every suffix-1 field. Series 0 runs from 2131558590 here to resZ0's 2131558746, and
     * series 1 starts right after, at resLowerA1's 2131558747. Only resLowerA1 to resLowerM1
     * exist, 13 fields, so resLowerN0 onward have no partner with digit 1.
     */
    public static final int resLowerA0 = 2131558590;
    public static final int resLowerA1 = 2131558747;
    public static final int resLowerB0 = 2131558591;
    public static final int resLowerB1 = 2131558748;
    public static final int resLowerC0 = 2131558594;
    public static final int resLowerC1 = 2131558749;
    public static final int resLowerD0 = 2131558595;
    public static final int resLowerD1 = 2131558750;
    public static final int resLowerE0 = 2131558596;
    public static final int resLowerE1 = 2131558751;
    public static final int resLowerF0 = 2131558597;
    public static final int resLowerF1 = 2131558753;
    public static final int resLowerG0 = 2131558599;
    public static final int resLowerG1 = 2131558757;
    public static final int resLowerH0 = 2131558608;
    public static final int resLowerH1 = 2131558758;
    public static final int resLowerI0 = 2131558651;
    public static final int resLowerI1 = 2131558839;
    public static final int resLowerJ0 = 2131558652;
    public static final int resLowerJ1 = 2131558856;
    public static final int resLowerK0 = 2131558653;
    public static final int resLowerK1 = 2131558860;
    public static final int resLowerL0 = 2131558655;
    public static final int resLowerL1 = 2131558914;
    public static final int resLowerM0 = 2131558656;
    public static final int resLowerM1 = 2131558915;
    public static final int resLowerN0 = 2131558658;
    public static final int resLowerO0 = 2131558673;
    public static final int resLowerP0 = 2131558674;
    public static final int resLowerQ0 = 2131558678;
    public static final int resLowerR0 = 2131558680;
    public static final int resLowerS0 = 2131558681;
    public static final int resLowerT0 = 2131558682;
    public static final int resLowerU0 = 2131558683;
    public static final int resLowerV0 = 2131558686;
    public static final int resLowerW0 = 2131558687;
    public static final int resLowerX0 = 2131558691;
    public static final int resLowerY0 = 2131558692;
    public static final int resLowerZ0 = 2131558693;


    /**
     * The uppercase letters continue lowercase series 0: resLowerZ0 is 2131558693 and resA0 is
     * 2131558694. Uppercase letters have only digit 0 here.
     */
    public static final int resA0 = 2131558694;
    public static final int resB0 = 2131558695;
    public static final int resC0 = 2131558697;
    public static final int resD0 = 2131558703;
    public static final int resE0 = 2131558704;
    public static final int resF0 = 2131558705;
    public static final int resG0 = 2131558706;
    public static final int resH0 = 2131558707;
    public static final int resI0 = 2131558708;
    public static final int resJ0 = 2131558709;
    public static final int resK0 = 2131558710;
    public static final int resL0 = 2131558711;
    public static final int resM0 = 2131558712;
    public static final int resN0 = 2131558715;
    public static final int resO0 = 2131558718;
    public static final int resP0 = 2131558721;
    public static final int resQ0 = 2131558722;
    public static final int resR0 = 2131558723;
    public static final int resS0 = 2131558728;
    public static final int resT0 = 2131558729;
    public static final int resU0 = 2131558733;
    public static final int resV0 = 2131558734;
    public static final int resW0 = 2131558737;
    public static final int resX0 = 2131558744;
    public static final int resY0 = 2131558745;
    public static final int resZ0 = 2131558746;

    /** Layout of the moments header row. */
    public static final int momentsHeader = R.layout.moments_header;
    /** Layouts the view bindings inflate, by the bindings' names. */
    public static final int avatarHeader = R.layout.avatar_header;
    /**
     * Like the R.id aliases in ResourceIdsOne, these copy R.layout entries and are constants only
     * if those entries are. A field's name need not match its layout's name: searchList below
     * reads R.layout.search_list2.
     */
    public static final int avatarItem = R.layout.avatar_item;
    public static final int editInput = R.layout.edit_input;
    public static final int iconTabBar = R.layout.icon_tab_bar;
    public static final int listSwitcher = R.layout.list_switcher;
    public static final int recyclerEdit = R.layout.recycler_edit;
    public static final int searchList = R.layout.search_list2;
}
