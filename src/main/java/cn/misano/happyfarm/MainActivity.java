/*
 * Hosts the main screen: a bottom bar of radio buttons switches among three fragments placed in
 * one container. Each fragment is created and added on first use and only hidden or shown
 * afterwards, so its state survives switching. On recreation the loop in onCreate takes back
 * fragments the FragmentManager restored, so they are not added twice. On first use a terms dialog
 * appears; it cannot be dismissed with Back, and it stays away once accepted. Back is intercepted
 * so the app exits only on a second press within two seconds.
 */
package cn.misano.happyfarm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.misano.happyfarm.business.WebViewActivity;
import cn.misano.happyfarm.main.BusinessFragment;
import cn.misano.happyfarm.main.IndexFragment;
import cn.misano.happyfarm.main.PersonalFragment;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.SuperUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Fragment indexFragment,businessFragment,personalFragment; //声明碎片类
    private RadioButton main_rb_button_1,main_rb_button_2,main_rb_button_3,main_rb_button_4,main_rb_button_5; //底部导航按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView(); //实例化
        // 重建时取回已恢复的碎片，免得再添加一份
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The fields are filled from the restored list before setDefaultFragment runs, so a
            // restored home fragment is re-shown instead of being replaced.
            if (fragment instanceof IndexFragment) indexFragment = fragment;
            if (fragment instanceof BusinessFragment) businessFragment = fragment;
            if (fragment instanceof PersonalFragment) personalFragment = fragment;
        }
        setDefaultFragment(); //设置默认碎片为主页
        initListener(); //初始化事件

        // A missing key yields the default "no", so a fresh install always gets the terms dialog.
        String s = SharedPreferencesUtils.getString(MainActivity.this, "userService", "no");
        if ("no".equals(s)){
            serviceContent("");
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    //实例化
    private void initView(){
        main_rb_button_1 = findViewById(R.id.main_rb_button_1);
        main_rb_button_2 = findViewById(R.id.main_rb_button_2);
        main_rb_button_3 = findViewById(R.id.main_rb_button_3);
        main_rb_button_4 = findViewById(R.id.main_rb_button_4);
        main_rb_button_5 = findViewById(R.id.main_rb_button_5);
    }

    //设置默认碎片
    private void setDefaultFragment(){
        // Home is created only when neither a previous call nor the restore loop provided it; a
        // restored but hidden one is only shown again.
        if (indexFragment == null){
            indexFragment = new IndexFragment();
            addFragment(indexFragment);
            showFragment(indexFragment);
        }
        else if (indexFragment.isHidden()) {
            showFragment(indexFragment);
        }
    }

    //初始化事件
    private void initListener(){
        main_rb_button_1.setOnClickListener(this);
        main_rb_button_2.setOnClickListener(this);
        main_rb_button_3.setOnClickListener(this);
        main_rb_button_4.setOnClickListener(this);
        main_rb_button_5.setOnClickListener(this);
    }

    /**
     * Consumes the first Back press (repeat count 0) sent to the dialog, so Back cannot close the
     * terms dialog.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false; // 默认返回 false
            }
        }
    };

    private void serviceContent(String content) {
        View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.main_servlet_dialog,null);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.common_dialog);
        dialog.setContentView(v);
        // Together with keylistener, this leaves the dialog's own buttons as the only way to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keylistener);
        dialog.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.tv_servlet_xieyi:
                        startActivity(new Intent(MainActivity.this,WebViewActivity.class).putExtra("type","userxieyi"));
                        break;
                    case R.id.tv_servlet_yinsi:
                        startActivity(new Intent(MainActivity.this,WebViewActivity.class).putExtra("type","yinsizhengce"));
                        break;
                    case R.id.btn_service_submit:
                        // Saving "yes" stops onCreate from showing the dialog again on later
                        // launches.
                        SharedPreferencesUtils.putString(MainActivity.this, "userService", "yes");
                        dialog.dismiss();
                        break;
                    case R.id.tv_service_exit:
                        // Declining finishes MainActivity itself, so the user leaves the main
                        // screen without accepting.
                        finish();
                        dialog.dismiss();
                        break;
                }
            }
        };
        Button btnServiceSubmit = v.findViewById(R.id.btn_service_submit);
        TextView tvServiceExit = v.findViewById(R.id.tv_service_exit);
        TextView tvServletXieyi = v.findViewById(R.id.tv_servlet_xieyi);
        TextView tvServletYinsi = v.findViewById(R.id.tv_servlet_yinsi);
        tvServletXieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //文字加下划线
        tvServletYinsi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //文字加下划线
        tvServletXieyi.setOnClickListener(onClickListener);
        tvServletYinsi.setOnClickListener(onClickListener);
        btnServiceSubmit.setOnClickListener(onClickListener);
        tvServiceExit.setOnClickListener(onClickListener);
        //上下左右留空间及弹窗居中
        Window window = dialog.getWindow();
        // With MATCH_PARENT width below, this 100-pixel side padding leaves an equal margin on
        // each side of the centred dialog.
        window.getDecorView().setPadding(100, 0, 100, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    //点击事件 选择碎片
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_rb_button_1: //首页
                // Each tab follows the same pattern: create and add on first tap, otherwise show
                // only if hidden; tapping the visible tab does nothing.
                if (indexFragment == null){
                    indexFragment = new IndexFragment();
                    addFragment(indexFragment);
                    showFragment(indexFragment);
                }
                else if (indexFragment.isHidden()) {
                    showFragment(indexFragment);
                }
                break;
            case R.id.main_rb_button_2:
                break;
            case R.id.main_rb_button_3: //服务
                if (businessFragment == null){
                    businessFragment = new BusinessFragment();
                    addFragment(businessFragment);
                    showFragment(businessFragment);
                }
                else if (businessFragment.isHidden()) {
                    showFragment(businessFragment);
                }
                break;
            case R.id.main_rb_button_4:
                break;
            case R.id.main_rb_button_5: //我的
                if (personalFragment == null){
                    personalFragment = new PersonalFragment();
                    addFragment(personalFragment);
                    showFragment(personalFragment);
                }
                else if (personalFragment.isHidden()) {
                    showFragment(personalFragment);
                }
                break;
        }
    }

    //添加碎片
    public void addFragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every fragment shares the main_fl_countent container; switching between them uses hide
        // and show only, never replace.
        transaction.add(R.id.main_fl_countent,fragment);
        // This commit is queued ahead of the show transaction that follows, so the fragment is
        // added before it is shown.
        transaction.commit();
    }

    //显示碎片
    public void showFragment(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every existing fragment is hidden first, the target included; the show below is applied
        // after the hides, so only the target ends up visible.
        if (indexFragment != null){
            transaction.hide(indexFragment);
        }
        if (businessFragment != null){
            transaction.hide(businessFragment);
        }
        if (personalFragment != null){
            transaction.hide(personalFragment);
        }
        transaction.show(fragment);
        // Allowing state loss lets a switch go through even after the activity's state has been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each MainActivity counts its own presses, so a decrement still queued when one exits cannot
     * leave the next one a press short.
     */
    private int backCount = 0;

    // 重写按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled here; returning false after counting stops the default Back
        // handling on this press, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backCount++;
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出事件
    private void exit() {
        // 当 backCount = 2 的时候，则调用，finish() 退出应用程序
        if (backCount < 2) {
            SuperUtils.showToast(MainActivity.this,"再按一次退出");
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // The superclass Back handling runs first, and finish() then closes this activity
            // either way.
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Created along with the activity on the main thread, so it delivers the delayed message on
     * the same thread that changes backCount in onKeyDown.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each queued message undoes exactly one press, so the count shrinks back 2000 ms
            // after every press that was counted.
            backCount--;
            // 取消退出
        }
    };
}
