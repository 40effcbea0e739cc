/*
 * Holds named int ids for resources as public static final fields of two kinds: fields named res
 * plus a letter and an optional digit, set to number literals, and fields that copy entries of
 * R.id under readable names. Nothing here runs logic or changes state, and callers only read the
 * names. The literal values rise strictly in a fixed order, described below, so no two literal
 * fields share a value. Every literal here is also below every literal in ResourceIdsTwo, so a
 * value from one class never equals one from the other.
 */
package app.resources;

/**
 * Declared abstract with no constructor of its own, so it can't be created with new, though it can
 * still be extended, and a subclass then reads each field by its simple name. Every member is
 * static, so there is no per-object state and no order of calls to keep.
 */
public abstract class ResourceIdsOne {
    /**
     * Each field set to a literal is a compile-time constant. javac copies the number into every
     * class that reads it, so a changed value here reaches those classes only when they are
     * recompiled. Such a field can also serve as a case label in a switch. The unsuffixed run from
     * resLowerA to resZ holds 52 fields whose values rise in listed order, from 2131361822 here to
     * 2131362191 at resZ.
     */
    public static final int resLowerA = 2131361822;
    public static final int resLowerB = 2131361857;
    public static final int resLowerC = 2131361858;
    public static final int resLowerD = 2131361863;
    public static final int resLowerE = 2131361896;
    public static final int resLowerF = 2131361900;
    public static final int resLowerG = 2131361944;
    public static final int resLowerH = 2131361945;
    public static final int resLowerI = 2131361946;
    public static final int resLowerJ = 2131361950;
    public static final int resLowerK = 2131361952;
    public static final int resLowerL = 2131361966;
    public static final int resLowerM = 2131361967;
    public static final int resLowerN = 2131361969;
    public static final int resLowerO = 2131361970;
    public static final int resLowerP = 2131361973;
    public static final int resLowerQ = 2131361974;
    public static final int resLowerR = 2131361979;
    public static final int resLowerS = 2131361988;
    public static final int resLowerT = 2131361989;
    public static final int resLowerU = 2131361991;
    public static final int resLowerV = 2131361998;
    public static final int resLowerW = 2131362001;
    public static final int resLowerX = 2131362044;
    public static final int resLowerY = 2131362045;
    public static final int resLowerZ = 2131362055;
    /**
     * Names are case-sensitive, so resA and resLowerA are separate fields. resA's 2131362059 sits
     * just above resLowerZ's 2131362055, so the uppercase letters continue one rising run rather
     * than opening a new range.
     */
    public static final int resA = 2131362059;
    public static final int resB = 2131362070;
    public static final int resC = 2131362096;
    public static final int resD = 2131362120;
    public static final int resE = 2131362121;
    public static final int resF = 2131362122;
    public static final int resG = 2131362127;
    public static final int resH = 2131362128;
    public static final int resI = 2131362129;
    public static final int resJ = 2131362130;
    public static final int resK = 2131362131;
    public static final int resL = 2131362133;
    public static final int resM = 2131362135;
    public static final int resN = 2131362137;
    public static final int resO = 2131362140;
    public static final int resP = 2131362153;
    public static final int resQ = 2131362154;
    public static final int resR = 2131362164;
    public static final int resS = 2131362165;
    public static final int resT = 2131362168;
    public static final int resU = 2131362169;
    public static final int resV = 2131362170;
    public static final int resW = 2131362173;
    public static final int resX = 2131362189;
    public static final int resY = 2131362190;
    public static final int resZ = 2131362191;

    /**
     * The digit-suffixed fields form series 0 to 5. The source groups them by letter, but the
     * values rise by digit first. Series 0 climbs across every letter, from resLowerA0 to resZ0,
     * and series 1 then picks up above it. For example, resLowerA0 is 2131362193, two above resZ's
     * 2131362191, while resLowerA1 at 2131362455 comes only after resZ0's 2131362450.
     */
    public static final int resLowerA0 = 2131362193;
    public static final int resLowerA1 = 2131362455;
    public static final int resLowerA2 = 2131362678;
    public static final int resLowerA3 = 2131362894;
    public static final int resLowerA4 = 2131363101;
    public static final int resLowerA5 = 2131363331;

    /**
     * Gaps between neighbours differ from series to series. resLowerA0 and resLowerB0 differ by 1
     * (2131362193, 2131362194), while resLowerA1 and resLowerB1 differ by 10 (2131362455,
     * 2131362465). No sum or offset turns one field into another, so each id has to be used by its
     * own name.
     */
    public static final int resLowerB0 = 2131362194;
    public static final int resLowerB1 = 2131362465;
    public static final int resLowerB2 = 2131362679;
    public static final int resLowerB3 = 2131362895;
    public static final int resLowerB4 = 2131363107;
    public static final int resLowerB5 = 2131363335;

    public static final int resLowerC0 = 2131362195;
    public static final int resLowerC1 = 2131362466;
    public static final int resLowerC2 = 2131362680;
    public static final int resLowerC3 = 2131362897;
    public static final int resLowerC4 = 2131363108;
    public static final int resLowerC5 = 2131363338;

    public static final int resLowerD0 = 2131362204;
    public static final int resLowerD1 = 2131362467;
    public static final int resLowerD2 = 2131362681;
    public static final int resLowerD3 = 2131362899;
    public static final int resLowerD4 = 2131363114;
    public static final int resLowerD5 = 2131363354;

    public static final int resLowerE0 = 2131362209;
    public static final int resLowerE1 = 2131362468;
    public static final int resLowerE2 = 2131362682;
    public static final int resLowerE3 = 2131362903;
    public static final int resLowerE4 = 2131363116;
    public static final int resLowerE5 = 2131363362;

    public static final int resLowerF0 = 2131362220;
    public static final int resLowerF1 = 2131362469;
    public static final int resLowerF2 = 2131362683;
    public static final int resLowerF3 = 2131362907;
    public static final int resLowerF4 = 2131363125;
    public static final int resLowerF5 = 2131363367;

    public static final int resLowerG0 = 2131362221;
    public static final int resLowerG1 = 2131362470;
    public static final int resLowerG2 = 2131362684;
    public static final int resLowerG3 = 2131362916;
    public static final int resLowerG4 = 2131363132;
    public static final int resLowerG5 = 2131363372;

    public static final int resLowerH0 = 2131362222;
    public static final int resLowerH1 = 2131362471;
    public static final int resLowerH2 = 2131362691;
    public static final int resLowerH3 = 2131362917;
    public static final int resLowerH4 = 2131363137;
    public static final int resLowerH5 = 2131363373;

    public static final int resLowerI0 = 2131362224;
    public static final int resLowerI1 = 2131362472;
    public static final int resLowerI2 = 2131362692;
    public static final int resLowerI3 = 2131362932;
    public static final int resLowerI4 = 2131363138;
    public static final int resLowerI5 = 2131363379;

    public static final int resLowerJ0 = 2131362226;
    public static final int resLowerJ1 = 2131362474;
    public static final int resLowerJ2 = 2131362693;
    public static final int resLowerJ3 = 2131362944;
    public static final int resLowerJ4 = 2131363142;
    public static final int resLowerJ5 = 2131363385;

    public static final int resLowerK0 = 2131362233;
    public static final int resLowerK1 = 2131362475;
    public static final int resLowerK2 = 2131362694;
    public static final int resLowerK3 = 2131362945;
    public static final int resLowerK4 = 2131363143;
    public static final int resLowerK5 = 2131363390;

    /**
     * Step sizes vary widely. resLowerL5 at 2131363462 sits 72 above resLowerK5's 2131363390, the
     * widest step in series 5, and the next steps fall back to values such as 12 and 2. Code that
     * walks ids by adding a fixed stride would land on values no field here holds.
     */
    public static final int resLowerL0 = 2131362235;
    public static final int resLowerL1 = 2131362487;
    public static final int resLowerL2 = 2131362699;
    public static final int resLowerL3 = 2131362946;
    public static final int resLowerL4 = 2131363150;
    public static final int resLowerL5 = 2131363462;

    public static final int resLowerM0 = 2131362240;
    public static final int resLowerM1 = 2131362490;
    public static final int resLowerM2 = 2131362704;
    public static final int resLowerM3 = 2131362947;
    public static final int resLowerM4 = 2131363158;
    public static final int resLowerM5 = 2131363474;

    public static final int resLowerN0 = 2131362247;
    public static final int resLowerN1 = 2131362491;
    public static final int resLowerN2 = 2131362709;
    public static final int resLowerN3 = 2131362968;
    public static final int resLowerN4 = 2131363162;
    public static final int resLowerN5 = 2131363476;

    public static final int resLowerO0 = 2131362266;
    public static final int resLowerO1 = 2131362492;
    public static final int resLowerO2 = 2131362711;
    public static final int resLowerO3 = 2131362977;
    public static final int resLowerO4 = 2131363163;
    public static final int resLowerO5 = 2131363480;

    public static final int resLowerP0 = 2131362277;
    public static final int resLowerP1 = 2131362499;
    public static final int resLowerP2 = 2131362737;
    public static final int resLowerP3 = 2131362979;
    public static final int resLowerP4 = 2131363165;
    public static final int resLowerP5 = 2131363481;

    public static final int resLowerQ0 = 2131362288;
    public static final int resLowerQ1 = 2131362505;
    public static final int resLowerQ2 = 2131362738;
    public static final int resLowerQ3 = 2131362980;
    public static final int resLowerQ4 = 2131363166;
    public static final int resLowerQ5 = 2131363482;

    public static final int resLowerR0 = 2131362297;
    public static final int resLowerR1 = 2131362506;
    public static final int resLowerR2 = 2131362741;
    public static final int resLowerR3 = 2131362988;
    public static final int resLowerR4 = 2131363167;
    public static final int resLowerR5 = 2131363485;

    public static final int resLowerS0 = 2131362298;
    public static final int resLowerS1 = 2131362507;
    public static final int resLowerS2 = 2131362742;
    public static final int resLowerS3 = 2131362989;
    public static final int resLowerS4 = 2131363168;
    public static final int resLowerS5 = 2131363488;

    public static final int resLowerT0 = 2131362299;
    public static final int resLowerT1 = 2131362508;
    public static final int resLowerT2 = 2131362743;
    public static final int resLowerT3 = 2131362991;
    public static final int resLowerT4 = 2131363169;
    public static final int resLowerT5 = 2131363490;

    public static final int resLowerU0 = 2131362300;
    public static final int resLowerU1 = 2131362509;
    public static final int resLowerU2 = 2131362751;
    public static final int resLowerU3 = 2131362992;
    public static final int resLowerU4 = 2131363184;
    public static final int resLowerU5 = 2131363491;

    public static final int resLowerV0 = 2131362302;
    public static final int resLowerV1 = 2131362522;
    public static final int resLowerV2 = 2131362752;
    public static final int resLowerV3 = 2131362998;
    public static final int resLowerV4 = 2131363191;
    public static final int resLowerV5 = 2131363493;

    public static final int resLowerW0 = 2131362306;
    public static final int resLowerW1 = 2131362523;
    public static final int resLowerW2 = 2131362753;
    public static final int resLowerW3 = 2131363000;
    public static final int resLowerW4 = 2131363193;
    public static final int resLowerW5 = 2131363494;

    public static final int resLowerX0 = 2131362310;
    public static final int resLowerX1 = 2131362525;
    public static final int resLowerX2 = 2131362814;
    public static final int resLowerX3 = 2131363002;
    public static final int resLowerX4 = 2131363194;
    public static final int resLowerX5 = 2131363498;

    public static final int resLowerY0 = 2131362311;
    public static final int resLowerY1 = 2131362526;
    public static final int resLowerY2 = 2131362815;
    public static final int resLowerY3 = 2131363003;
    public static final int resLowerY4 = 2131363195;
    public static final int resLowerY5 = 2131363501;

    public static final int resLowerZ0 = 2131362312;
    public static final int resLowerZ1 = 2131362527;
    public static final int resLowerZ2 = 2131362816;
    public static final int resLowerZ3 = 2131363022;
    public static final int resLowerZ4 = 2131363200;
    public static final int resLowerZ5 = 2131363506;


    /**
     * In every series the uppercase letters follow straight on from the lowercase ones. resLowerZ0
     * is 2131362312 and resA0 is 2131362313. The same holds for digit 2, where resLowerZ2's
     * 2131362816 is followed by resA2's 2131362817.
     */
    public static final int resA0 = 2131362313;
    public static final int resA1 = 2131362532;
    public static final int resA2 = 2131362817;
    public static final int resA3 = 2131363024;
    public static final int resA4 = 2131363201;
    public static final int resA5 = 2131363507;

    public static final int resB0 = 2131362314;
    public static final int resB1 = 2131362533;
    public static final int resB2 = 2131362818;
    public static final int resB3 = 2131363029;
    public static final int resB4 = 2131363202;
    public static final int resB5 = 2131363508;

    public static final int resC0 = 2131362317;
    public static final int resC1 = 2131362534;
    public static final int resC2 = 2131362819;
    public static final int resC3 = 2131363030;
    public static final int resC4 = 2131363203;
    public static final int resC5 = 2131363510;

    public static final int resD0 = 2131362318;
    public static final int resD1 = 2131362558;
    public static final int resD2 = 2131362820;
    public static final int resD3 = 2131363031;
    public static final int resD4 = 2131363206;
    public static final int resD5 = 2131363524;

    public static final int resE0 = 2131362319;
    public static final int resE1 = 2131362559;
    public static final int resE2 = 2131362821;
    public static final int resE3 = 2131363032;
    public static final int resE4 = 2131363208;
    public static final int resE5 = 2131363525;

    public static final int resF0 = 2131362322;
    public static final int resF1 = 2131362568;
    public static final int resF2 = 2131362825;
    public static final int resF3 = 2131363033;
    public static final int resF4 = 2131363211;
    public static final int resF5 = 2131363538;

    public static final int resG0 = 2131362323;
    public static final int resG1 = 2131362569;
    public static final int resG2 = 2131362849;
    public static final int resG3 = 2131363034;
    public static final int resG4 = 2131363213;
    public static final int resG5 = 2131363539;

    public static final int resH0 = 2131362324;
    public static final int resH1 = 2131362585;
    public static final int resH2 = 2131362855;
    public static final int resH3 = 2131363035;
    public static final int resH4 = 2131363214;
    public static final int resH5 = 2131363540;

    public static final int resI0 = 2131362325;
    public static final int resI1 = 2131362602;
    public static final int resI2 = 2131362857;
    public static final int resI3 = 2131363036;
    public static final int resI4 = 2131363217;
    public static final int resI5 = 2131363542;

    public static final int resJ0 = 2131362326;
    public static final int resJ1 = 2131362607;
    public static final int resJ2 = 2131362859;
    public static final int resJ3 = 2131363047;
    public static final int resJ4 = 2131363233;
    public static final int resJ5 = 2131363543;

    public static final int resK0 = 2131362331;
    public static final int resK1 = 2131362608;
    public static final int resK2 = 2131362861;
    public static final int resK3 = 2131363052;
    public static final int resK4 = 2131363241;
    public static final int resK5 = 2131363544;

    /**
     * resL0 at 2131362400 sits 69 above resK0's 2131362331, the widest step in series 0. As
     * elsewhere, an id is reached only through its own name.
     */
    public static final int resL0 = 2131362400;
    public static final int resL1 = 2131362612;
    public static final int resL2 = 2131362870;
    public static final int resL3 = 2131363054;
    public static final int resL4 = 2131363242;
    public static final int resL5 = 2131363545;

    public  static final int resM0 = 2131362401;
    public static final int resM1 = 2131362616;
    public static final int resM2 = 2131362871;
    public static final int resM3 = 2131363061;
    public static final int resM4 = 2131363252;
    public static final int resM5 = 2131363546;

    public static final int resN0 = 2131362414;
    public static final int resN1 = 2131362617;
    public static final int resN2 = 2131362872;
    public static final int resN3 = 2131363062;
    public static final int resN4 = 2131363254;
    public static final int resN5 = 2131363547;

    public static final int resO0 = 2131362420;
    public static final int resO1 = 2131362630;
    public static final int resO2 = 2131362873;
    public static final int resO3 = 2131363065;
    public static final int resO4 = 2131363260;
    public static final int resO5 = 2131363550;

    public static final int resP0 = 2131362421;
    public static final int resP1 = 2131362635;
    public static final int resP2 = 2131362874;
    public static final int resP3 = 2131363066;
    public static final int resP4 = 2131363276;
    public static final int resP5 = 2131363555;

    public static final int resQ0 = 2131362422;
    public static final int resQ1 = 2131362636;
    public static final int resQ2 = 2131362878;
    public static final int resQ3 = 2131363067;
    public static final int resQ4 = 2131363277;
    public static final int resQ5 = 2131363558;

    /**
     * From resR0 through resZ4, each letter has only digits 0 to 4. Series 5 stops at resQ5 with
     * 2131363558, so 43 fields carry suffix 5, against 52 for each other digit, and a name such as
     * resR5 is a compile error. With the 52 unsuffixed fields, that gives 355 literal fields in
     * all.
     */
    public  static final int resR0 = 2131362423;
    public static final int resR1 = 2131362637;
    public static final int resR2 = 2131362879;
    public static final int resR3 = 2131363085;
    public static final int resR4 = 2131363278;

    public  static final int resS0 = 2131362428;
    public static final int resS1 = 2131362638;
    public static final int resS2 = 2131362880;
    public static final int resS3 = 2131363089;
    public static final int resS4 = 2131363281;

    public  static final int resT0 = 2131362430;
    public static final int resT1 = 2131362642;
    public static final int resT2 = 2131362881;
    public static final int resT3 = 2131363090;
    public static final int resT4 = 2131363287;


    public static final int resU0 = 2131362431;
    public static final int resU1 = 2131362655;
    public static final int resU2 = 2131362882;
    public static final int resU3 = 2131363091;
    public static final int resU4 = 2131363288;

    public static final int resV0 = 2131362437;
    public static final int resV1 = 2131362658;
    public static final int resV2 = 2131362883;
    public static final int resV3 = 2131363094;
    public static final int resV4 = 2131363289;

    public static final int resW0 = 2131362438;
    public static final int resW1 = 2131362667;
    public static final int resW2 = 2131362884;
    public static final int resW3 = 2131363095;
    public static final int resW4 = 2131363307;

    public static final int resX0 = 2131362445;
    public static final int resX1 = 2131362675;
    public static final int resX2 = 2131362885;
    public static final int resX3 = 2131363096;
    public static final int resX4 = 2131363326;

    public static final int resY0 = 2131362449;
    public static final int resY1 = 2131362676;
    public static final int resY2 = 2131362889;
    public static final int resY3 = 2131363097;
    public static final int resY4 = 2131363329;

    public static final int resZ0 = 2131362450;
    public static final int resZ1 = 2131362677;
    public static final int resZ2 = 2131362893;
    public static final int resZ3 = 2131363098;
    /**
     * resZ4 is the last literal in source order but not the largest. Its 2131363330 is one below
     * resLowerA5's 2131363331, where series 5 begins, and the top value is resQ5's 2131363558.
     */
    public static final int resZ4 = 2131363330;

    /** Ids the moments header and image loading read by name. */
    public static final int imageUrlTag = R.id.image_url_tag;
    /**
     * R has no import, so the compiler must find it from package app.resources. These aliases are
     * constants only if the matching R.id fields are themselves constant variables; otherwise they
     * are assigned when this class is initialized. Reading a literal field never starts that
     * initialization, but reading an alias that is not a constant does. A renamed or removed R.id
     * entry breaks only its own line here.
     */
    public static final int momentsCover = R.id.moments_cover;
    public static final int momentsAvatar = R.id.moments_avatar;
    public static final int momentsName = R.id.moments_name;
    /** View ids the view bindings look up, by the bindings' names. */
    public static final int avatar = R.id.avatar;
    /**
     * Each alias in this block keeps the spelling of its R.id entry, for example refreshLayout for
     * R.id.refreshLayout. The moments aliases above instead turn snake_case into camelCase, as
     * momentsCover does for R.id.moments_cover. Code that uses these names stays unchanged if an
     * R.id value changes, because only this line refers to R.id.
     */
    public static final int name = R.id.name;
    public static final int badge = R.id.badge;
    public static final int time = R.id.time;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int actions = R.id.actions;
    public static final int emptyText = R.id.emptyText;
    public static final int subtitle = R.id.subtitle;
    /**
     * Counter views come in pairs of a view and an enclosing frame, counterTop with
     * counterTopFrame and counterIcon with counterIconFrame. Each name copies a separate R.id
     * entry, so a lookup that means the frame has to use the Frame name.
     */
    public static final int counterTop = R.id.counterTop;
    public static final int counterTopFrame = R.id.counterTopFrame;
    public static final int counterBottom = R.id.counterBottom;
    public static final int counterIcon = R.id.counterIcon;
    public static final int counterIconFrame = R.id.counterIconFrame;
    public static final int radialProgress = R.id.radialProgress;
    public static final int counterProgress = R.id.counterProgress;
    public static final int progressFrame = R.id.progressFrame;
    public static final int container = R.id.container;
    public static final int textInput = R.id.textInput;
    /**
     * The three icon and tab pairs are numbered in words, not indices, and no array groups them
     * here. Code that picks a tab by position has to map 0, 1 and 2 to First, Second and Third
     * itself, and a fourth tab would need two new lines here and in R.id.
     */
    public static final int iconFirst = R.id.iconFirst;
    public static final int tabFirst = R.id.tabFirst;
    public static final int iconSecond = R.id.iconSecond;
    public static final int tabSecond = R.id.tabSecond;
    public static final int iconThird = R.id.iconThird;
    public static final int tabThird = R.id.tabThird;
    public static final int title = R.id.title;
    public static final int leftIcon = R.id.leftIcon;
    public static final int titleBar = R.id.titleBar;
    public static final int rightIcon = R.id.rightIcon;
    public static final int progress = R.id.progress;
    public static final int message = R.id.message;
    public static final int list = R.id.list;
    public static final int contentFrame = R.id.contentFrame;
    public static final int footer = R.id.footer;
    public static final int switcher = R.id.switcher;
    public static final int cover = R.id.cover;
    public static final int header = R.id.header;
    public static final int frameTop = R.id.frameTop;
    public static final int frameBottom = R.id.frameBottom;
    public static final int divider = R.id.divider;
    public static final int textFirst = R.id.textFirst;
    public static final int textSecond = R.id.textSecond;
    public static final int rowSecond = R.id.rowSecond;
    public static final int textThird = R.id.textThird;
    public static final int input = R.id.input;
    public static final int inputFooter = R.id.inputFooter;
    public static final int headerTitle = R.id.headerTitle;
    public static final int headerSubtitle = R.id.headerSubtitle;
    public static final int headerBar = R.id.headerBar;
    public static final int bottomBar = R.id.bottomBar;
    /**
     * No array or map collects these ids. Adding a view id means one new line in this block that
     * copies the matching R.id entry, and callers then read it by name like the rest.
     */
    public static final int secondList = R.id.secondList;
}
