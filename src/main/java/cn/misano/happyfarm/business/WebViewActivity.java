/*
 * Shows an agreement or information page in a WebView, chosen by the "type" extra, and sets the
 * header title to match. Three types load pages, two of them the same service agreement page, two
 * types only set a title, and the back button finishes the activity.
 */
package cn.misano.happyfarm.business;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.misano.happyfarm.R;

/**
 * 显示web协议
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener{

    private WebView wv_xy_sm;
    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        context = this;
        initView(getIntent().getStringExtra("type"));
    }

    private void initView(String type) {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        wv_xy_sm = findViewById(R.id.wv_xy_sm);

        // type must be non-null, since calling equals on null throws. A value matching no branch
        // leaves the default title and an empty WebView.
        if (type.equals("userxieyi")){
            tv_hard_title.setText("用户服务协议");
            wv_xy_sm.loadUrl("http://www.farm-site.example/shortessay/fuwuxieyi.htm");
        } else if (type.equals("yinsizhengce")){
            tv_hard_title.setText("隐私政策说明");
            wv_xy_sm.loadUrl("http://www.farm-site.example/shortessay/yinsizhengce.htm");
        } else if (type.equals("baoxianfuwu")){
            tv_hard_title.setText("保险服务");
        } else if (type.equals("daikuanfuwu")){
            tv_hard_title.setText("增值服务");
        } else if (type.equals("fuwutiaokuan")){
            tv_hard_title.setText("服务条款");
            wv_xy_sm.loadUrl("http://www.farm-site.example/shortessay/fuwuxieyi.htm");
        }

        //点击事件
        iv_hard_bank.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_hard_bank:
                finish();
                break;
        }
    }
}
