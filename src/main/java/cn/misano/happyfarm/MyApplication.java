package cn.misano.happyfarm;

import android.app.Application;

/**
 * 注册全局App
 */
public class MyApplication extends Application {

}
