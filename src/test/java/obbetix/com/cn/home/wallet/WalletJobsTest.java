/*
 * Tests the wallet screens under Robolectric. Each screen is a HomeActivity started from the home
 * screen through AppHost, and screens are told apart by their "type" extra. amounts reads the
 * wallet's four figures (total, deposit, balance, frozen), bills opens the bill list and row draws
 * one record through the adapter. confirmSheet and ok press dialog buttons, and resume runs pause
 * then resume so a screen can refresh after a change made elsewhere, as the waits after it expect.
 * AlipayStandIn.paid is set false before each test, so an Alipay payment first fails with "支付失败"
 * and succeeds only after paid(true). The figures follow from the accounts AppHost.reset sets up,
 * e.g. a total of 8000 made of 3000 deposit and 5000 balance.
 */
package obbetix.com.cn.home.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;
import obbetix.AppHost;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.util.HttpUtil;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet jobs: the wallet, top-up, bills, withdraw, 车付宝 (the store's deposit), its payment and
 * unfreezing, against the backend stand-in; the Alipay stand-in answers unpaid unless a test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Before
    public void seed() {
        AppHost.reset();
        // Every test starts with Alipay answering unpaid, so the failure path is seen before a
        // test switches it to paid.
        AlipayStandIn.paid(false);
    }

    // ---- the jobs ----

    @Test
    public void walletShowsTheTotalAndItsPartsAndOpensItsScreens() {
        Activity wallet = wallet(AppHost.logIn());
        // A total of 8000 is the 3000 deposit plus the 5000 balance, with nothing frozen.
        assertEquals(asList("8000.00", "3000.00", "5000.00", "0.00"), amounts(wallet));
        // This status text comes in apart from the figures, hence its own wait.
        AppHost.waitUntil(() -> AppHost.texts(wallet).contains("已开通"));
        // started does not open the screen, so the wallet stays the screen each of the four taps
        // starts from.
        assertEquals(33, started(wallet, R.id.wallet_billlist).getIntExtra("type", 0));
        assertEquals(39, started(wallet, R.id.wallet_pay).getIntExtra("type", 0));
        assertEquals(56, started(wallet, R.id.wallet_withdraw).getIntExtra("type", 0));
        assertEquals(8, started(wallet, R.id.wallet_chefubao).getIntExtra("type", 0));
    }

    @Test
    public void topUpStaysUnpaidUntilAlipayIsPaid() {
        Activity wallet = wallet(AppHost.logIn());
        Activity pay = tap(wallet, R.id.wallet_pay);
        // WeChat: a record and its prepay id, but WeChat isn't installed: nothing is paid
        type(pay, R.id.pay_amount, "50");
        pay.findViewById(R.id.checkbox_wechat).performClick();
        pay.findViewById(R.id.pay_confirm).performClick();
        // The confirm button turns enabled again once the request is done, and the absence of a
        // dialog shows that no error was raised.
        AppHost.waitUntil(() -> pay.findViewById(R.id.pay_confirm).isEnabled());
        assertNull(ShadowDialog.getLatestDialog()); // API 59 gave the prepay id
        // Alipay, as the stand-in answers: unpaid
        type(pay, R.id.pay_amount, "100");
        pay.findViewById(R.id.checkbox_alipay).performClick();
        pay.findViewById(R.id.pay_confirm).performClick();
        // waitToast clears earlier toasts first, so only a toast shown after this point can match.
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
        // paid: the screen closes and the wallet has it
        AlipayStandIn.paid(true);
        // The same 100 is paid again; the unpaid record from the first try stays in the bills.
        pay.findViewById(R.id.pay_confirm).performClick();
        AppHost.waitUntil(pay::isFinishing);
        resume(wallet);
        // The 100 is added to the total and the balance: 8000 becomes 8100 and 5000 becomes 5100,
        // while deposit and frozen stay as they were.
        AppHost.waitUntil(() -> amounts(wallet).equals(asList("8100.00", "3000.00", "5100.00", "0.00")));

        // Five records: the 3 made here, newest first, above the 2 that bills(wallet, 3) shows in
        // the next test before anything is paid.
        ListView bills = bills(wallet, 5);
        assertTrue(row(bills, 0).containsAll(asList("充值-支付宝", "+100.00", "交易成功")));
        assertTrue(row(bills, 1).containsAll(asList("充值-支付宝", "+100.00", "等待付款")));
        assertTrue(row(bills, 2).containsAll(asList("充值-微信", "+50.00", "等待付款")));
    }

    @Test
    public void billsShowRecordsAndAnUnpaidOneIsPaidAgain() {
        Activity wallet = wallet(AppHost.logIn());
        Activity pay = tap(wallet, R.id.wallet_pay);
        type(pay, R.id.pay_amount, "100");
        pay.findViewById(R.id.checkbox_alipay).performClick();
        pay.findViewById(R.id.pay_confirm).performClick();
        waitToast("支付失败");

        // Three records: the failed top-up of 100 on top, then the deposit and the top-up of 8000.
        ListView bills = bills(wallet, 3);
        assertTrue(row(bills, 1).containsAll(asList("保证金-车付宝", "-3000.00", "交易成功")));
        assertTrue(row(bills, 2).containsAll(asList("充值-支付宝", "+8000.00", "交易成功")));
        // The list's context is its screen, which is the one the item clicks start from.
        Activity list = (Activity) bills.getContext();
        // Position 2 is the record checked as row 2 above; the deposit was paid from the wallet,
        // so its detail has no pay button.
        bills.performItemClick(null, 2, 0);
        Activity deposit = AppHost.next(list);
        assertTrue(AppHost.texts(deposit).containsAll(asList("-3000.00", "保证金  (冻结)", "车付宝支付", "交易成功", "R102")));
        assertFalse(deposit.findViewById(R.id.bill_detail_btn_pay).isShown());

        // Position 1 is the unpaid top-up, whose detail offers to pay it again.
        bills.performItemClick(null, 1, 0);
        Activity unpaid = AppHost.next(list);
        assertTrue(AppHost.texts(unpaid).containsAll(asList("充值-支付宝", "+100.00", "充值  (收入)", "支付宝支付", "等待付款")));
        unpaid.findViewById(R.id.bill_detail_btn_pay).performClick();
        waitToast("支付失败");
        AlipayStandIn.paid(true);
        unpaid.findViewById(R.id.bill_detail_btn_pay).performClick();
        AppHost.waitUntil(unpaid::isFinishing);
        resume(list);
        AppHost.waitUntil(() -> row(bills, 0).containsAll(asList("充值-支付宝", "+100.00", "交易成功")));
        resume(wallet);
        // Only the balance is checked: 5000 plus 100 gives 5100.00.
        AppHost.waitUntil(() -> amounts(wallet).get(2).equals("5100.00"));
    }

    @Test
    public void withdrawMovesTheAmountOutOfTheBalance() {
        Activity wallet = wallet(AppHost.logIn());
        Activity withdraw = tap(wallet, R.id.wallet_withdraw);
        // Waits until the hint shows the loaded balance of 5000.00 before filling in the form.
        AppHost.waitUntil(() -> "可提现余额 5000.00".equals(hint(withdraw, R.id.withdraw_amount)));
        type(withdraw, R.id.withdraw_alipay_acc, "zhangwei@example.com");
        type(withdraw, R.id.withdraw_amount, "300");
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        confirmSheet("确认提现？");
        ok("提现申请成功，2个工作日内到账.");
        assertTrue(withdraw.isFinishing());

        resume(wallet);
        // The 300 leaves the balance at 4700 and shows as frozen; the total stays at 8000 because
        // 3000 + 4700 + 300 = 8000.
        AppHost.waitUntil(() -> amounts(wallet).equals(asList("8000.00", "3000.00", "4700.00", "300.00")));
        assertTrue(row(bills(wallet, 3), 0).containsAll(asList("提现-支付宝", "-300.00", "正在审核")));
    }

    @Test
    public void chefubaoShowsTheTicksAndTheDepositAndOpensItsScreens() {
        Activity store = chefubao(AppHost.logIn(), WalletJobsTest::assured);
        assertTrue(store.findViewById(R.id.chefubao_checkbox1).isSelected());
        assertTrue(store.findViewById(R.id.chefubao_checkbox2).isSelected());
        assertTrue(store.findViewById(R.id.chefubao_checkbox3).isSelected());
        AppHost.waitUntil(() -> AppHost.texts(store).contains("保证金余额: 3000.00"));
        // A deposit of 3000 meets the threshold, so the shortfall notice stays hidden.
        assertFalse(store.findViewById(R.id.chefubao_assure_not_enouth).isShown());

        Intent recharge = started(store, R.id.chefubao_chongzhi);
        assertEquals(55, recharge.getIntExtra("type", 0));
        assertEquals("车付宝充值", recharge.getStringExtra("title"));
        // An assured store's recharge carries no preset amount; the unfreeze test shows the
        // opening screen with the missing sum filled in.
        assertFalse(recharge.hasExtra("amount"));
        assertEquals(57, started(store, R.id.chefubao_jiedong).getIntExtra("type", 0));
        store.findViewById(R.id.chefubao_detail).performClick();
        Activity help = AppHost.next(store);
        assertEquals(6, help.getIntent().getIntExtra("type", 0));
        assertEquals("http://docs.example/help/explain.html", help.getIntent().getStringExtra("url"));
        assertTrue(AppHost.texts(help).contains("车付宝"));
    }

    @Test
    public void chefubaoRechargeFromTheBalance() {
        Activity store = chefubao(AppHost.logIn(), WalletJobsTest::assured);
        Activity pay = tap(store, R.id.chefubao_chongzhi);
        // The pay screen waits for the wallet balance of 5000.00, and its amount field starts
        // empty.
        AppHost.waitUntil(() -> AppHost.texts(pay).contains("钱包可用余额: 5000.00 元"));
        assertTrue(AppHost.texts(pay).contains("车付宝充值"));
        assertEquals("", ((TextView) pay.findViewById(R.id.chefubao_pay_amount)).getText().toString());
        type(pay, R.id.chefubao_pay_amount, "1000");
        pay.findViewById(R.id.chefubao_checkbox_balance).performClick();
        pay.findViewById(R.id.chefubao_pay_confirm).performClick();
        confirmSheet("使用余额支付?");
        // idleFor runs what is posted to the main looper within the next 4 s of Robolectric's
        // clock; the success message waits on that.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        ok("充值成功");
        assertTrue(pay.isFinishing());

        resume(store);
        AppHost.waitUntil(() -> AppHost.texts(store).contains("保证金余额: 4000.00"));
        // The 1000 moves from the balance into the deposit: 3000 becomes 4000 and 5000 becomes
        // 4000, with the total still 8000. walletFrom opens the wallet again from the store
        // screen.
        assertEquals(asList("8000.00", "4000.00", "4000.00", "0.00"), amounts(walletFrom(store)));
    }

    @Test
    public void unfreezeReturnsTheDepositToTheBalance() {
        Activity store = chefubao(AppHost.logIn(), WalletJobsTest::assured);
        Activity unfreeze = tap(store, R.id.chefubao_jiedong);
        // The hint shows the 3000.00 that can be unfrozen.
        AppHost.waitUntil(() -> "可解冻金额 3000.00".equals(hint(unfreeze, R.id.unfrezz_amount)));
        type(unfreeze, R.id.unfrezz_amount, "5000");
        unfreeze.findViewById(R.id.unfrezz_submit).performClick();
        // 5000 is more than the 3000 frozen, so an error shows on screen at once.
        assertTrue(AppHost.texts(unfreeze).contains("解冻金额不能大于冻结金额"));
        // A lone "." is no amount, so a different message appears.
        type(unfreeze, R.id.unfrezz_amount, ".");
        unfreeze.findViewById(R.id.unfrezz_submit).performClick();
        assertTrue(AppHost.texts(unfreeze).contains("输入金额错误"));

        type(unfreeze, R.id.unfrezz_amount, "1000");
        unfreeze.findViewById(R.id.unfrezz_submit).performClick();
        confirmSheet("提示:当保证金余额小于 3000 时，车付宝将暂停。");
        ok("解冻成功。");
        assertTrue(unfreeze.isFinishing());

        // below 3000 the store is no longer assured: the notice, and 开通 with what the deposit lacks
        resume(store);
        // 3000 - 1000 leaves 2000, below 3000: the notice appears, the third tick clears and the
        // button reads 开通.
        AppHost.waitUntil(() -> AppHost.texts(store).containsAll(asList("保证金余额: 2000.00", "保证金不足3000元，车付宝将暂停。", "开通")));
        assertFalse(store.findViewById(R.id.chefubao_checkbox3).isSelected());
        Activity open = tap(store, R.id.chefubao_chongzhi);
        // Opening asks 1000.00, the 3000 minus the 2000 held, and the balance is 5000 + 1000 =
        // 6000.
        AppHost.waitUntil(() -> AppHost.texts(open).containsAll(asList("车付宝开通", "1000.00", "钱包可用余额: 6000.00 元")));
    }

    // ---- the rules they rest on ----

    @Test
    public void withdrawAsksAnUnverifiedUserToVerify() {
        // This account is not verified, and the wallet hides its 车付宝 entry.
        Activity wallet = wallet(AppHost.logIn("13800000003", "abc123"));
        assertFalse(wallet.findViewById(R.id.wallet_chefubao).isShown());
        wallet.findViewById(R.id.wallet_withdraw).performClick();
        confirmSheet("尚未实名认证，立即去认证？");
        // The sheet's confirm starts the verification screen, type 2.
        assertEquals(2, shadowOf(wallet).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void topUpChecksTheAmountThenTheMethod() {
        Activity pay = tap(wallet(AppHost.logIn()), R.id.wallet_pay);
        // The checks run in order: an empty amount, then zero, then no payment method; each
        // message shows on the screen, and the button stays enabled.
        pay.findViewById(R.id.pay_confirm).performClick();
        assertTrue(AppHost.texts(pay).contains("请输入正确的金额"));
        type(pay, R.id.pay_amount, "0");
        pay.findViewById(R.id.pay_confirm).performClick();
        assertTrue(AppHost.texts(pay).contains("金额必须大于0"));
        type(pay, R.id.pay_amount, "100");
        pay.findViewById(R.id.pay_confirm).performClick();
        assertTrue(AppHost.texts(pay).contains("请选择支付方式"));
        assertTrue(pay.findViewById(R.id.pay_confirm).isEnabled());
    }

    @Test
    public void withdrawChecksTheAccountTheAmountAndTheBalance() {
        Activity withdraw = tap(wallet(AppHost.logIn()), R.id.wallet_withdraw);
        AppHost.waitUntil(() -> "可提现余额 5000.00".equals(hint(withdraw, R.id.withdraw_amount)));
        // The checks run in order: the account, an empty amount, zero, then 5000.01, one cent
        // above the 5000 balance; none of them opens a dialog.
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        assertTrue(AppHost.texts(withdraw).contains("请输入的正确的支付宝账号"));
        type(withdraw, R.id.withdraw_alipay_acc, "zhangwei@example.com");
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        assertTrue(AppHost.texts(withdraw).contains("请输入的正确的金额"));
        type(withdraw, R.id.withdraw_amount, "0");
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        assertTrue(AppHost.texts(withdraw).contains("请输入的正确的金额"));
        type(withdraw, R.id.withdraw_amount, "5000.01");
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        assertTrue(AppHost.texts(withdraw).contains("提现金额不能大于余额"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chefubaoIsForMainAccountsOfVerifiedStores() {
        Activity main = AppHost.logIn("13800000003", "abc123");
        // This account is not a store's main account: the first tick is clear, and the recharge
        // button only shows a message and starts nothing.
        Activity store = chefubao(main, WalletJobsTest::assured);
        assertFalse(store.findViewById(R.id.chefubao_checkbox1).isSelected());
        store.findViewById(R.id.chefubao_chongzhi).performClick();
        ok("仅限主账户对车付宝店铺进行操作");
        assertNull(shadowOf(store).getNextStartedActivity());

        logOut(main);
        // Done before logging in, so the 车付宝 screen loads the refused state.
        AppHost.SERVER.reviewStore("13800000001", -1); // the store's certification is refused
        // This store is not assured and its button reads 开通, so the screen counts as loaded once
        // the first tick is set.
        store = chefubao(AppHost.logIn("13800000001", "abc123"), WalletJobsTest::verified);
        assertTrue(store.findViewById(R.id.chefubao_checkbox1).isSelected());
        assertFalse(store.findViewById(R.id.chefubao_checkbox2).isSelected());
        store.findViewById(R.id.chefubao_chongzhi).performClick();
        ok("请完成实名认证与商户认证");
        assertEquals(2, shadowOf(store).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void chefubaoOpeningTakesTheBalanceOrAnotherMethod() {
        Activity store = chefubao(AppHost.logIn("13800000001", "abc123"), WalletJobsTest::verified);
        Activity pay = tap(store, R.id.chefubao_chongzhi);
        // Opening needs 3000.00 while the balance holds 800.00.
        AppHost.waitUntil(() -> AppHost.texts(pay).containsAll(asList("车付宝开通", "3000.00", "钱包可用余额: 800.00 元")));
        // a method ticked and unticked again is no method
        pay.findViewById(R.id.chefubao_checkbox_alipay).performClick();
        pay.findViewById(R.id.chefubao_checkbox_alipay).performClick();
        pay.findViewById(R.id.chefubao_pay_confirm).performClick();
        assertTrue(AppHost.texts(pay).contains("请选择支付方式"));
        pay.findViewById(R.id.chefubao_checkbox_balance).performClick();
        pay.findViewById(R.id.chefubao_pay_confirm).performClick();
        // The balance alone, 800, is less than 3000, so another method is asked for.
        assertTrue(AppHost.texts(pay).contains("余额不足，请选择支付方式"));
        // the balance and Alipay for the rest
        pay.findViewById(R.id.chefubao_checkbox_alipay).performClick();
        pay.findViewById(R.id.chefubao_pay_confirm).performClick();
        waitToast("支付失败");
        AlipayStandIn.paid(true);
        pay.findViewById(R.id.chefubao_pay_confirm).performClick();
        AppHost.waitUntil(() -> pay.findViewById(R.id.chefubao_pay_confirm).isEnabled()); // Alipay has answered
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        ok("车付宝开通成功");
        assertTrue(pay.isFinishing());

        resume(store);
        AppHost.waitUntil(() -> AppHost.texts(store).containsAll(asList("保证金余额: 3000.00", "充值"))
                && store.findViewById(R.id.chefubao_checkbox3).isSelected());
        // The deposit reaches 3000 and the balance drops to 0, so the 800 went in and Alipay paid
        // the other 2200.
        assertEquals(asList("3000.00", "3000.00", "0.00", "0.00"), amounts(walletFrom(store)));
    }

    @Test
    public void chefubaoPayWithoutTheBalanceAsksToTryAgain() {
        Activity store = chefubao(AppHost.logIn(), WalletJobsTest::assured);
        // Stopping the app's request queue before the pay screen opens leaves its balance request
        // without an answer.
        HttpUtil.getRequestQueue(store).stop(); // the balance never comes
        Activity pay = tap(store, R.id.chefubao_chongzhi);
        type(pay, R.id.chefubao_pay_amount, "1000");
        pay.findViewById(R.id.chefubao_checkbox_alipay).performClick();
        pay.findViewById(R.id.chefubao_pay_confirm).performClick();
        // The message shows at once, without a wait, because payment is refused before any request
        // when no balance has come in.
        assertTrue(AppHost.texts(pay).contains("余额获取失败，请稍后重试"));
    }

    @Test
    public void chefubaoRechargeFromTheBalanceLandsAfterTheUserLeaves() {
        Activity store = chefubao(AppHost.logIn(), WalletJobsTest::assured);
        store.findViewById(R.id.chefubao_chongzhi).performClick();
        // The pay screen is built from the started intent with a controller the test keeps, so the
        // test can destroy it later.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, shadowOf(store).getNextStartedActivity()).setup();
        Activity pay = screen.get();
        AppHost.waitUntil(() -> AppHost.texts(pay).contains("钱包可用余额: 5000.00 元"));
        type(pay, R.id.chefubao_pay_amount, "1000");
        pay.findViewById(R.id.chefubao_checkbox_balance).performClick();
        View confirm = pay.findViewById(R.id.chefubao_pay_confirm);
        confirm.performClick();
        confirmSheet("使用余额支付?");
        // The screen is destroyed after the confirm but before the 4 s delay has run; the delayed
        // work then runs against the destroyed screen.
        screen.pause().stop().destroy(); // gone before the 4 s have passed
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The confirm view turning enabled shows the server's answer has arrived.
        AppHost.waitUntil(confirm::isEnabled); // the server has answered

        resume(store);
        // The recharge still lands: the deposit reaches 3000 + 1000 = 4000.
        AppHost.waitUntil(() -> AppHost.texts(store).contains("保证金余额: 4000.00"));
    }

    // ---- steps ----

    private static Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return AppHost.next(a);
    }

    /** Taps the view and returns the intent it starts, without opening that screen. */
    private static Intent started(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity takes the intent without opening it; every screen here is a
        // HomeActivity, so the class is asserted and the type extra tells the screens apart.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Activity wallet(Activity main) {
        Activity wallet = tap(main, R.id.item_home_wallet);
        // Each figure reads "--.--" until its value has loaded.
        AppHost.waitUntil(() -> !amounts(wallet).contains("--.--"));
        return wallet;
    }

    /** The wallet opened again, from the screen the user is on. */
    private static Activity walletFrom(Activity from) {
        // Opens the wallet straight away with type 1, the way walletFrom gets to it.
        Activity wallet = AppHost.open(new Intent(from, HomeActivity.class).putExtra("type", 1));
        AppHost.waitUntil(() -> !amounts(wallet).contains("--.--"));
        return wallet;
    }

    /** Total, deposit, balance, frozen. */
    private static List<String> amounts(Activity wallet) {
        List<String> out = new ArrayList<>();
        for (int id : new int[] {R.id.wallet_tv1, R.id.wallet_tv2, R.id.wallet_tv3, R.id.wallet_tv4}) {
            out.add(((TextView) wallet.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The 车付宝 screen from the home screen, once its data is in: the deposit, and what tells the rest came. */
    private static Activity chefubao(Activity main, Predicate<Activity> loaded) {
        Activity store = tap(main, R.id.item_home_chefubao);
        // The texts are joined into one string, so the label also matches inside a longer text
        // such as "保证金余额: 3000.00"; loaded waits for the rest of the data.
        AppHost.waitUntil(() -> AppHost.texts(store).toString().contains("保证金余额") && loaded.test(store));
        return store;
    }

    /** Its button turns from 开通 to 充值: the user's store is assured. */
    private static boolean assured(Activity store) {
        // contentEquals compares the CharSequence directly, with no toString.
        return "充值".contentEquals(((TextView) store.findViewById(R.id.chefubao_chongzhi)).getText());
    }

    /** The user is verified in person: the first tick. */
    private static boolean verified(Activity store) {
        return store.findViewById(R.id.chefubao_checkbox1).isSelected();
    }

    /** The bill list from the wallet, once it has n records. */
    private static ListView bills(Activity wallet, int n) {
        ListView list = (ListView) tap(wallet, R.id.wallet_billlist).findViewById(R.id.billlist_listview);
        // Counts data rows as the adapter's count less its header and footer views.
        AppHost.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
        return list;
    }

    /** The texts of a record's row, as the list draws it. */
    private static List<String> row(ListView list, int i) {
        List<String> out = new ArrayList<>();
        // getView with a null convertView builds a fresh row, so a record can be read even if it
        // is not on screen; the position is shifted past the headers.
        collect(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips views that are not visible, and every view below them; texts that are empty are
        // skipped as well.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String hint(Activity a, int id) {
        CharSequence hint = ((TextView) a.findViewById(id)).getHint();
        // A missing hint gives null, so the equals checks in the waits are simply false and never
        // throw.
        return hint == null ? null : hint.toString();
    }

    private static void waitToast(String text) {
        // Clearing toasts first keeps an earlier 支付失败 from matching.
        ShadowToast.reset();
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Dialog waitDialog(String text) {
        AppHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void confirmSheet(String title) {
        // actionsheet1 is the sheet's first action, which the tests use to confirm.
        waitDialog(title).findViewById(R.id.actionsheet1).performClick();
    }

    /** The message's positive button. */
    private static void ok(String message) {
        ((AlertDialog) waitDialog(message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posts, such as the screen finishing, before the test checks
        // isFinishing.
        shadowOf(getMainLooper()).idle();
    }

    /** The user is back on the screen: it resumes. */
    private static void resume(Activity a) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and then resume call the screen's lifecycle methods directly, so it goes through
        // onResume again without a new screen being started.
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnResume(a);
    }

    private static void logOut(Activity main) {
        Activity settings = tap(main, R.id.item_home_setting);
        settings.findViewById(R.id.setting_group4).performClick();
        // Logs out through the settings screen, confirming the sheet found by the logout hint from
        // resources.
        confirmSheet(settings.getString(R.string.logout_hint));
    }
}
