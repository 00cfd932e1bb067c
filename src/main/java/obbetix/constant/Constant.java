/*
 * Defines the fragment type codes that callers put under the "type" extra to choose which screen a
 * host activity shows, plus a few shared values for phone, sharing and install pages. The codes
 * run from 0 to 57. Each value is distinct, and 27 is not used.
 */
package obbetix.constant;

public class Constant
{
    /**
     * Screens reached from the user's own menu, such as orders, wallet and verification.
     */
    public static final int FRAGMENTTYPE_ORDER = 0;
    public static final int FRAGMENTTYPE_WALLET = 1;
    public static final int FRAGMENTTYPE_VERIFY = 2;
    public static final int FRAGMENTTYPE_STORECENTER = 3;

    public static final int FRAGMENTTYPE_SERVICE = 4;
    public static final int FRAGMENTTYPE_RECOMMENT = 5;

    public static final int FRAGMENTTYPE_HELPCENTER = 6;
    public static final int FRAGMENTTYPE_SETTING = 7;
    public static final int FRAGMENTTYPE_CHEFUBAO = 8;

    /**
     * Codes for store, listing, posting and favourites screens.
     */
    public static final int FRAGMENTTYPE_MYSTORE = 9;
    public static final int FRAGMENTTYPE_CARONLINE = 10;
    public static final int FRAGMENTTYPE_CAROFFLINE = 11;
    public static final int FRAGMENTTYPE_CARFINISH = 12;
    public static final int FRAGMENTTYPE_INFO_BUY = 13;
    public static final int FRAGMENTTYPE_INFO_SALE = 14;
    public static final int FRAGMENTTYPE_FAVOURIATE = 15;
    public static final int FRAGMENTTYPE_MY_SUBSCRIBE = 16;

    /**
     * SplashFragment sends 17 for logged-out users; WelcomeFragment sends 18 and 19 from its
     * buttons.
     */
    public static final int FRAGMENTTYPE_WELCOME = 17;
    public static final int FRAGMENTTYPE_LOGIN = 18;
    public static final int FRAGMENTTYPE_REGIST = 19;
    public static final int FRAGMENTTYPE_FORGETPSW = 20;


    /**
     * Car browsing screens: filter, detail and photo viewer.
     */
    public static final int FRAGMENTTYPE_CARFILTER = 21;
    public static final int FRAGMENTTYPE_CARDETAIL = 22;
    public static final int FRAGMENTTYPE_PHOTOEXPLORER = 23;

    public static final int FRAGMENTTYPE_STOREINDEX = 24;
    public static final int FRAGMENTTYPE_SERVICE_SHOP = 25;
    public static final int FRAGMENTTYPE_SERVICE_DETAIL = 26;
    /**
     * 27 is skipped, so 26 is followed directly by 28.
     */
    public static final int FRAGMENTTYPE_ABOUT = 28;

    public static final int FRAGMENTTYPE_DEPART_CAR = 29;
    public static final int FRAGMENTTYPE_DEPART_BUY = 30;
    public static final int FRAGMENTTYPE_DEPART_SALE = 31;
    public static final int FRAGMENTTYPE_NEW_ORDER = 32;
    public static final int FRAGMENTTYPE_WALLET_BILLLIST = 33;
    public static final int FRAGMENTTYPE_WALLET_BILL_DETAIL = 34;


    /**
     * Codes for profile edits, wallet payment, friends, groups and message settings.
     */
    public static final int FRAGMENTTYPE_CERTIFIED = 35;
    public static final int FRAGMENTTYPE_EDIT_NAME = 36;
    public static final int FRAGMENTTYPE_EDIT_PSW = 37;
    public static final int FRAGMENTTYPE_EDIT_MOBILE = 38;

    public static final int FRAGMENTTYPE_WALLETPAY = 39;
    public static final int FRAGMENTTYPE_FRIENDS = 40;
    public static final int FRAGMENTTYPE_PERSONAL_INFO = 41;
    public static final int FRAGMENTTYPE_GROUPLIST = 42;
    public static final int FRAGMENTTYPE_GROUPINFO = 43;
    public static final int FRAGMENTTYPE_GROUPSETTING = 44;
    public static final int FRAGMENTTYPE_LOGIN2 = 45;
    public static final int FRAGMENTTYPE_Add_FRIEND = 46;
    public static final int FRAGMENTTYPE_PERSONAL_INFO_SETTING = 47;
    public static final int FRAGMENTTYPE_MESSAGE_SETTING = 48;

    /**
     * Codes for order lists, order detail and wallet withdrawal screens.
     */
    public static final int FRAGMENTTYPE_MY_BUY_ORDER = 49;
    public static final int FRAGMENTTYPE_MY_SALE_ORDER = 50;
    public static final int FRAGMENTTYPE_ORDER_DETAIL = 51;
    public static final int FRAGMENTTYPE_ADD_CONTACT_FRIEND = 52;
    public static final int FRAGMENTTYPE_SUBSCRIBE_DETAIL = 53;
    public static final int FRAGMENTTYPE_NODISTURB_SETTING = 54;
    public static final int FRAGMENTTYPE_CHEFUBAO_PAY = 55;
    public static final int FRAGMENTTYPE_WITHDRAW = 56;
    public static final int FRAGMENTTYPE_UNFREZZ = 57;


    /**
     * The extra key, matching the literal "type" written directly by SplashFragment and
     * WelcomeFragment.
     */
    public static final String KEY_FRAGMENT_TYPE = "type";
    public static final int Wallet_Store_Money = 3000;
    public static final String TEL = "400-0000-000";

    /**
     * Share text, meant to be followed by the install link below.
     */
    public static final String K_POP_DOWNLOAD_INFO = "最近生意怎么样？我用好车网APP收车、卖车、批车都不错，挺方便的！你也装个试试吧，点这里下载：";
    /**
     * Same host as the default APK host in API, but without a trailing slash.
     */
    public static final String K_APP_INSTALL_WEB_PATH = "http://d.carmarket.example";
}
