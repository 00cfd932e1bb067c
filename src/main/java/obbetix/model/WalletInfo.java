/*
 * Holds four wallet values for one user as strings, with getters and setters. The amounts stay
 * text, so callers must parse them before any arithmetic, and nothing here checks their format or
 * whether they are null.
 */
package obbetix.model;

public class WalletInfo {
    private String Balance; // 余额
    private String CashDeposit; // 保证金
    private String FreezeBalance; // 冻结资金
    private String UserId; // 用户Id

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getCashDeposit() {
        return CashDeposit;
    }

    public void setCashDeposit(String cashDeposit) {
        CashDeposit = cashDeposit;
    }

    public String getFreezeBalance() {
        return FreezeBalance;
    }

    public void setFreezeBalance(String freezeBalance) {
        FreezeBalance = freezeBalance;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
