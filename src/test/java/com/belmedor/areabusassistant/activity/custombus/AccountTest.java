/*
 * Tests the custom-bus account screens against a stub server whose base address is read from a
 * system property. The flows are: registering with an SMS code, input checks before anything is
 * sent, logging in with stored credentials and push, and resetting or changing the password and
 * editing the profile. call posts a form straight to the server as a second client. Tests use it
 * to create accounts with register, to read back what the screens wrote, and through sms to get
 * the last code issued for a phone. Accounts live as long as the server, so each test takes a
 * fresh number from newPhone.
 */
package com.belmedor.areabusassistant.activity.custombus;

import static com.belmedor.areabusassistant.AppTestSupport.next;
import static com.belmedor.areabusassistant.AppTestSupport.openFromMenu;
import static com.belmedor.areabusassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.belmedor.areabusassistant.AppTestSupport;
import com.belmedor.areabusassistant.activity.MainActivity;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.zhoushan.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * An 18-character card number that passes the registration check; its first 14 digits alone
	 * are refused in another test.
	 */
	private static final String CARD = "110101199003071234";

	private Application app;
	private CollectRms crm;

	@Before
	public void serverAndDevice() {
		AppTestSupport.startServerAt("08:00");
		AppTestSupport.giveDeviceFix(122.98, 41.10);
		app = RuntimeEnvironment.getApplication();
		crm = new CollectRms(app);
	}

	/** A phone number no other test has registered (the server keeps its accounts while it runs). */
	static String newPhone() {
		// nanoTime is turned into microseconds and reduced modulo 10^8, then zero-padded to eight
		// digits. For example, 123456789012345 ns becomes 123456789012 µs, then 56789012, giving
		// 13956789012.
		return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** Calls the stub custom-bus server as a test's own client and returns the answer's text. */
	static String call(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// params alternate name and value. Each value is URL-encoded as UTF-8 and pairs are joined
		// by &, so ("id", "7", "x", "a b") gives id=7&x=a+b.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("areabus.ip_custombus") + path)
				.openConnection();
		// With output enabled, HttpURLConnection sends the request as a POST whose body is the
		// form.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Opening the input stream completes the request; an error status makes it throw, and the
		// exception leaves call.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static JSONObject login(String phone, String password) throws Exception {
		// The login answer is JSON; the tests read state as the text true or false, and userId
		// when it succeeds.
		return new JSONObject(call("/dzgj/interface/login!login.php", "username", phone, "password", password));
	}

	/** Registers the phone on the server and returns the account's id. */
	static String register(String phone, String password, String name, String sex) throws Exception {
		// The register answer is not read; a login afterwards confirms the account and returns its
		// id.
		call("/dzgj/interface/login!register.php", "telphone", phone, "realName", name, "cardNo", CARD,
				"passWord", password, "sex", sex);
		return login(phone, password).getString("userId");
	}

	/** The last code the server sent to the phone, as its owner reads it. */
	private static String sms(String phone) throws Exception {
		return call("/stub/sms", "telphone", phone);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void toastIs(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks a code for the phone on the register or find-password screen and returns it. */
	private static String askCode(Activity activity, String phone) throws Exception {
		type(activity, R.id.user_phone, phone);
		activity.findViewById(R.id.btn_verify).performClick();
		// The button text turns to 100 when its countdown starts. Waiting for it means the code
		// request was accepted before sms asks the server for the code.
		waitUntil(() -> "100".equals(text(activity, R.id.btn_verify)));
		return sms(phone);
	}

	private void fillRegistration(RegistActivity regist, String code, String card, String psw, String again) {
		type(regist, R.id.et_verificationcode, code);
		type(regist, R.id.user_name, "王芳");
		type(regist, R.id.user_cardNo, card);
		type(regist, R.id.user_psw, psw);
		type(regist, R.id.user_psw_verify, again);
	}

	private RegistActivity openRegistration() {
		return Robolectric.buildActivity(RegistActivity.class, new Intent(app, RegistActivity.class)).setup().get();
	}

	@Test
	public void registerAsksACodeForThePhoneAndCreatesTheAccount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_user).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.tv_regist).performClick();
		RegistActivity regist = next(login, RegistActivity.class);

		String phone = newPhone();
		String code = askCode(regist, phone);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		fillRegistration(regist, code, CARD, "pw1234", "pw1234");
		((RadioButton) regist.findViewById(R.id.radio2)).setChecked(true);
		regist.findViewById(R.id.regist_btn).performClick();
		// The screen finishes only after the server answers, so it is polled for rather than
		// checked once.
		waitUntil(regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		String id = login(phone, "pw1234").getString("userId");
		JSONObject stored = new JSONObject(call("/dzgj/interface/login!queryCustomer.php", "id", id));
		assertEquals("王芳", stored.getString("realName"));
		assertEquals(CARD, stored.getString("cardNo"));
		assertEquals(0, stored.getInt("sex"));
	}

	@Test
	public void registrationRefusesBadInputBeforeSendingAndTheCodeLapsesAfter100s() throws Exception {
		RegistActivity regist = openRegistration();
		// A ten-digit number starting with 2 is refused at once with a toast, before any
		// countdown.
		type(regist, R.id.user_phone, "2391234567");
		regist.findViewById(R.id.btn_verify).performClick();
		assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		String code = askCode(regist, phone);
		// Each row holds a code, a card number, a password, its repeat and the expected toast.
		// Each breaks one rule: a wrong code, a 14-digit card or mismatched passwords. The toast
		// is checked right after the click, so these checks happen on the screen.
		String[][] refused = { { code + "1", CARD, "pw1", "pw1", "验证码错误!" },
				{ code, "11010119900307", "pw1", "pw1", "身份证号格式错误!" },
				{ code, CARD, "pw1", "pw2", "密码输入不一致!" } };
		for (String[] r : refused) {
			fillRegistration(regist, r[0], r[1], r[2], r[3]);
			regist.findViewById(R.id.regist_btn).performClick();
			assertEquals(r[4], ShadowToast.getTextOfLatestToast());
		}

		// Moving the clock 100 s ends the countdown, so the button reads 验证 again. The right code
		// is now refused too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertEquals("验证", text(regist, R.id.btn_verify));
		fillRegistration(regist, code, CARD, "pw1", "pw1");
		regist.findViewById(R.id.regist_btn).performClick();
		assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
		assertNull("no request was sent", ShadowDialog.getLatestDialog());
		// The server has no account for the phone, so login answers state false.
		assertEquals("false", login(phone, "pw1").getString("state"));
	}

	@Test
	public void serverRefusesARegisteredPhoneAndFindsNoCodeForAnUnknownOne() throws Exception {
		String phone = newPhone();
		// The phone is registered through the server before the screen asks for a code.
		register(phone, "pw1", "赵磊", "1");
		RegistActivity regist = openRegistration();
		fillRegistration(regist, askCode(regist, phone), CARD, "pw2", "pw2");
		regist.findViewById(R.id.regist_btn).performClick();
		// The server's refusal arrives as a toast; the screen stays open and the new password does
		// not log in.
		toastIs("该手机号已注册");
		assertFalse(regist.isFinishing());
		assertEquals("false", login(phone, "pw2").getString("state"));

		FindPswActivity find = Robolectric.buildActivity(FindPswActivity.class).setup().get();
		type(find, R.id.user_phone, newPhone());
		find.findViewById(R.id.btn_verify).performClick();
		// For an unknown number the find-password screen toasts and its countdown never starts.
		toastIs("该手机号未注册");
		assertEquals("验证", text(find, R.id.btn_verify));
	}

	@Test
	public void loginStoresTheUserResumesPushAndSetsTheAlias() throws Exception {
		String phone = newPhone();
		String id = register(phone, "secret1", "赵磊", "1");
		// Push is stopped first, so push running after the login comes from the login.
		JPushInterface.stopPush(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_user).performClick();
		LoginActivity login = next(main, LoginActivity.class);

		type(login, R.id.et_username, phone);
		type(login, R.id.et_psw, "secret2");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password is toasted and stores no uid.
		toastIs("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertNull(crm.loadData("uid"));

		type(login, R.id.et_psw, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		// A correct login stores uid, username and password, resumes push and sets the push alias
		// to the phone.
		assertEquals(id, crm.loadData("uid"));
		assertEquals(phone, crm.loadData("username"));
		assertEquals("secret1", crm.loadData("password"));
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals(phone, JPushInterface.getAlias(app));
	}

	@Test
	public void forgottenPasswordIsResetWithACodeAndThenLogsIn() throws Exception {
		String phone = newPhone();
		String id = register(phone, "old123", "赵磊", "1");
		// The login screen stays alive under FindPswActivity, so the same screen is used after the
		// reset.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_fpsw).performClick();
		FindPswActivity find = next(login, FindPswActivity.class);

		// The code from askCode goes straight into the find screen's code field.
		type(find, R.id.et_verificationcode, askCode(find, phone));
		type(find, R.id.user_psw, "new456");
		type(find, R.id.user_psw_verify, "new456");
		find.findViewById(R.id.regist_btn).performClick();
		waitUntil(find::isFinishing);
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_username, phone);
		type(login, R.id.et_psw, "new456");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		assertEquals(id, crm.loadData("uid"));
	}

	@Test
	public void changePasswordFromTheMenuAsksForALoginFirst() {
		assertNull(crm.loadData("uid"));
		// No uid is stored, so the change-password entry is expected to start LoginActivity rather
		// than ModifyPassWordActivity.
		openFromMenu("修改密码", LoginActivity.class);
	}

	@Test
	public void changePasswordFromTheMenuNeedsTheRightOldOne() throws Exception {
		String phone = newPhone();
		// The new account's id is saved under uid, the key the screens read for a logged-in user.
		crm.saveData("uid", register(phone, "old123", "赵磊", "1"));
		ModifyPassWordActivity modify = openFromMenu("修改密码", ModifyPassWordActivity.class);

		type(modify, R.id.et_password, "wrong1");
		type(modify, R.id.user_newpassword, "new456");
		type(modify, R.id.user_confirm_password, "new456");
		modify.findViewById(R.id.confirm_btn).performClick();
		toastIs("原密码错误");
		assertFalse(modify.isFinishing());

		type(modify, R.id.et_password, "old123");
		modify.findViewById(R.id.confirm_btn).performClick();
		waitUntil(modify::isFinishing);
		// The change reached the server: the new password logs in and the old one no longer does.
		assertEquals("true", login(phone, "new456").getString("state"));
		assertEquals("false", login(phone, "old123").getString("state"));
	}

	@Test
	public void profileShowsTheAccountAndKeepsEdits() throws Exception {
		String phone = newPhone();
		crm.saveData("uid", register(phone, "pw1", "李娜", "0"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_user).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		// The profile fields fill only after an answer arrives, so the phone text is polled until
		// it is non-empty.
		waitUntil(() -> !text(info, R.id.user_phone).isEmpty());
		assertEquals("李娜", text(info, R.id.user_realname));
		assertEquals(phone, text(info, R.id.user_phone));
		assertEquals(CARD, text(info, R.id.user_cardNo));
		// radio2 checked matches the sex 0 given at registration.
		assertTrue(((RadioButton) info.findViewById(R.id.radio2)).isChecked());

		type(info, R.id.user_realname, "李娜娜");
		type(info, R.id.user_cardNo, "11010119900307123X");
		((RadioButton) info.findViewById(R.id.radio1)).setChecked(true);
		info.findViewById(R.id.regist_btn).performClick();
		waitUntil(info::isFinishing);

		main.findViewById(R.id.btn_user).performClick();
		// A second profile screen shows the edited name, card and sex, so the edits were kept.
		UserInfoActivity again = next(main, UserInfoActivity.class);
		waitUntil(() -> !text(again, R.id.user_phone).isEmpty());
		assertEquals("李娜娜", text(again, R.id.user_realname));
		assertEquals("11010119900307123X", text(again, R.id.user_cardNo));
		assertTrue(((RadioButton) again.findViewById(R.id.radio1)).isChecked());
	}

	@Test
	public void customBusTabStopsPushWithoutALoginAndResumesItWithOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The custom-bus tab stops push when no uid is stored; idling runs its posted work before
		// push state is read.
		main.findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JPushInterface.isPushStopped(app));

		// With a uid stored, a new main screen's custom-bus tab resumes push instead.
		crm.saveData("uid", "1");
		MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
		loggedIn.findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(JPushInterface.isPushStopped(app));
	}
}
