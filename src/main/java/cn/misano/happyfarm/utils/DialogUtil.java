/*
 * Wraps two Dialogs built with the common_dialog style. One is centered and ignores touches
 * outside it; the other is pinned to the bottom at full width. Each show method creates a fresh
 * Dialog, stores it in its field and returns the inflated layout so the caller can fill in its
 * views. The matching close method dismisses only the dialog stored most recently.
 */
package cn.misano.happyfarm.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.misano.happyfarm.R;

/**
 * 居中的加载框和底部弹出框；返回弹框的布局，关闭可以重复调用
 */
public class DialogUtil {

    private Context context;
    private Dialog middleDialog;
    private Dialog bottomDialog;

    public DialogUtil(Context context) {
        this.context = context;
    }

    public View showMiddleDialog(int layoutId) {
        middleDialog = new Dialog(context, R.style.common_dialog);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        middleDialog.setContentView(view);
        middleDialog.setCanceledOnTouchOutside(false);
        middleDialog.show();
        return view;
    }

    public void closemiddleDialog() {
        close(middleDialog);
    }

    public View showBottomDialog(int layoutId) {
        bottomDialog = new Dialog(context, R.style.common_dialog);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        bottomDialog.setContentView(view);
        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bottomDialog.show();
        return view;
    }

    public void closeBottomDialog() {
        close(bottomDialog);
    }

    /**
     * The null and isShowing checks make closing before any show, or closing twice, do nothing.
     */
    private static void close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
