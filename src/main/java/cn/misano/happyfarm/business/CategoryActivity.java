/*
 * Shows a grid of crop categories fetched from the server, with a search box in the header.
 * onCreate finds the views, then requests the category list. When that list comes back, the
 * pipe-separated category string is split into an array that drives the grid adapter. Tapping a
 * category or pressing search first opens a loading dialog and then posts a query. On success code
 * 100, the parsed crop list goes to SouSuoCropsActivity; any other code shows the server's message
 * in a text view and a toast. The dialog is closed when the request finishes or fails.
 */
package cn.misano.happyfarm.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.CategoryBean;
import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.MyGridView;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.conf;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until requestCategory succeeds. The grid gets its adapter only after this is set, so no
     * cell can be tapped before the array exists.
     */
    private String[] category;
    private MyGridView mv_category_view;
    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private LinearLayout ll_hard_sousuo;
    private EditText et_hard_input;
    private Button btn_hard_search;
    private TextView tv_category_msg;
    /**
     * Replaced on every search by loading(). The request callbacks close whichever dialog this
     * field holds when they run.
     */
    private DialogUtil loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Views must be found first, because the category callback writes into mv_category_view.
        initView();
        requestCategory();

        mv_category_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loading();
                // The grid position indexes the array directly, since the adapter makes one cell
                // per array element in order.
                searchLeibie(category[position]);
            }
        });
    }

    private void initView() {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        ll_hard_sousuo = findViewById(R.id.ll_hard_sousuo);
        et_hard_input = findViewById(R.id.et_hard_input);
        btn_hard_search = findViewById(R.id.btn_hard_search);
        mv_category_view = findViewById(R.id.mv_category_view);
        tv_category_msg = findViewById(R.id.tv_category_msg);
        iv_hard_bank.setOnClickListener(this);
        btn_hard_search.setOnClickListener(this);

        // The shared header is used in search mode: its title is hidden and its search bar is
        // shown.
        tv_hard_title.setVisibility(View.GONE);
        ll_hard_sousuo.setVisibility(View.VISIBLE);
    }
    /**
     * 显示搜索中的加载框
     */
    private void loading(){
        // The dialog is opened before the request is sent, so the callbacks always find a dialog
        // in the field to close.
        loading = new DialogUtil(CategoryActivity.this);
        View v = loading.showMiddleDialog(R.layout.layout_loading_dialog);
        TextView tv = v.findViewById(R.id.tv_tijiao_text);
        tv.setText("搜索中...");
    }
    /**
     * 根据种类搜索
     */
    private void searchLeibie(final String category){
        // Sends the chosen category as the "leibie" form field. tag(this) groups the request under
        // this activity so it can be cancelled by that tag.
        OkGo.<String>post(conf.findCropsByLeibie)
                .tag(this)
                .params("leibie", category)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The body is parsed twice: once as a plain JSONObject to read code
                            // and message, then with Gson into the full bean only when the code is
                            // 100.
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            if(code == 100){
                                CropsListBean cropsListBean = new Gson().fromJson(response.body(), CropsListBean.class);
                                Intent intent = new Intent(CategoryActivity.this, SouSuoCropsActivity.class);
                                intent.putExtra("type", "CategoryActivity");
                                intent.putExtra("category", cropsListBean);
                                startActivity(intent);
                            }else{
                                // A failed search shows the server's message both in the page's
                                // message view and in a toast.
                                tv_category_msg.setVisibility(View.VISIBLE);
                                tv_category_msg.setText(message);
                                SuperUtils.showToast(getApplicationContext(), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the dialog closes on both code branches
                        // and also when the body is not valid JSON.
                        loading.closemiddleDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error the dialog is closed and a generic toast is shown;
                        // the message view is left as it was.
                        super.onError(response);
                        loading.closemiddleDialog();
                        SuperUtils.showToast(getApplicationContext(), "网络错误，请稍后重试！");
                    }
                });
    }
    /**
     * Loads the category list without a loading dialog. Only the base onError runs on failure, so
     * the grid simply stays empty.
     */
    private void requestCategory(){
        OkGo.<String>post(conf.findCategory)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            if(code == 100){
                                CategoryBean categoryBean = new Gson().fromJson(response.body(), CategoryBean.class);
                                // Only the first entry of data is read, so the response must carry
                                // at least one.
                                CategoryBean.DataBean categoryinfo = categoryBean.getData().get(0);
                                // The pipe is escaped because split takes a regex, where a bare |
                                // would split between every character. For example,
                                // "Fruit|Vegetable|Grain" gives three cells.
                                category = categoryinfo.getCategory().split("\\|");
                                // The new adapter reads the category field when it is asked for a
                                // count, so it sees the array just assigned.
                                mv_category_view.setAdapter(new CategoryAdapter());
                            }else{
                                SuperUtils.showToast(getApplicationContext(), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * 输入提交
     */
    private void searchInput(String input){
        // Sends the typed text as the "input" form field. The response is handled exactly like a
        // category search.
        OkGo.<String>post(conf.findCropsByBiaoti)
                .tag(this)
                .params("input", input)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            if(code == 100){
                                CropsListBean cropsListBean = new Gson().fromJson(response.body(), CropsListBean.class);
                                Intent intent = new Intent(CategoryActivity.this, SouSuoCropsActivity.class);
                                // Both searches send the same "type" value and the same "category"
                                // key, so the result screen receives them in one shape.
                                intent.putExtra("type", "CategoryActivity");
                                intent.putExtra("category", cropsListBean);
                                startActivity(intent);
                            }else{
                                tv_category_msg.setVisibility(View.VISIBLE);
                                tv_category_msg.setText(message);
                                SuperUtils.showToast(getApplicationContext(), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // As with the category search, the dialog is closed after the code check
                        // whether or not parsing succeeded.
                        loading.closemiddleDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loading.closemiddleDialog();
                        SuperUtils.showToast(getApplicationContext(), "网络错误，请稍后重试！");
                    }
                });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_hard_search:
                // The dialog is shown before the text is read and sent, which matches the close in
                // searchInput's callbacks.
                loading();
                // Surrounding spaces are trimmed; an empty box still sends an empty string.
                String input = et_hard_input.getText().toString().trim();
                searchInput(input);
                break;
            case R.id.iv_hard_bank:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one text cell per element of the outer activity's category array.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Follows the array's length, for example 3 cells for a three-part category string.
            return category.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Inflates a cell and caches its title view only when there is no recycled cell;
            // otherwise the cached holder is reused.
            if (view == null) {//判断ChildView是否为空，
                holder = new ViewHolder();
                view = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.category_list_item, null);
                holder.tv_category_title = view.findViewById(R.id.tv_category_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Each call resets the title, so a recycled cell shows its new category.
            holder.tv_category_title.setText(category[i]);
            return view;
        }

        class ViewHolder {
            private TextView tv_category_title;
        }
    }
}
