/*
 * Drives LoginActivity and RegisteActivity through the real screens against the test server. Each
 * test types into fields, clicks, and then checks the toast, the message view, the next started
 * activity or the values kept in shared preferences. One test covers a stored session: with
 * userData set, LoginActivity finishes at once and starts MainActivity.
 */
package cn.misano.happyfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.misano.happyfarm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends FarmTestCase {

    @Test
    public void opensAtLoginAndSkipsToMainWithAStoredSession() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Without a session the login form stays up and the activity does not finish.
        assertNotNull(login.findViewById(R.id.btn_login_start));
        assertFalse(login.isFinishing());

        // Storing a session and then launching again exercises the skip-to-main path.
        signIn();
        LoginActivity again = launch(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), waitForStart(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logsInAndStoresUserAndShop() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        logIn(login, "13800000001", "123456");

        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("1", stored("userid"));
        assertTrue(stored("userData").contains("13800000001"));
        // The shop id is stored later than the user, after a further answer, so it is polled
        // rather than read straight away.
        waitFor(() -> "1".equals(stored("shopid")));
        // shopData holds the raw shop answer, checked here for the farm's name.
        assertTrue(stored("shopData").contains("阳光共享农场"));
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // An empty phone is refused before any request is made.
        click(login, R.id.btn_login_start);
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        // A password of only spaces gets the same prompt as an empty one.
        logIn(login, "13800000001", "   ");
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());

        logIn(login, "13800000001", "wrong");
        TextView message = login.findViewById(R.id.tv_login_message);
        // The message view fills in only once the server has answered, so the test waits for any
        // text.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("密码错误，请重新输入", message.getText().toString());
        // A failed login leaves userData unset, so the default "" comes back.
        assertEquals("", stored("userData"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registersANewAccountThatCanThenLogIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_login_reg);
        Intent toRegister = waitForStart(login);
        assertEquals(RegisteActivity.class.getName(), toRegister.getComponent().getClassName());

        // Launched with the captured intent, so any extras the login screen set travel with it.
        RegisteActivity registe = launch(RegisteActivity.class, toRegister);
        type(registe, R.id.et_reg_phone, "13811112222");
        type(registe, R.id.et_reg_password, "farm2026");
        type(registe, R.id.et_reg_name, "王小农");
        click(registe, R.id.btn_reg_submit);
        // A successful registration sends the user back to login and closes the form.
        assertEquals(LoginActivity.class.getName(), waitForStart(registe).getComponent().getClassName());
        assertTrue(registe.isFinishing());

        LoginActivity again = launch(LoginActivity.class);
        logIn(again, "13811112222", "farm2026");
        assertEquals(MainActivity.class.getName(), waitForStart(again).getComponent().getClassName());
        // The new account's name appears in the stored login answer, proving the record reached
        // the server.
        assertTrue(stored("userData").contains("王小农"));
    }

    @Test
    public void registeringATakenPhoneIsRefused() throws Exception {
        RegisteActivity registe = launch(RegisteActivity.class);
        // As on login, an empty phone is caught on the client first.
        click(registe, R.id.btn_reg_submit);
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
        // This phone already exists in the server's data, so the server refuses it.
        type(registe, R.id.et_reg_phone, "13800000002");
        type(registe, R.id.et_reg_password, "anything");
        click(registe, R.id.btn_reg_submit);
        waitFor(() -> "该手机号已经注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(registe.isFinishing());
    }

    private static void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, pwd);
        click(login, R.id.btn_login_start);
    }

    private static String stored(String key) {
        // Missing keys read as "".
        return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }
}
