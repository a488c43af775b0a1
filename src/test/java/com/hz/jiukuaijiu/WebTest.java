/*
 * Checks the two web screens, SetActivity for settings and TaobaoActivity for deal pages. It fires
 * their WebViewClient, WebChromeClient and download listener by hand through Robolectric's
 * shadows, since no page really loads. A deal screen comes either from today's first purchase
 * button or from an intent built with url, login and tuisong extras. shownDialog reads the title
 * of the dialog on screen, or "" when none is showing.
 */
package com.hz.jiukuaijiu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends Screens {
	/**
	 * Opens settings from the home screen's settings button and starts the intent that the click
	 * recorded.
	 */
	private static SetActivity settings() throws Exception {
		HomeActivity home = launch();
		home.findViewById(R.id.home_set).performClick();
		return (SetActivity) next(home);
	}

	/** The deal page, opened from today's first cell. */
	private static TaobaoActivity deal() throws Exception {
		HomeActivity home = launch();
		waitFor(() -> HomeActivity.mGallery.getSelectedView() != null);
		HomeActivity.mGallery.getSelectedView().findViewById(R.id.purchase_btn).performClick();
		return (TaobaoActivity) next(home);
	}

	/**
	 * Starts TaobaoActivity with the chosen extras; a null argument reads back as null, just like
	 * an absent extra.
	 */
	private static TaobaoActivity deal(String url, String login, String tuisong) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaobaoActivity.class);
		return (TaobaoActivity) start(intent.putExtra("url", url).putExtra("login", login).putExtra("tuisong", tuisong));
	}

	/** The title of the dialog showing, if one is. */
	private static String shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so isShowing decides; String.valueOf turns
		// the CharSequence title into text.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getTitle()) : "";
	}

	@Test
	public void settingsLoadsItsPageWithTheLoadingBar() throws Exception {
		SetActivity set = settings();
		WebView web = set.findViewById(R.id.set_web);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://zhekou.shop.example/jinrijiukuaijiu/view/set.php", page.getLastLoadedUrl());
		View loading = set.findViewById(R.id.loading);
		// The page callbacks are fired by hand: a page start shows the loading bar, and a finished
		// page makes it INVISIBLE rather than GONE.
		page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, loading.getVisibility());

		// A login page is not loaded in settings: the override returns true and opens it in
		// TaobaoActivity with login "true".
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "https://login.shop.example/"));
		Intent login = shadowOf(set).getNextStartedActivity();
		assertEquals(TaobaoActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("https://login.shop.example/", login.getStringExtra("url"));
		assertEquals("true", login.getStringExtra("login"));
	}

	@Test
	public void settingsLinksActInTheApp() throws Exception {
		SetActivity set = settings();
		WebView web = set.findViewById(R.id.set_web);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "zhekou://user_feedback/");
		assertFalse(ShadowLog.getLogsForTag("UMFeedbackService").isEmpty());
		client.shouldOverrideUrlLoading(web, "zhekou://clean_cache/");
		assertEquals(set.getString(R.string.clearcache), ShadowToast.getTextOfLatestToast());
		CookieManager.getInstance().setCookie("http://zhekou.shop.example/", "k=v");
		client.shouldOverrideUrlLoading(web, "zhekou://clean_set/");
		assertNull(CookieManager.getInstance().getCookie("http://zhekou.shop.example/"));
		assertEquals(set.getString(R.string.cleardate), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());

		// A download opens the file's url with ACTION_VIEW and keeps settings open.
		shadowOf(web).getDownloadListener().onDownloadStart("http://dl.shop.example/a.apk", "", "", "", 1);
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dl.shop.example/a.apk", download.getDataString());
		assertFalse(set.isFinishing());

		// A market link is opened the same way but finishes settings.
		client.shouldOverrideUrlLoading(web, "market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(set).getNextStartedActivity().getDataString());
		assertTrue(set.isFinishing());
	}

	@Test
	public void settingsErrorAsksAndBackLeaves() throws Exception {
		SetActivity set = settings();
		WebView web = set.findViewById(R.id.set_web);
		// -2 is the error code passed in; the dialog's title is the neterror string.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", "http://zhekou.shop.example/x");
		assertEquals(set.getString(R.string.neterror), shownDialog());
		set.findViewById(R.id.set_back).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void dealPageLoadsAndItsButtonsActOnIt() throws Exception {
		TaobaoActivity tao = deal();
		WebView web = tao.findViewById(R.id.tao_web);
		ShadowWebView page = shadowOf(web);
		assertEquals(HomeActivity.tao_url + "20001" + HomeActivity.yijia_url, page.getLastLoadedUrl());
		assertEquals(View.VISIBLE, tao.findViewById(R.id.web_refresh).getVisibility());
		ImageView back = tao.findViewById(R.id.web_back), forward = tao.findViewById(R.id.web_forward);

		// An http link returns true and is loaded in the same web view.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://item.deals.example/2"));
		assertEquals("http://item.deals.example/2", page.getLastLoadedUrl());
		// the web view's history of those two pages
		page.pushEntryToHistory(HomeActivity.tao_url);
		page.pushEntryToHistory("http://item.deals.example/2");
		// Progress 100 updates the arrows: at the end of a two-page history back is lit and
		// forward dimmed, and after goBack the two swap.
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(R.drawable.webview_back_hi, shadowOf(back.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.webview_forward_dis, shadowOf(forward.getDrawable()).getCreatedFromResId());

		back.performClick();
		assertEquals(1, page.getGoBackInvocations());
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(R.drawable.webview_back_dis, shadowOf(back.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.webview_forward_hi, shadowOf(forward.getDrawable()).getCreatedFromResId());
		forward.performClick();
		assertEquals(1, page.getGoForwardInvocations());
		tao.findViewById(R.id.web_refresh).performClick();
		assertEquals(1, page.getReloadInvocations());

		// While the view can go back, the back key goes back instead of finishing; at the first
		// page it finishes without starting another screen.
		tao.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, page.getGoBackInvocations());
		assertFalse(tao.isFinishing());
		tao.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tao.isFinishing());
		assertNull(shadowOf(tao).getNextStartedActivity());
	}

	@Test
	public void dealPageSchemesAndPageStarts() throws Exception {
		TaobaoActivity tao = deal();
		// An itms url is never loaded into the web view.
		TaobaoActivity other = deal("itms://app/1", null, null);
		assertNull(shadowOf((WebView) other.findViewById(R.id.tao_web)).getLastLoadedUrl());

		WebView web = tao.findViewById(R.id.tao_web);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onReceivedError(web, -2, "", "http://item.deals.example/bad");
		assertEquals(tao.getString(R.string.neterror), shownDialog());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Starting the page that failed shows the error dialog again instead of loading it.
		client.onPageStarted(web, "http://item.deals.example/bad", null);
		assertEquals(tao.getString(R.string.neterror), shownDialog());
		assertFalse(tao.isFinishing());

		// A page start whose url asks for target=push closes the screen with the wu toast.
		client.onPageStarted(web, "http://cloud.shop.example/yunying/applist.php?app_id=YOUR_APP_ID&target=push", null);
		assertTrue(tao.isFinishing());
		assertEquals(tao.getString(R.string.wu), ShadowToast.getTextOfLatestToast());

		TaobaoActivity feedback = deal("http://item.deals.example/3", null, null);
		WebView feedbackWeb = feedback.findViewById(R.id.tao_web);
		// A zhekou feedback link is also caught when a page starts, and it finishes the screen.
		shadowOf(feedbackWeb).getWebViewClient().onPageStarted(feedbackWeb, "zhekou://user_feedback/", null);
		assertTrue(feedback.isFinishing());
		assertFalse(ShadowLog.getLogsForTag("UMFeedbackService").isEmpty());

		TaobaoActivity app = deal("http://item.deals.example/4", null, null);
		WebView appWeb = app.findViewById(R.id.tao_web);
		// An app link is handed to the system with ACTION_VIEW, and the screen finishes.
		shadowOf(appWeb).getWebViewClient().shouldOverrideUrlLoading(appWeb, "taobao://item/4");
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(app.isFinishing());
	}

	@Test
	public void loginPageHidesRefreshAndShareAndPushedPagesGoHome() throws Exception {
		launch();
		TaobaoActivity login = deal("https://login.shop.example/", "true", "shi");
		// login "true" hides the refresh and share buttons.
		assertEquals(View.GONE, login.findViewById(R.id.web_refresh).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.web_share).getVisibility());
		// With tuisong set to "shi", both the back key and the exit button finish the screen and
		// start HomeActivity.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		TaobaoActivity pushed = deal("https://login.shop.example/", "true", "shi");
		pushed.findViewById(R.id.web_exit).performClick();
		assertTrue(pushed.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareSendsTheDealPageToAWeChatChat() throws Exception {
		TaobaoActivity tao = deal();
		String url = shadowOf((WebView) tao.findViewById(R.id.tao_web)).getLastLoadedUrl();
		tao.findViewById(R.id.web_share).performClick();
		// Share logs the request under the WXAPI tag with the app name, the page url and scene 0;
		// Share_Wx with "1" sends scene 1 instead.
		assertEquals("sendReq title=" + tao.getString(R.string.app_name) + " url=" + url + " scene=0",
				ShadowLog.getLogsForTag("WXAPI").get(0).msg);
		HomeActivity.Share_Wx(url, "1");
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(1).msg.endsWith(" scene=1"));
	}
}
