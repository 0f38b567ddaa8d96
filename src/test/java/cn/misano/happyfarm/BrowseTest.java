/*
 * Drives the browsing screens under Robolectric through the endpoints in conf. It checks the lists
 * and texts that appear and the Intent each click starts. Each test launches an activity, waits
 * for its asynchronous load, then checks counts, texts and started activities. Blocks passed to
 * offline repeat an action and expect the loading dialog to close, and where asserted, the fixed
 * network-error toast to appear. Item clicks are checked before and after signIn, because the crop
 * and shop lists refuse to open details for a signed-out user. The last test holds two replies
 * until the page is destroyed.
 */
package cn.misano.happyfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.bean.ShopDataBean;
import cn.misano.happyfarm.bean.ShopListBean;
import cn.misano.happyfarm.business.CategoryActivity;
import cn.misano.happyfarm.business.CropsDetailActivity;
import cn.misano.happyfarm.business.ShopPageActivity;
import cn.misano.happyfarm.business.SouSuoCropsActivity;
import cn.misano.happyfarm.business.SouSuoShopActivity;
import cn.misano.happyfarm.utils.conf;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.util.concurrent.Semaphore;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends FarmTestCase {

    /**
     * Types the query into the shared header input and presses its search button; the crop and
     * shop screens share these view ids.
     */
    private static void search(android.app.Activity activity, String input) {
        type(activity, R.id.et_hard_input, input);
        click(activity, R.id.btn_hard_search);
    }

    /**
     * Asserts that a result opened the crop search with type "CategoryActivity" and returns the
     * crop list carried in the "category" extra.
     */
    private static CropsListBean result(Intent intent) {
        assertEquals(SouSuoCropsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CategoryActivity", intent.getStringExtra("type"));
        return (CropsListBean) intent.getSerializableExtra("category");
    }

    @Test
    public void categoriesSearchByCategoryAndByTitle() throws Exception {
        CategoryActivity category = launch(CategoryActivity.class);
        AdapterView<?> grid = category.findViewById(R.id.mv_category_view);
        // Six categories are expected, and index 1 is fruit.
        assertEquals(6, loaded(grid).getCount());
        View fruit = loaded(grid).getView(1, null, grid);
        assertEquals("水果", ((TextView) fruit.findViewById(R.id.tv_category_title)).getText().toString());

        grid.performItemClick(fruit, 1, 0);
        Intent byLeibie = waitForStart(category);
        // Fruit has 2 crops. Relaunching with that same Intent must show those 2 and hide
        // ll_sou_jilu.
        assertEquals(2, result(byLeibie).getData().size());
        SouSuoCropsActivity shown = launch(SouSuoCropsActivity.class, byLeibie);
        assertEquals(2, ((AdapterView<?>) shown.findViewById(R.id.gv_sousuo_list)).getAdapter().getCount());
        assertEquals(View.GONE, shown.findViewById(R.id.ll_sou_jilu).getVisibility());

        search(category, "大米");
        assertEquals("五常大米", result(waitForStart(category)).getData().get(0).getBiaoti());

        // A title with no match shows a message naming the term and starts no activity.
        search(category, "榴莲");
        waitFor(() -> category.findViewById(R.id.tv_category_msg).getVisibility() == View.VISIBLE);
        assertEquals("没有找到“榴莲”相关的农作物", text(category, R.id.tv_category_msg));
        assertNull(shadowOf(category).getNextStartedActivity());

        // Offline, clicking fruit must still close the loading dialog and show the network error
        // toast.
        offline(() -> {
            grid.performItemClick(fruit, 1, 0);
            waitForDialogClosed();
            assertEquals("网络错误，请稍后重试！", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void cropSearchBySuggestionAndTextOpensDetailOnlyWhenLoggedIn() throws Exception {
        SouSuoCropsActivity search = launch(SouSuoCropsActivity.class);
        AdapterView<?> grid = search.findViewById(R.id.gv_sousuo_list);
        // Whitespace-only input counts as empty, so no dialog opens and the grid gets no adapter.
        search(search, "  ");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(grid.getAdapter());

        // tv_sousuo_fx_b runs a search whose result is a single apple crop.
        click(search, R.id.tv_sousuo_fx_b);
        assertEquals(1, loaded(grid).getCount());
        assertEquals("红富士苹果", text(loaded(grid).getView(0, null, grid), R.id.tv_crops_item_biaoti));
        search(search, "西红柿");
        waitFor(() -> text(search, R.id.tv_sousuo_msg).contains("西红柿"));

        // performItemClick with a null view still reaches the item listener; while signed out it
        // only shows a toast.
        grid.performItemClick(null, 0, 0);
        assertEquals("您还没有登录，请登录后查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // After signIn, the same click opens the detail screen with the crop under "dataBean".
        signIn();
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CropsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("有机西红柿", ((CropsListBean.DataBean) detail.getSerializableExtra("dataBean")).getBiaoti());

        // tv_sou_mu hands its shop category to the shop search as the type extra.
        click(search, R.id.tv_sou_mu);
        Intent shops = shadowOf(search).getNextStartedActivity();
        assertEquals(SouSuoShopActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("共享牧场", shops.getStringExtra("type"));

        offline(() -> {
            search(search, "西红柿");
            waitForDialogClosed();
            assertEquals("网络错误，请稍后重试！", ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * Launches the shop search with a type that is either "all" or a shop category name.
     */
    private static SouSuoShopActivity shopSearch(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SouSuoShopActivity.class);
        return launch(SouSuoShopActivity.class, intent.putExtra("type", type));
    }

    @Test
    public void shopSearchListsAllByCategoryAndByText() throws Exception {
        SouSuoShopActivity all = shopSearch("all");
        AdapterView<?> list = all.findViewById(R.id.lv_shop_list);
        // The unfiltered list holds 4 shops, and a signed-out click shows a toast instead of
        // opening a page.
        assertEquals(4, loaded(list).getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("您还没有登录，请登录后查看", ShadowToast.getTextOfLatestToast());

        search(all, "牧场");
        // Text search narrows the list to 1 shop; a miss is reported by toast, whereas the crop
        // screens use a message view.
        waitFor(() -> list.getAdapter().getCount() == 1);
        search(all, "榴莲");
        waitFor(() -> "没有找到“榴莲”相关的商家".equals(ShadowToast.getTextOfLatestToast()));

        SouSuoShopActivity farms = shopSearch("共享农场");
        AdapterView<?> farmList = farms.findViewById(R.id.lv_shop_list);
        assertEquals(1, loaded(farmList).getCount());
        signIn();
        farmList.performItemClick(null, 0, 0);
        Intent page = shadowOf(farms).getNextStartedActivity();
        assertEquals(ShopPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("阳光共享农场", ((ShopListBean.DataBean) page.getSerializableExtra("shopBean")).getMingcheng());

        // A category with no shops fills tv_shop_msg and sets no adapter.
        SouSuoShopActivity none = shopSearch("果园");
        waitFor(() -> "暂时没有该类型的商家".equals(text(none, R.id.tv_shop_msg)));
        assertNull(((AdapterView<?>) none.findViewById(R.id.lv_shop_list)).getAdapter());

        // Each offline action must end with the dialog closed: two fresh launches, and a text
        // search on an already open screen.
        offline(() -> {
            shopSearch("all");
            waitForDialogClosed();
            shopSearch("共享农场");
            waitForDialogClosed();
            search(farms, "牧场");
            waitForDialogClosed();
        });
    }

    @Test
    public void shopPageFromAShopShowsItsHeaderImagesAndCropsAndRefreshes() throws Exception {
        signIn();
        // Fetching shop 2 through findShopByID gives a full bean to pass as shopBean, as on the
        // index_shop path.
        ShopListBean.DataBean ranch = new Gson().fromJson(post(conf.findShopByID, "shopid", "2"), ShopDataBean.class).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPageActivity.class);
        ShopPageActivity page = launch(ShopPageActivity.class, intent.putExtra("type", "index_shop").putExtra("shopBean", ranch));
        assertEquals("青青牧场", text(page, R.id.tv_hard_title));
        // The phone is shown masked, with its middle digits replaced by asterisks.
        assertEquals("139****0003", text(page, R.id.tv_shop_home_phone));
        // Shop 2 shows 2 detail images in mv_shop_detail_url and 2 crops.
        assertEquals(2, ((AdapterView<?>) page.findViewById(R.id.mv_shop_detail_url)).getAdapter().getCount());
        AdapterView<?> crops = page.findViewById(R.id.gv_shop_home_crops);
        ListAdapter first = loaded(crops);
        assertEquals(2, first.getCount());

        SwipeRefreshLayout refresh = page.findViewById(R.id.srl_shop_page_refresh);
        pullToRefresh(refresh);
        // A refresh must install a new adapter instance, which shows the crops were loaded again.
        assertNotSame(first, crops.getAdapter());

        // Signed in at the start, so a crop click opens the detail screen.
        crops.performItemClick(null, 0, 0);
        assertEquals(CropsDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopPageFromACropLoadsTheShopFromTheServer() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPageActivity.class);
        // With type "crops" only shopid is given, so the title, phone, web detail page and 3 crops
        // all come from requests; waitFor allows the title to arrive late.
        ShopPageActivity page = launch(ShopPageActivity.class, intent.putExtra("type", "crops").putExtra("shopid", 1));
        waitFor(() -> "阳光共享农场".equals(text(page, R.id.tv_hard_title)));
        assertEquals("138****0001", text(page, R.id.tv_shop_home_phone));
        assertEquals("http://www.farm-site.example/shop/1.htm", loadedUrl(page, R.id.wv_shop_home_detail));
        assertEquals(3, loaded((AdapterView<?>) page.findViewById(R.id.gv_shop_home_crops)).getCount());

        // Reusing the Intent with shopid 2 checks the image list of a shop loaded by id.
        intent.putExtra("shopid", 2);
        ShopPageActivity ranch = launch(ShopPageActivity.class, intent);
        assertEquals(2, loaded((AdapterView<?>) ranch.findViewById(R.id.mv_shop_detail_url)).getCount());

        // Left before the shop's two answers arrive: they must not reach the destroyed page.
        Semaphore answers = new Semaphore(0);
        // The semaphore starts with zero permits, so the interceptor holds each request until
        // release(2) after destroy, one permit for each of the two requests.
        network(chain -> {
            answers.acquireUninterruptibly();
            return chain.proceed(chain.request());
        }, () -> {
            // The activity goes through its whole lifecycle to destroy while both requests are
            // still held.
            Robolectric.buildActivity(ShopPageActivity.class, intent).setup().pause().stop().destroy();
            answers.release(2);
            Dispatcher calls = OkGo.getOkHttpClient().dispatcher();
            // Polls the OkHttp dispatcher every 20 ms until both calls have finished running.
            while (calls.runningCallsCount() > 0) {
                Thread.sleep(20);
            }
            // Idling the main looper runs any posted callbacks; the test fails only if they throw
            // against the destroyed page.
            shadowOf(Looper.getMainLooper()).idle();
        });
    }
}
