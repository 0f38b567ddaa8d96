/*
 * Covers MainActivity after sign-in: the service-agreement dialog, tab switching, the double-back
 * exit, and the entries on the home, business and personal tabs. The @Before method stores a
 * session so every test starts logged in. The agreement shows until the preference userService is
 * "yes"; acceptedMain sets it first so the other tests skip the dialog. Each entry check clicks a
 * view and reads the next started intent through assertStarts, while visible checks that exactly
 * one app fragment is shown.
 */
package cn.misano.happyfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.bean.ShopListBean;
import cn.misano.happyfarm.business.CategoryActivity;
import cn.misano.happyfarm.business.CropsDetailActivity;
import cn.misano.happyfarm.business.FeedbackActivity;
import cn.misano.happyfarm.business.OrderListActivity;
import cn.misano.happyfarm.business.ShopPageActivity;
import cn.misano.happyfarm.business.SouSuoCropsActivity;
import cn.misano.happyfarm.business.SouSuoShopActivity;
import cn.misano.happyfarm.business.WebViewActivity;
import cn.misano.happyfarm.main.BusinessFragment;
import cn.misano.happyfarm.main.IndexFragment;
import cn.misano.happyfarm.main.PersonalFragment;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends FarmTestCase {

    @Before
    public void loggedIn() throws Exception {
        // Runs before each test so MainActivity finds a stored session.
        signIn();
    }

    private static MainActivity acceptedMain() {
        // Pre-accepting the agreement keeps its dialog from covering the tab tests.
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userService", "yes");
        return launch(MainActivity.class);
    }

    @Test
    public void agreementShowsUntilAcceptedAndItsLinksOpenThePages() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // On a first launch without acceptance the agreement dialog is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_servlet_yinsi).performClick();
        // Each read takes the intent off the queue, so the next link's intent is read fresh below.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("yinsizhengce", page.getStringExtra("type"));
        WebViewActivity web = launch(WebViewActivity.class, page);
        assertEquals("隐私政策说明", ((TextView) web.findViewById(R.id.tv_hard_title)).getText().toString());
        // The page's URL is chosen from the type extra, here the privacy page.
        assertTrue(loadedUrl(web, R.id.wv_xy_sm).endsWith("yinsizhengce.htm"));
        dialog.findViewById(R.id.tv_servlet_xieyi).performClick();
        assertEquals("userxieyi", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

        dialog.findViewById(R.id.btn_service_submit).performClick();
        // Accepting closes the dialog and stores "yes", which is what suppresses it later.
        assertFalse(dialog.isShowing());
        assertEquals("yes", SharedPreferencesUtils.getString(main, "userService", ""));
        // Cleared so that a null afterwards proves the second launch showed no dialog.
        ShadowDialog.reset();
        launch(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitingTheAgreementLeavesWithoutAccepting() {
        MainActivity main = launch(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_service_exit).performClick();
        assertTrue(main.isFinishing());
        // Read with default "no", so the check passes whether the value stayed unset or was stored
        // as "no".
        assertEquals("no", SharedPreferencesUtils.getString(main, "userService", "no"));
    }

    @Test
    public void tabsSwitchFragmentsAndBackTwiceWithinTwoSecondsLeaves() {
        MainActivity main = acceptedMain();
        assertTrue(visible(main) instanceof IndexFragment);
        click(main, R.id.main_rb_button_3);
        assertTrue(visible(main) instanceof BusinessFragment);
        // Tabs 2 and 4 leave the business fragment in place, as the assert after them shows.
        click(main, R.id.main_rb_button_2);
        click(main, R.id.main_rb_button_4);
        assertTrue(visible(main) instanceof BusinessFragment);
        click(main, R.id.main_rb_button_5);
        assertTrue(visible(main) instanceof PersonalFragment);
        click(main, R.id.main_rb_button_1);
        assertTrue(visible(main) instanceof IndexFragment);

        // The first back press only shows a hint toast and starts a two-second window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Advancing 2100 ms moves the clock past that window, so the next press counts as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // A press inside the window that the previous press opened finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMainShowsOneTab() {
        acceptedMain();
        // A separate MainActivity, built with its own controller so it can be recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.main_rb_button_5);
        // After recreation the visible tab is the home tab again, not the personal tab selected
        // before.
        controller.recreate();
        assertTrue(visible(controller.get()) instanceof IndexFragment);
    }

    private static Fragment visible(MainActivity main) {
        // Draining the looper lets pending fragment transactions commit before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Glide adds a fragment of its own; only the tabs count
            if (fragment.getClass().getName().startsWith("cn.misano") && !fragment.isHidden()) {
                // Fails if a second app fragment is visible; returns null when none is.
                assertNull("only one tab is shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void homeTabShowsRecommendedCropsAndNearbyShopsAndItsEntries() throws Exception {
        MainActivity main = acceptedMain();
        RecyclerView tuijian = main.findViewById(R.id.rv_index_tuijian);
        ListView fujin = main.findViewById(R.id.mv_index_fujin);
        // Both lists get their adapters only after their server answers arrive.
        waitFor(() -> tuijian.getAdapter() != null && fujin.getAdapter() != null);
        assertTrue(tuijian.getAdapter().getItemCount() > 0);
        // The nearby list holds at most five shops.
        assertTrue(fujin.getAdapter().getCount() <= 5);

        // The RecyclerView needs a measure and a layout pass before it creates view holders;
        // without them position 0 has no holder to click.
        tuijian.measure(0, 0);
        tuijian.layout(0, 0, 1000, 2000);
        tuijian.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CropsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first recommended crop is handed over as a serializable bean under dataBean.
        assertEquals("草原土鸡蛋", ((CropsListBean.DataBean) detail.getSerializableExtra("dataBean")).getBiaoti());

        // Clicking the first nearby shop opens its page with the shop bean and type index_shop.
        fujin.performItemClick(null, 0, 0);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopPageActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("index_shop", shop.getStringExtra("type"));
        assertTrue(shop.getSerializableExtra("shopBean") instanceof ShopListBean.DataBean);

        assertStarts(main, R.id.tv_index_sousuo, SouSuoCropsActivity.class);
        assertStarts(main, R.id.tv_index_category, CategoryActivity.class);
        // The more-shops entry opens the shop search with type all.
        assertEquals("all", assertStarts(main, R.id.tv_index_more_shop, SouSuoShopActivity.class).getStringExtra("type"));
    }

    @Test
    public void businessTabOpensItsServices() {
        MainActivity main = acceptedMain();
        click(main, R.id.main_rb_button_3);
        // Insurance and loan both open WebViewActivity, told apart only by the type extra.
        assertEquals("baoxianfuwu", assertStarts(main, R.id.tv_busi_baoxian, WebViewActivity.class).getStringExtra("type"));
        assertEquals("daikuanfuwu", assertStarts(main, R.id.tv_busi_daikuan, WebViewActivity.class).getStringExtra("type"));
        Intent busi = assertStarts(main, R.id.tv_busi_nongzi, SouSuoCropsActivity.class);
        assertEquals("busi", busi.getStringExtra("type"));
        SouSuoCropsActivity search = launch(SouSuoCropsActivity.class, busi);
        // With type busi the search screen shows the farm-supplies heading.
        assertEquals("农资服务", ((TextView) search.findViewById(R.id.tv_sousuo_msg)).getText().toString());
    }

    @Test
    public void personalTabShowsTheUserAndOpensOrdersFeedbackAndTerms() {
        MainActivity main = acceptedMain();
        click(main, R.id.main_rb_button_5);
        // Name and phone come from the stored login answer of user 1.
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_personal_name)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.tv_personal_phone)).getText().toString());
        assertStarts(main, R.id.tv_personal_order, OrderListActivity.class);
        // The feedback screen receives the user id 1 under id.
        assertEquals(1, assertStarts(main, R.id.tv_personal_feedback, FeedbackActivity.class).getIntExtra("id", 0));
        Intent terms = assertStarts(main, R.id.tv_personal_tiaokuan, WebViewActivity.class);
        WebViewActivity web = launch(WebViewActivity.class, terms);
        assertEquals("服务条款", ((TextView) web.findViewById(R.id.tv_hard_title)).getText().toString());
    }

    /**
     * Clicks through FarmTestCase.click, checks the started class and returns the intent so its
     * extras can be checked.
     */
    private static Intent assertStarts(MainActivity main, int id, Class<?> target) {
        click(main, id);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }
}
