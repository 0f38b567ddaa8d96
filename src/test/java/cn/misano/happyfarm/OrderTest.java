/*
 * Tests the buying path end to end: crop detail, the quantity dialog, payment, the order list and
 * user feedback, all against the test server. Crop beans are fetched by title through crop and
 * passed in as the dataBean extra, the way the list screens hand them over. Orders are placed
 * either through the payment screen or directly by post through the order helper, then read back
 * by rendering each adapter row through rows. The order test also runs refresh and cancel under
 * offline to check that the UI recovers when requests fail.
 */
package cn.misano.happyfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.business.CropsDetailActivity;
import cn.misano.happyfarm.business.FeedbackActivity;
import cn.misano.happyfarm.business.OrderListActivity;
import cn.misano.happyfarm.business.ShopPageActivity;
import cn.misano.happyfarm.business.ZhiFuOrderActivity;
import cn.misano.happyfarm.utils.conf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends FarmTestCase {

    private static CropsDetailActivity detail(CropsListBean.DataBean crop) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropsDetailActivity.class);
        // The crop travels as the serializable dataBean extra, as from the home list.
        return launch(CropsDetailActivity.class, intent.putExtra("dataBean", crop));
    }

    @Test
    public void cropDetailRefusesWithoutLogin() throws Exception {
        // Without signIn the detail screen shows a toast and closes at once.
        CropsDetailActivity detail = detail(crop("有机西红柿"));
        assertEquals("您还没有登录，请登录后查看！", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cropDetailCountsTheOrderAndSubmitsIt() throws Exception {
        signIn();
        CropsDetailActivity detail = detail(crop("有机西红柿"));
        assertEquals("有机西红柿", text(detail, R.id.tv_hard_title));
        // The unit label starts with a space.
        assertEquals(" 元/斤", text(detail, R.id.tv_crops_detail_danwei));
        assertEquals("立即购买", text(detail, R.id.btn_crops_detail_renyang));
        assertEquals("http://www.farm-site.example/crops/1.htm", loadedUrl(detail, R.id.wv_crops_detail_view));

        // Opens the quantity dialog; its views live in the dialog's window, not the activity's.
        click(detail, R.id.btn_crops_detail_renyang);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        // Decreasing at 1 leaves the count at 1 and shows a toast.
        click(form, R.id.btn_crops_detail_jian);
        assertEquals("最低认养数量为1", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(form, R.id.tv_crops_detail_sum));
        click(form, R.id.btn_crops_detail_jia);
        click(form, R.id.btn_crops_detail_jia);
        // Two increases take the count from 1 to 3, and 16.5 / 3 gives a unit price of 5.5.
        assertEquals("16.5", text(form, R.id.tv_crops_detail_money_gj));
        click(form, R.id.btn_crops_detail_jian);
        assertEquals("2", text(form, R.id.tv_crops_detail_sum));
        // One decrease gives 2 × 5.5 = 11.0.
        assertEquals("11.0", text(form, R.id.tv_crops_detail_money_gj));

        click(form, R.id.btn_crops_detail_tijiao);
        // Submitting closes the dialog and passes count and total to the payment screen.
        assertFalse(dialog.isShowing());
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZhiFuOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("sum", 0));
        assertEquals(11.0, pay.getDoubleExtra("money", 0), 0);
        // Reopening the dialog starts again at 1, so an immediate submit carries 1 and 5.5.
        click(detail, R.id.btn_crops_detail_renyang);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_crops_detail_tijiao);
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("sum", 0));
        assertEquals(5.5, again.getDoubleExtra("money", 0), 0);

        click(detail, R.id.btn_crops_detail_shop);
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopPageActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("crops", shop.getStringExtra("type"));
        // The shop button passes type crops and the crop's shop id.
        assertEquals(1, shop.getIntExtra("shopid", 0));

        CropsDetailActivity adoption = detail(crop("奶油草莓认养"));
        // This adoption crop has two entries in its list.
        assertEquals(2, ((AdapterView<?>) adoption.findViewById(R.id.mv_crops_detail_url)).getAdapter().getCount());
    }

    private static ZhiFuOrderActivity pay(String title, int sum, double money) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiFuOrderActivity.class);
        // Count and total are given directly, as the detail dialog would pass them.
        intent.putExtra("dataBean", crop(title)).putExtra("sum", sum).putExtra("money", money);
        return launch(ZhiFuOrderActivity.class, intent);
    }

    /** The order list's rows, each as "cropsname sum money state". */
    private static String rows(ListAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are rendered fresh with a null parent, so each call reflects the adapter's
            // current data.
            View row = adapter.getView(i, null, null);
            rows.append(text(row, R.id.tv_order_item_cropsmingcheng)).append(' ')
                    .append(text(row, R.id.tv_order_item_goumaisum)).append(' ')
                    .append(text(row, R.id.tv_order_item_zhifumoney)).append(' ')
                    .append(text(row, R.id.tv_order_item_zhuangtai)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void payingOnDeliveryPlacesTheOrderAndListsIt() throws Exception {
        signIn();
        ZhiFuOrderActivity pay = pay("五常大米", 2, 13.0);
        assertEquals("联系人：张三", text(pay, R.id.tv_zhifu_uname));
        assertEquals("13.0", text(pay, R.id.tv_zhifu_crops_shiji_money));
        // Balance payment is refused for this 13.0 order, and no order is placed.
        click(pay, R.id.rb_zhifu_yuezhifu);
        click(pay, R.id.btn_zhifu_order);
        assertEquals("余额不足！", ShadowToast.getTextOfLatestToast());

        // Cash on delivery places the order and moves on to the order list.
        click(pay, R.id.rb_zhifu_hdfk);
        click(pay, R.id.btn_zhifu_order);
        Intent orders = waitForStart(pay);
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertTrue(pay.isFinishing());

        OrderListActivity list = launch(OrderListActivity.class, orders);
        String rows = rows(loaded((AdapterView<?>) list.findViewById(R.id.lv_order_list)));
        // A new order is listed with the count shown as "× 2" and the pending-confirmation state.
        assertTrue(rows, rows.contains("五常大米 × 2 13.0 待商家确认"));
    }

    @Test
    public void pointsGiftsArePaidWithPointsOnly() throws Exception {
        signIn();
        ZhiFuOrderActivity pay = pay("农场帆布袋", 1, 500.0);
        // For a points gift cash on delivery is hidden and only points payment is offered.
        assertEquals(View.GONE, pay.findViewById(R.id.rb_zhifu_hdfk).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rb_zhifu_jifenzhifu).getVisibility());
        click(pay, R.id.rb_zhifu_jifenzhifu);
        click(pay, R.id.btn_zhifu_order);
        // Points payment fails here and the screen stays open.
        assertEquals("积分不足，继续加油哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    private static void order(String cropsname, String cropsid, String zhuangtai) throws Exception {
        // Posts straight to the order endpoint with a fixed count of 3 and total of 5.4, so only
        // name, id and state vary.
        post(conf.zhifuOrder, "userid", "1", "cropsid", cropsid, "cropsname", cropsname, "zhifusum", "3",
                "zhifumoney", "5.4", "fangshi", "销售", "zhuangtai", zhuangtai);
    }

    @Test
    public void pendingOrdersCanBeCancelledAndTheListRefreshes() throws Exception {
        signIn();
        order("草原土鸡蛋", "3", "待商家确认");
        order("小羊认养", "4", "商家已确认");
        OrderListActivity orders = launch(OrderListActivity.class);
        ListView list = orders.findViewById(R.id.lv_order_list);
        ListAdapter adapter = loaded(list);
        // The order posted second sits at position 0; once the shop has confirmed it, it has no
        // cancel controls, only a details action.
        View shipped = adapter.getView(0, null, list);
        assertEquals(View.GONE, shipped.findViewById(R.id.ll_order_item_caozuo).getVisibility());
        assertEquals(View.VISIBLE, shipped.findViewById(R.id.ll_order_item_caozuoxiangqing).getVisibility());

        View pending = adapter.getView(1, null, list);
        assertEquals("草原土鸡蛋", text(pending, R.id.tv_order_item_cropsmingcheng));
        // Cancelling the pending order removes it once the server confirms; the adapter is re-read
        // afterwards because the list reloads.
        click(pending, R.id.btn_order_item_quxiaoorder);
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rows(list.getAdapter()).contains("草原土鸡蛋"));
        assertTrue(rows(list.getAdapter()).contains("小羊认养"));

        // Posted behind the screen's back, so it appears only after a refresh.
        order("草原土鸡蛋", "3", "待商家确认");
        SwipeRefreshLayout refresh = orders.findViewById(R.id.sfl_order_refresh);
        pullToRefresh(refresh);
        assertTrue(rows(list.getAdapter()).contains("草原土鸡蛋 × 3 5.4 待商家确认"));

        // With every request failing, refresh must still end and the cancel dialog must still
        // close, or the waits inside time out.
        offline(() -> {
            pullToRefresh(refresh);
            click(list.getAdapter().getView(0, null, list), R.id.btn_order_item_quxiaoorder);
            waitForDialogClosed();
        });
    }

    @Test
    public void feedbackIsAddedWithItsTimeAndStateThenDeletedByLongPress() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        FeedbackActivity feedback = launch(FeedbackActivity.class, intent.putExtra("id", 1));
        // A new user has no feedback, so the screen starts with a toast and an empty list.
        waitFor(() -> "您还没有反馈".equals(ShadowToast.getTextOfLatestToast()));
        View form = feedback.findViewById(R.id.ll_feed_model);
        // The edit button reveals the hidden feedback form.
        click(feedback, R.id.tv_hard_bianji);
        assertEquals(View.VISIBLE, form.getVisibility());

        // Title is checked before content, so each missing field gets its own toast in that order.
        click(feedback, R.id.btn_feed_submit);
        assertEquals("请输入要反馈的信息标题！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feed_title, "希望增加蔬菜品种");
        click(feedback, R.id.btn_feed_submit);
        assertEquals("请输入要反馈的信息描述！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feed_content, "想买更多叶菜");
        click(feedback, R.id.btn_feed_submit);

        ListView list = feedback.findViewById(R.id.lv_feed_list);
        View row = loaded(list).getView(0, null, list);
        // A successful submit hides the form again and reloads the list.
        assertEquals(View.GONE, form.getVisibility());
        assertEquals("希望增加蔬菜品种", text(row, R.id.tv_feedbank_title));
        assertEquals("待处理", text(row, R.id.tv_feedbank_zhuangtai));
        // The time is shown as four-digit year, month, day, then hours and minutes.
        assertTrue(text(row, R.id.tv_feedbank_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // The server stores the signed-in user's phone in the feedback's email field.
        assertTrue(post(conf.findFeedbank, "userid", "1").contains("\"email\":\"13800000001\""));

        // The long-press listener is called directly, which deletes the row on the server and
        // reloads the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
    }
}
