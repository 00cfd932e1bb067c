package obbetix.constant;

public class API
{
    //正式版
    public static String BashUrl = System.getProperty("obbetix.server", "http://api.carmarket.example/");
    public static String BashMUrl = System.getProperty("obbetix.server", "http://m.carmarket.example/");


    /**
     * The property value is joined directly to "down/app.apk", so an override needs a trailing
     * slash. SplashFragment downloads updates from here.
     */
    public static String Android_APK_URL = System.getProperty("obbetix.server", "http://d.carmarket.example/") + "down/app.apk";

    /**
     * The %d is the place for a PM_Value method id.
     */
    public static String RequestMethod = "api.ashx?method=%d";

    /**
     * Built once from BashUrl when the class loads; assigning BashUrl later does not change it.
     */
    public static String requestURL = BashUrl + RequestMethod;

    //获取数据接口
    public static int PM_Value_GetCityList = 6;//获取城市列表
    public static int PM_Value_LoginRegUser = 2;//登录/注册
    public static int PM_Value_GetApiVersions = 1;//获取各接口的当前最新版本号
    public static int PM_Value_PostSendSMS = 5;//发送验证码短信
    public static int PM_Value_GetCarModelList = 8;//获取车型列表
    public static int PM_Value_GetCityByLocation = 7;//通过位置获取当前城市地区信息
    public static int PM_Value_GetCarSourceList = 9;//获取车源列表
    public static int PM_Value_GetCarSourceInfo = 10;//获取车源详情

    //提交数据接口
    public static int PM_Value_PostCarSourceInfo = 11;//发布车源上架/下架
    public static int PM_Value_PostUserRegister = 4;//提交注册/重置密码
    public static int PM_Value_PostPic = 12;//提交图片

    public static int PM_Value_GetDealerInfo = 13;//车商档案搜索
    public static int PM_Value_GetExpressPurchaseList = 14;//收购信息搜索
    public static int PM_Value_GetExpressWholesaleList = 15;//批发信息搜索
    public static int PM_Value_GetUserInfo = 16;//获取用户信息及是否有收藏车源
    public static int PM_Value_PostExpressPurchase = 17;//发布收购信息(车商账号)
    public static int PM_Value_PostExpressWholesale = 18;//发布批发信息(车商账号)
    public static int PM_Value_GetDealerList = 19;//获取车商列表
    public static int PM_Value_GetPassword = 20;//获取密码  提交修改密码

    public static int PM_Value_GetMyFavoriteList = 21;//获取我的收藏列表
    public static int PM_Value_PostFavoriteCar = 22;//收藏车源 /取消收藏车源
    public static int PM_Value_PostHandleCarSource = 23;//提交下架车源
    public static int PM_Value_PostModifyPassword = 25;//修改密码
    public static int PM_Value_PostModifyUserInfo = 26;//修改用户信息
    public static int PM_Value_PostUserPhoto = 27;//保存我的头像
    public static int PM_Value_PostModifyUserMobilePhone = 28;//修改手机号码


    public static int PM_Value_PostBindUserAppConfigure = 29;//提交绑定免打扰信息

    public static int PM_Value_GetUserAppConfigure = 30;//获取是否接受推送消息
    public static int PM_Value_PostHandleCarExpress = 31;//提交车源下架信息
    public static int PM_Value_PostCarSubscribe = 32;//提交车源订阅
    public static int PM_Value_GetCarSubscribeList = 33;//获取车源订阅列表
    public static int PM_Value_GetCarSubscribeInfo = 34;//获取车源订阅信息

    public static int PM_Value_PostDeleteCarSubscribe = 35;//提交删除车源订阅
    public static int PM_Value_GetToken = 36;//获取用户基本信息以及登陆状态，同时返回融云所需数据


    public static int PM_Value_GetExpressPurchaseListNew = 37;//批量求购信息
    public static int PM_Value_GetExpressWholesaleListNew = 38;//批量批发信息

    public static int PM_Value_GetMobileMailList = 39;//手机通讯录匹配用户
    public static int PM_Value_PostAddFriends = 40;//加好友
    public static int PM_Value_GetFriendsList = 41;//获取用户好友列表
    public static int PM_Value_GetGroupsList = 42;//获取用户群列表
    public static int PM_Value_GetUserInfoByUserName = 43;//根据用户名获取用户信息
    public static int PM_Value_PostGroups = 44;//创建群
    public static int PM_Value_PostJoinGroups = 45;//加入群
    public static int PM_Value_PostQuitGroups = 46;//退出群
    public static int PM_Value_GetUserListByGroup = 47;//获取群里面的用户列表
    public static int PM_Value_GetGroupInfo = 48;//获取群信息
    public static int PM_Value_PostAuthPhoto = 50;//提交身份证正反面
    public static int PM_Value_PostAuthInfo = 51;//提交身份证信息
    public static int PM_Value_GetElectronicWallet = 52;//获取电子钱包信息
    public static int PM_Value_PostRecharge = 53;
    public static int PM_Value_PostCreateOrder = 54;//创建电子钱包充值订单
    public static int PM_Value_PostOrderPayment = 55;//电子钱包支付订单
    public static int PM_Value_PostCashDeposit = 56;//车辆保证金支付 提交交易
    public static int PM_Value_GetTradeRecordList = 57;//电子钱包流水账单
    public static int PM_Value_PostWithdrawalsApply = 58;//提现申请
    public static int PM_Value_PostWXPayUnifiedOrder = 59;

    public static int PM_Value_GetBuyCarOrderList = 60;//买车人订单列表


    public static int PM_Value_GetSoldCarOrderList = 61;//卖车人订单列表
    public static int PM_Value_GetCarOrderInfo = 62;//订单信息
    /**
     * Declared before 63, so these two appear out of order.
     */
    public static int PM_Value_PostCancelOrder = 64;   //取消预定订单
    public static int PM_Value_PostConfirmOrder = 63;   //确定预定订单


    public static int PM_Value_PostRegisterOrder = 65;//创建登记订单
    public static int PM_Value_PostOrderCarPhoto = 66;//提交车辆照片
    public static int PM_Value_PostSuccessOrder = 67;//提交交易完成
    public static int PM_Value_PostOrderApplyRefund = 68;//发起退款申请
    public static int PM_Value_PostOrderHandleRefund = 69;//退款申请处理


    public static int PM_Value_PostErrorMsg = 71;//APP错误日志记录

    public static int PM_Value_GetCarServiceShopList = 72;//养车服务-服务店铺搜索
    public static int PM_Value_GetCarServiceShopInfo = 73;//服务店铺信息
    public static int PM_Value_GetCarServicePropertyList = 74;//服务店铺分类查询

    public static int PM_Value_GetPersonalUserId = 77;//根据融云 id 获取会员id

    public static int PM_Value_PostExpressBatch = 78;//发布批量求购信息


    /**
     * Posted with body {"TypeId":2} by SplashFragment at startup to learn the newest version.
     */
    public static int PM_Value_CheckAppVersion = 80;//检查版本更新

    /**
     * Uses the same property as the other hosts, with "help/" appended.
     */
    public static String HELP_URL = System.getProperty("obbetix.server", "http://d.carmarket.example/") + "help/";
}
