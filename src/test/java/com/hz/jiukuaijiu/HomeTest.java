/*
 * Checks the home screen under Robolectric with the data Screens serves. It covers the today and
 * tomorrow galleries and their cells, list mode and its saved choice, the turn between the two
 * days, the menu dialogs, the back key, and what launch records about the app and device. Most
 * tests start from launch(), which waits for today's gallery adapter; the offline test uses home()
 * so that nothing waits for data.
 */
package com.hz.jiukuaijiu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.hz.anmi.Rotate3D;
import com.hz.bean.ImageList;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.mobclick.android.MobclickAgent;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends Screens {
	@Test
	public void launchFillsBothGalleriesAndDropsTheOpeningImage() throws Exception {
		HomeActivity home = launch();
		View kaichang = home.findViewById(R.id.kaichang);
		// The opening image is hidden only once data has come, so waiting on it first means both
		// adapters are filled below.
		assertTrue(waitFor(() -> kaichang.getVisibility() == View.GONE));
		Gallery today = home.findViewById(R.id.miaosha_gallery);
		// The shipped data has five deals for today and four for tomorrow.
		assertEquals(5, today.getAdapter().getCount());
		assertEquals(4, ((Gallery) home.findViewById(R.id.tom_miaosha_gallery)).getAdapter().getCount());
		View cell = today.getSelectedView();
		assertEquals("纯棉短袖T恤 夏季新款", text(cell, R.id.miaosha_name));
		assertEquals("¥9.90", text(cell, R.id.now_price));
		assertEquals("¥39.00", text(cell, R.id.old_price));
		// 2.5 is 9.90 / 39.00 ≈ 0.254 times ten, to one decimal.
		assertEquals("2.5折", text(cell, R.id.zhekou));
		// The selected first cell shows its 1-based position, 1 of 5.
		assertEquals("1", text(cell, R.id.cur_index));
		assertEquals("5", text(cell, R.id.total));
		assertTrue(waitFor(() -> UrlImageViewHelper.getCachedBitmap("http://img.deals.example/bao/20001.jpg") != null));
	}

	@Test
	public void offlineHidesTheGalleryAndKeepsTheOpeningImage() throws Exception {
		offline();
		// home() rather than launch(), because launch() would wait up to about 5 s for a gallery
		// adapter; a fixed idle(1000) then gives startup time to settle.
		HomeActivity home = home();
		idle(1000);
		assertEquals(View.GONE, home.findViewById(R.id.miaosha_gallery).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.kaichang).getVisibility());
	}

	@Test
	public void anEmptyAnswerKeepsTheOpeningImage() throws Exception {
		// With empty categories and deals the gallery gets an adapter with no items, and the
		// opening image is never hidden.
		serveJson("{\"categories\":{},\"deals\":[]}");
		HomeActivity home = launch();
		idle(1000);
		assertEquals(0, HomeActivity.mGallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.kaichang).getVisibility());
	}

	@Test
	public void pricesTakeTwoDecimalsAndTheOpeningImageWaitsForTomorrow() throws Exception {
		// A single deal marked today, so tomorrow has none.
		serveJson("{\"deals\":[{\"num_iid\":\"1\",\"title\":\"t\",\"pic_url\":\"http://img.deals.example/1.jpg\","
				+ "\"origin_price\":\"33\",\"now_price\":\"9.9\",\"day\":\"today\",\"cid\":\"1\",\"city\":\"\","
				+ "\"soldQuantity\":\"0\",\"currentQuantity\":\"1\",\"link\":\"\"}]}");
		HomeActivity home = launch();
		assertTrue(waitFor(() -> HomeActivity.mGallery.getSelectedView() != null));
		View cell = HomeActivity.mGallery.getSelectedView();
		// Prices take two decimals: 9.9 shows as ¥9.90 and 33 as ¥33.00, and 3.0 is 9.9 / 33 = 0.3
		// times ten.
		assertEquals("¥9.90", text(cell, R.id.now_price));
		assertEquals("¥33.00", text(cell, R.id.old_price));
		assertEquals("3.0折", text(cell, R.id.zhekou));
		idle(1000);
		// With no tomorrow deal, the opening image stays up even after today's cell is shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.kaichang).getVisibility());
	}

	@Test
	public void purchaseOpensTodaysDealButOnlyTeasesTomorrows() throws Exception {
		HomeActivity home = launch();
		waitFor(() -> HomeActivity.mGallery.getSelectedView() != null);
		HomeActivity.mGallery.getSelectedView().findViewById(R.id.purchase_btn).performClick();
		Intent deal = shadowOf(home).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals(HomeActivity.tao_url + "20001" + HomeActivity.yijia_url, deal.getStringExtra("url"));
		// login is passed as the string "false", not as a boolean extra.
		assertEquals("false", deal.getStringExtra("login"));

		home.findViewById(R.id.home_tom).performClick();
		Gallery tomorrow = home.findViewById(R.id.tom_miaosha_gallery);
		assertTrue(waitFor(() -> tomorrow.getSelectedView() != null));
		tomorrow.getSelectedView().findViewById(R.id.purchase_btn).performClick();
		// Tomorrow's purchase button only shows a toast and starts nothing.
		assertEquals(home.getString(R.string.qidai), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void listModeSwitchesBothWaysAndIsRestoredOnTheNextLaunch() throws Exception {
		HomeActivity home = launch();
		// The mode is saved under the key state in the user preferences.
		SharedPreferences user = home.getSharedPreferences("user", Context.MODE_PRIVATE);
		ListView list = home.findViewById(R.id.tom_list_listview);
		home.findViewById(R.id.home_btnlist).performClick();
		assertEquals(View.GONE, HomeActivity.mGallery.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("列表", user.getString("state", ""));
		assertTrue(waitFor(() -> list.getChildCount() > 0));
		View row = list.getChildAt(0);
		assertEquals("纯棉短袖T恤 夏季新款", text(row, R.id.list_name));
		assertEquals("¥9.90", text(row, R.id.list_now_price));
		assertEquals("¥39.00", text(row, R.id.list_old_price));
		assertEquals("2.5折|包邮", text(row, R.id.list_zhekou));
		assertEquals("去抢购", text(row, R.id.btn_onsale));

		// A second launch in the same test reads the saved mode and opens straight in list mode;
		// switching back stores the other value.
		HomeActivity again = launch();
		assertEquals(View.VISIBLE, again.findViewById(R.id.tom_list_listview).getVisibility());
		assertEquals(View.GONE, HomeActivity.mGallery.getVisibility());
		again.findViewById(R.id.home_btnlist).performClick();
		assertEquals(View.VISIBLE, HomeActivity.mGallery.getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.tom_list_listview).getVisibility());
		assertEquals("大图", user.getString("state", ""));
	}

	@Test
	public void aListRowOpensItsDealAndFetchesTomorrowsList() throws Exception {
		HomeActivity home = launch();
		home.findViewById(R.id.home_btnlist).performClick();
		ListView list = home.findViewById(R.id.tom_list_listview);
		assertTrue(waitFor(() -> list.getChildCount() > 1));
		// Held before the row click, so the tomorrow list request that the click triggers stays
		// pending while the gallery is checked.
		CountDownLatch answers = hold();
		// Row 1 is the second deal, item 20002.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent deal = shadowOf(home).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals(HomeActivity.tao_url + "20002" + HomeActivity.yijia_url, deal.getStringExtra("url"));
		assertEquals("false", deal.getStringExtra("login"));
		// tomorrow's gallery keeps its deals while the list is on its way
		assertTrue(waitFor(() -> asked.get() == 1));
		home.findViewById(R.id.home_tom).performClick();
		idle(700);
		Gallery tomorrow = home.findViewById(R.id.tom_miaosha_gallery);
		// Tomorrow's gallery still shows its four deals and a selected cell while that request
		// waits.
		assertEquals(4, tomorrow.getAdapter().getCount());
		assertNotNull(tomorrow.getSelectedView());
		answers.countDown();
		// tomorrow_api.php answers with start_discount, which lands in state
		assertTrue(waitFor(() -> home.findViewById(R.id.loading_bar).getVisibility() == View.GONE));
		assertEquals("3.6", ImageList.Array_tom_miaosha.get(0).getState());
	}

	@Test
	public void todayAndTomorrowTurnIntoEachOther() throws Exception {
		HomeActivity home = launch();
		View today = home.findViewById(R.id.today_spc), tomorrow = home.findViewById(R.id.tom_spc);
		home.findViewById(R.id.home_tom).performClick();
		// The turn starts at once on the outgoing view; 700 ms of idle lets it finish and swap the
		// two visibilities.
		assertTrue(today.getAnimation() instanceof Rotate3D);
		idle(700);
		assertEquals(View.VISIBLE, tomorrow.getVisibility());
		assertEquals(View.GONE, today.getVisibility());

		home.findViewById(R.id.home_back).performClick();
		assertTrue(tomorrow.getAnimation() instanceof Rotate3D);
		idle(700);
		assertEquals(View.VISIBLE, today.getVisibility());
		assertEquals(View.GONE, tomorrow.getVisibility());
	}

	@Test
	public void settingsButtonOpensSettings() throws Exception {
		HomeActivity home = launch();
		home.findViewById(R.id.home_set).performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutOffersFeedbackAndTheUpdateCheck() throws Exception {
		HomeActivity home = launch();
		// Menu item 0 is the about dialog.
		assertTrue(shadowOf(home).clickMenuItem(0));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.app_name), shadowOf(about).getTitle());
		assertEquals(home.getString(R.string.aboutMessage), shadowOf(about).getMessage());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// The positive button starts feedback, seen as a log under the UMFeedbackService tag.
		assertFalse(ShadowLog.getLogsForTag("UMFeedbackService").isEmpty());

		shadowOf(home).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		// With updateStatus at 1, as freshProcess sets it, the negative button only shows a toast.
		assertEquals(home.getString(R.string.norefresh), ShadowToast.getTextOfLatestToast());

		// With 0, the same button opens a further dialog instead, and that new dialog is still
		// showing.
		MobclickAgent.updateStatus = 0;
		shadowOf(home).clickMenuItem(0);
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		check.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertNotSame(check, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitAsksFirst() throws Exception {
		HomeActivity home = launch();
		// Menu item 1 asks before exiting.
		shadowOf(home).clickMenuItem(1);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.backappmess), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(exit.isShowing());
		// The negative button only closes the dialog; the process is killed only after the
		// positive one.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		shadowOf(home).clickMenuItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void firstBackAsksForASecond() throws Exception {
		HomeActivity home = launch();
		// A single back press only shows a toast; freshProcess resets isExit so that every test
		// starts from a first press.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.pressagain), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void launchRecordsTheAppAndDevice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device id must be set before launch, because launch builds it into yijia_url.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		launch();
		// The application object is JuSystem, and launch stores an app id and five drawable ids in
		// the mmreceiver preferences.
		assertTrue(app instanceof JuSystem);
		SharedPreferences mm = app.getSharedPreferences("mmreceiver", Context.MODE_PRIVATE);
		assertEquals("15", mm.getString("appid", ""));
		assertEquals(R.drawable.m91_icon, mm.getInt("m91_icon", 0));
		assertEquals(R.drawable.m360_icon, mm.getInt("m360_icon", 0));
		assertEquals(R.drawable.m_icon, mm.getInt("m_icon", 0));
		assertEquals(R.drawable.weixin_con, mm.getInt("weixin_con", 0));
		assertEquals(R.drawable.taobao_icon, mm.getInt("taobao_icon", 0));
		// yijia_url carries the device id as app_oid, the app version, and at its end the package
		// name.
		assertTrue(HomeActivity.yijia_url.contains("&app_oid=860000000000001&app_version=1.0&"));
		assertTrue(HomeActivity.yijia_url.endsWith("&sche=com.hz.jiukuaijiu"));
	}
}
