/*
 * Holds trade record status codes as int constants together with a Chinese display label for each
 * code; the class has no instances or methods, so callers pair a code with its label themselves.
 */
package obbetix.model;

/**
 * 订单状态
 */

public class CarOrderInfo {
    //交易状态
    //等待确认
    public final static int TradeRecordStatus_WaitConfirm = 0;
    //等待客户付款
    public final static int TradeRecordStatus_WaitPay = 1;
    //等待客户到店登记
    public final static int TradeRecordStatus_WaitRegister = 2;
    //等待交易成功
    public final static int TradeRecordStatus_WaitSuccess = 3;
    //客户申请退款
    public final static int TradeRecordStatus_Refund = 4;
    //商户拒绝退款
    public final static int TradeRecordStatus_RejectRefund = 5;
    //等待客服处理
    public final static int TradeRecordStatus_Dispute = 6;
    //交易关闭
    public final static int TradeRecordStatus_Fail = -1;
    //交易成功
    public final static int TradeRecordStatus_Success = 99;
    //正在审核
    public final static int TradeRecordStatus_TradeRecordStatus = -2;


    //交易状态显示文字
    public final static String TradeRecordStatus_WaitConfirm_STR = "等待确认";
    /**
     * Labels pair with codes by name: each code constant X has a matching X_STR, so code 1,
     * TradeRecordStatus_WaitPay, pairs with TradeRecordStatus_WaitPay_STR. The codes are not
     * contiguous (-2, -1, 0 to 6, and 99), so an array indexed by code cannot hold these labels.
     */
    public final static String TradeRecordStatus_WaitPay_STR = "等待付款";
    public final static String TradeRecordStatus_WaitRegister_STR = "等待签到";
    public final static String TradeRecordStatus_WaitSuccess_STR = "已签到";
    public final static String TradeRecordStatus_Refund_STR = "申请退款";
    public final static String TradeRecordStatus_RejectRefund_STR = "拒绝退款";
    public final static String TradeRecordStatus_Dispute_STR = "争议处理";
    public final static String TradeRecordStatus_Fail_STR = "交易关闭";
    public final static String TradeRecordStatus_Success_STR = "交易成功";
    public final static String TradeRecordStatus_TradeRecordStatus_STR = "正在审核";


}
