/*
 * Hosts an in-app browser on a mWebview with back, forward, refresh, share and exit buttons. The
 * page to show arrives in the url extra. onCreate reads the extras and loads the address only if
 * it is http or https. It wires a WebViewClient that keeps web links in this view, sends other
 * schemes to outside apps and catches two fixed addresses on page start. A WebChromeClient swaps
 * the back and forward icons as history changes, the back key walks history before closing, and
 * load errors blank the page and show a warning from onCreateDialog.
 */
package com.hz.jiukuaijiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.feedback.UMFeedbackService;
import com.umeng.message.PushAgent;

public class TaobaoActivity  extends Activity{
	private mWebview tao_web;
	private ImageView web_back;
	private ImageView web_forward;
	private ImageView web_refresh;
	private ImageView web_exit;
	private ImageView web_share;
	/**
	 * One animation shared by all toolbar buttons; each click restarts it on the clicked view.
	 */
	private ScaleAnimation scale;
	private static final int dialog_warn = 3;
	public static final int dialog_exit = 2;
	private static final int dialog_loding = 1;
	public static final int dialog_exit_no_work=4;
	/**
	 * Separate from SetActivity's field of the same name, since each class declares its own. It is
	 * shared by all TaobaoActivity instances.
	 */
	private static String failingurl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taobao_layout);
        //开始统计（umeng推送）
      	PushAgent.getInstance(this).onAppStart();
        //设置点击动画
       	scale=new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    	scale.setDuration(300);//设置动画持续时间
        scale.setInterpolator(new OvershootInterpolator());
        //通过Intent获取该网址
        Intent i=getIntent();
        // url is the page to open; login set to "true" marks a login page and changes the toolbar
        // below.
        String url=i.getStringExtra("url");
        String login=i.getStringExtra("login");
        System.out.println(url);
      //设置webview
        tao_web=(mWebview)findViewById(R.id.tao_web);
        // A null, empty or non-web address is not loaded and leaves the view blank. The scheme
        // check ignores case, so "HTTPS" passes here.
        if((url!=null) && (!url.equals("")))
        {
        	String scheme=Uri.parse(url).getScheme();
        	if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
        	{
        		tao_web.loadUrl(url);
        	}
        }
      //webview 设置
		tao_web.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Recorded so that a later start of the same address is blanked by onPageStarted.
				failingurl=failingUrl;
				// Hides the WebView's built-in error page before the warning appears.
				view.loadData("", "", "");
				showDialog(dialog_warn);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The feedback link opens the feedback screen and closes this browser.
				if(url.equals("zhekou://user_feedback/"))
				{
					UMFeedbackService.openUmengFeedbackSDK(TaobaoActivity.this);
					TaobaoActivity.this.finish();
				}
				else if(url.equals("http://cloud.shop.example/yunying/applist.php?app_id=YOUR_APP_ID&target=push"))
				{
					// Reaching this fixed address closes the browser and shows a toast whose text
					// comes from HomeActivity.r.
					TaobaoActivity.this.finish();
					Toast.makeText(TaobaoActivity.this, HomeActivity.r.getString(R.string.wu), Toast.LENGTH_SHORT).show();
				}
				else if(url.equals(failingurl))
				{
					// A retry of the last failed address is blanked once, then failingurl is
					// cleared so the next start goes through.
					view.loadData("", "", "");
					failingurl="";
					showDialog(dialog_warn);
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Uri uri = Uri.parse(url);
				// Web links stay in this view through loadUrl, while other schemes go to an
				// outside app. This scheme test is case-sensitive, unlike the one in onCreate.
				if((!uri.getScheme().equals("http"))&&(!uri.getScheme().equals("https")))
				{
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
						// Reached only if startActivity did not throw; otherwise the exception is
						// printed and the browser stays.
						TaobaoActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else
				{
					view.loadUrl(url);
				}
				// true in both branches, so the WebView never loads the URL on its own.
				return true;
			}
		
		});
		// Downloads go to an ACTION_VIEW intent and the browser stays open.
		tao_web.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		tao_web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Runs on each progress change, so the icons follow the history as pages load.
				// web_back and web_forward are read when the callback runs, after onCreate has
				// assigned them.
				if(view.canGoBack())		//判断是否可以返回
					web_back.setImageResource(R.drawable.webview_back_hi);
				else
					web_back.setImageResource(R.drawable.webview_back_dis);
				
				if(view.canGoForward())     //判断是否可以前进
					web_forward.setImageResource(R.drawable.webview_forward_hi);
				else
					web_forward.setImageResource(R.drawable.webview_forward_dis);
				super.onProgressChanged(view, newProgress);
			}
		});
		// Refresh and share are hidden when login is "true", which SetActivity passes for every
		// web link it opens.
		web_refresh=(ImageView) findViewById(R.id.web_refresh);
		web_share=(ImageView) findViewById(R.id.web_share);
      //判断是否是登陆页
		if(login!=null && login.equals("true")){
			//登陆页隐藏刷新和分享按钮
			web_refresh.setVisibility(View.GONE);
			web_share.setVisibility(View.GONE);
		}
      //刷新按钮点击事件
		web_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				// Reloads whatever page the view currently holds.
				tao_web.reload();
			}
		});
		//分享按钮点击事件：把当前网页分享给微信好友
		web_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				// getUrl gives the page now shown, which may differ from the url extra after
				// navigation.
				HomeActivity.Share_Wx(tao_web.getUrl(), "0");
			}
		});
		web_exit=(ImageView) findViewById(R.id.web_exit);
		web_forward=(ImageView) findViewById(R.id.web_forward);
		web_back=(ImageView) findViewById(R.id.web_back);
		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				 // 如果可以返回，网页跳转到上一页
                if(tao_web.canGoBack()) {
                    tao_web.goBack();
                }
			}
		});
		// Moves ahead only when the WebView has forward history, so taps with none do nothing
		// beyond the animation.
		web_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				// 如果可以前进，网页跳转到下一页
                if(tao_web.canGoForward()) {
                    tao_web.goForward();
                }
			}
		});
		web_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(scale);
				// Finishes first; when the tuisong extra equals "shi", HomeActivity is started as
				// well. Calling equals on the literal also covers a launch without that extra.
				TaobaoActivity.this.finish();
				if("shi".equals(getIntent().getStringExtra("tuisong")))
				{
					Intent it =new Intent(TaobaoActivity.this,HomeActivity.class);
					startActivity(it);
				}
			}
		});
    }
    //cookie设置（暂未使用）
  	public  static  String cookieStr="";
	/**
	 * Assigned only in initCookieSet, which must run before setCookie or Loadurl.
	 */
	public CookieManager cookieManager;
	private String mDeviceID;
	public String AppVersion;
	public String Imei;
	public int Screen_height;
	public int Screen_width;
	/**
	 * Same as in SetActivity: the cookie text is built from device details on the first call,
	 * stored under cookieStr in the private "Cookie" preferences, and read back on later calls.
	 */
	private void initCookieSet() {
		SharedPreferences settingSharedPreferences = getSharedPreferences("Cookie", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingSharedPreferences.edit();
        //设置cookie
        CookieSyncManager.createInstance(TaobaoActivity.this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);		//启用cookies
        
      //如果保存Cookies中的Str为空
        if(settingSharedPreferences.getString("cookieStr", "").equals(""))
        {
        	AppVersion =JuSystem.getAppVersionName(); 		//应用版本号
    		Imei=JuSystem.getImei();						//IMEI号
    		mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);	//安卓ID
            Screen_height=new JuSystem().getScreen_height();//屏幕高度
    		Screen_width=new JuSystem().getScreen_width();//屏幕宽度
        	cookieStr="appCookie="+"channel_"+getResources().getString(R.string.channel)+
        			" version_"+AppVersion+" dtoken_"+mDeviceID+" oid_"+Imei+" height_"+Screen_height+" width_"+Screen_width;
        	//将Cookies的Str保存到Cookie中
        	editor.putString("cookieStr", cookieStr);
        	editor.commit();
        }else
        {
        	cookieStr=settingSharedPreferences.getString("cookieStr", "");
        }
	}
	/**
	 * Attaches cookieStr to the URL and syncs the store.
	 */
	public void setCookie(String url){
			cookieManager.setCookie(url, cookieStr);
			CookieSyncManager.getInstance().sync();//同步cookie
	}
	//加载网页
	private void Loadurl(String url,WebView webview){
		// With no connection, only the network warning is shown and nothing loads.
		if(JuSystem.isNetworkConnected()){
			//网络连接OK
			webview.clearView(); 
			webview.invalidate();
			setCookie(url);	//设置cookie
			webview.loadUrl(url);
		}else{
			//弹出对话框选择刷新或返回
			showDialog(dialog_warn);
		}
		
		
	}

  //监听返回事件实现返回功能
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Acts only on the first back press, ignoring repeats while the key is held. It goes back
  		// in history when it can; otherwise it closes like the exit button and plays the exit
  		// transition.
  		if (keyCode == KeyEvent.KEYCODE_BACK
  				&& event.getRepeatCount() == 0) {
  			// 如果可以返回，网页跳转到上一页
  			if (tao_web.canGoBack()) {
  				tao_web.goBack();
  			} else {
  				TaobaoActivity.this.finish();
  				if("shi".equals(getIntent().getStringExtra("tuisong")))
  				{
  					Intent it =new Intent(TaobaoActivity.this,HomeActivity.class);
  					startActivity(it);
  				}
  				TaobaoActivity.this.overridePendingTransition(R.anim.main_in, R.anim.out);
  			}
  		}

  		// Returns false for every key, including a back press it has handled.
  		return false;
  	}
	
/**
 * Creates the dialog for an id on its first showDialog call; unlisted ids give null.
 */
@Override
protected Dialog onCreateDialog(int id) {

	Dialog dialog=null;
	switch (id) {
		case dialog_loding:
			ProgressDialog loding =new ProgressDialog(this);
			loding.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loding.setTitle(getResources().getString(R.string.lodingwar));
			loding.setMessage(getResources().getString(R.string.loding));
			loding.setIndeterminate(false);
			loding.setCancelable(true);
			dialog =loding;
			break;
		case dialog_exit_no_work:
			AlertDialog.Builder builderno =new AlertDialog.Builder(this);
			builderno.setMessage(R.string.noworkbackappmess);
			builderno.setTitle(R.string.warn);
			builderno.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Kills the app's whole process once the user confirms.
					android.os.Process.killProcess(android.os.Process.myPid()); 
				}
			});
			builderno.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog=builderno.create();
			break;
		// Network warning shown for load errors and for retries of a failed address.
		case dialog_warn:
			AlertDialog.Builder builder =new AlertDialog.Builder(this)
			.setTitle(R.string.neterror)
			.setMessage(R.string.neterrmessage)
			.setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    //返回上一页面	
			    	dialog.dismiss();
				}
			});
			dialog=builder.create();
			break;
		// Exit confirmation; as with dialog_exit_no_work, confirming ends the process.
		case dialog_exit:
			AlertDialog.Builder builder2 =new AlertDialog.Builder(this);
			builder2.setMessage(R.string.backappmess);
			builder2.setTitle(R.string.warn);
			builder2.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					android.os.Process.killProcess(android.os.Process.myPid()); 
					
				}
			});
			builder2.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			dialog=builder2.create();
			break;
	}
	return dialog;
}
}
