package com.rh.match.domain;

/**
 * Constants and shared state of the app. INTERNET_URL is read from the system property
 * "match.backend" (the backend's address on this machine), in the form
 * http://host:port/web/index.php?store_id=3&r=api/ that the method names are appended to.
 */
public class BC {
    public static String INTERNET_URL = System.getProperty("match.backend",
            "http://127.0.0.1:18090/web/index.php?store_id=3&r=api/");
    public static String UP_DATA_URL = System.getProperty("match.update", "http://127.0.0.1:18090/app/match.apk");
    public static final String We_Chat_APPkey = "wx0000000000000000";

    /** Answer codes. */
    public static final int SUCCCODE = 0;
    public static final int NOHAVEMATCH = 2;
    public static final int NOYHAVESCROLL = 3;
    public static final int NOHAVELABLE = 4;
    public static final int SEARCH_UNSUCC = 5;
    /** The answer code for an unknown or expired access_token. */
    public static final int LOGOUTCODE = 401;

    public static final int PAGE_INDEX = 1;
    public static final int PAGE_SIZE = 10;
    public static final int AUTHCODELENGTH = 6;

    /** Goods types: discount, charge, free. */
    public static final int shopTypeDisco = 1;
    public static final int shopTypeCharge = 2;
    public static final int shopTypeFree = 3;

    public static Session session = new Session();

    public static boolean IS_NEW_MEMBER;
    public static boolean ASWERDED;
    public static boolean THE_ORDER_IS_PAY;
    public static boolean isDeleted;
    public static boolean isDeletedManger;
    public static boolean isRecommendEnd;
    public static boolean isFirstShowMainAdv = true;
    /** 1: WeChat sign-in from LoginActivity, 2: from PhoneLoginActivity. */
    public static int WXLOGINFROM;
    public static int intoType;
    public static int orderType;
    public static String orderId;
    public static String goods_id;
    public static String goods_url;

    public static class Session {
        public MemberInfo m = new MemberInfo();
    }
}
