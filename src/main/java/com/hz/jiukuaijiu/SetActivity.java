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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.feedback.UMFeedbackService;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.umeng.message.PushAgent;

public class SetActivity extends Activity{
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. The activity builds one
	 * dialog per id and reuses it, so each id must stay distinct.
	 */
	public static final int dialog_exit=2;
	public static final int dialog_exit_no_work=4;
	private static final int dialog_warn = 3;

	/**
	 * Made visible in onPageStarted and hidden again in onPageFinished.
	 */
	private ProgressBar loading;
	private mWebview set_web;
	private ImageView set_back;
	private String url="http://zhekou.shop.example/jinrijiukuaijiu/view/set.php";
	/**
	 * Last address reported by onReceivedError. It is static, so every SetActivity instance shares
	 * it, and it is reset to empty after one match in onPageStarted.
	 */
	private static String failingurl="";
	private static final int dialog_loding = 1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
		//开始统计（umeng推送）
		PushAgent.getInstance(this).onAppStart();
		//加载进度条
		loading=(ProgressBar) findViewById(R.id.loading);
		//webview设置
		set_web=(mWebview) findViewById(R.id.set_web);
		set_web.loadUrl(url);
		set_web.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Kept so that a later start of the same address is caught in onPageStarted.
				failingurl=failingUrl;
				// Replaces the WebView's own error page with empty content before the warning
				// dialog appears.
				view.loadData("", "", "");
				showDialog(dialog_warn);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Catches a new start of the address that last failed: the view is blanked and
				// failingurl is cleared so the match fires only once. The warning is then shown
				// again.
				if(url.equals(failingurl))
				{
					view.loadData("", "", "");
					failingurl="";
					showDialog(dialog_warn);
				}
				// Runs on every page start, including a blanked retry, and onPageFinished hides
				// it.
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Uri uri = Uri.parse(url);
				if(url.equals("zhekou://user_feedback/"))
				{
					UMFeedbackService.openUmengFeedbackSDK(SetActivity.this);
				}
				else if(url.equals("zhekou://clean_cache/"))
				{
					// Clears the image cache kept by UrlImageViewHelper with an age limit of 0L,
					// then confirms with a toast.
					UrlImageViewHelper.cleanup(SetActivity.this, 0L);
					Toast.makeText(SetActivity.this, getResources().getString(R.string.clearcache), Toast.LENGTH_SHORT).show();
					
				}
				else if(url.equals("zhekou://clean_set/"))
				{
					// CookieSyncManager must exist before CookieManager is used on older Android
					// versions. removeAllCookie then drops every WebView cookie of the app, not
					// only this page's.
					CookieSyncManager.createInstance(SetActivity.this);
					CookieManager.getInstance().removeAllCookie();
					Toast.makeText(SetActivity.this, getResources().getString(R.string.cleardate), Toast.LENGTH_SHORT).show();
					
				}
				else if((!uri.getScheme().equals("http"))&&(!uri.getScheme().equals("https")))
				{
					// Any scheme other than http or https, compared case-sensitively, is offered
					// to other apps. On success this screen finishes; if no app takes it, the
					// exception is printed and the page stays.
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
						SetActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else
				{
					// Web links never load in this view. They open in TaobaoActivity, where a
					// login extra of "true" hides the refresh and share buttons.
					Intent i=new Intent();
					i.setClass(SetActivity.this,TaobaoActivity.class);
					i.putExtra("login","true");
					i.putExtra("url",url);
					startActivity(i);
				}
				// Returning true in every branch stops the WebView from loading the URL itself.
				return true;
			}
		
		});
		// Downloads are handed to an ACTION_VIEW intent with the file URL. Unlike the link case,
		// this activity stays open.
		set_web.setDownloadListener(new DownloadListener(){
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
		
		set_back =(ImageView) findViewById(R.id.set_back);
		set_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ScaleAnimation scale=new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(300);//设置动画持续时间
		        scale.setInterpolator(new OvershootInterpolator());
		        // overridePendingTransition takes effect only when called right after finish, so
		        // the order matters.
		        SetActivity.this.finish();
		        overridePendingTransition(R.anim.main_in, R.anim.out );
				}
			});
	}
	//cookie设置（暂未使用）
	public  static  String cookieStr="";
	/**
	 * Assigned only in initCookieSet, so setCookie and Loadurl depend on that method having run.
	 */
	public CookieManager cookieManager;
	private String mDeviceID;
	public String AppVersion;
	public String Imei;
	public int Screen_height;
	public int Screen_width;
	/**
	 * Builds the cookie value once and stores it in the private "Cookie" preferences under
	 * cookieStr. Later calls read the saved text, so new version or screen values are not picked
	 * up while a value is stored. Example: channel abc, version 1.2, height 800 and width 480 give
	 * "appCookie=channel_abc version_1.2 dtoken_<id> oid_<imei> height_800 width_480".
	 */
	private void initCookieSet() {
		SharedPreferences settingSharedPreferences = getSharedPreferences("Cookie", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingSharedPreferences.edit();
        //设置cookie
        CookieSyncManager.createInstance(SetActivity.this);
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
        	// commit writes synchronously, so the value is stored before the method returns.
        	editor.commit();
        }else
        {
        	cookieStr=settingSharedPreferences.getString("cookieStr", "");
        }
	}
	/**
	 * Attaches the shared cookieStr to the given URL and syncs, so the WebView's next request to
	 * that URL can send it.
	 */
	public void setCookie(String url){
			cookieManager.setCookie(url, cookieStr);
			CookieSyncManager.getInstance().sync();//同步cookie
	}
	//加载网页
	private void Loadurl(String url,WebView webview){
		// Loads only when JuSystem reports a connection; otherwise it shows the network warning
		// instead of trying the load.
		if(JuSystem.isNetworkConnected()){
			//网络连接OK
			webview.clearView(); 
			// The old page is cleared and redrawn and the cookie is set before loadUrl, so the
			// request carries the cookie.
			webview.invalidate();
			setCookie(url);	//设置cookie
			webview.loadUrl(url);
		}else{
			//弹出对话框选择刷新或返回
			showDialog(dialog_warn);
		}
	}
	/**
	 * Builds the dialog for an id the first time showDialog asks for it. Any id not listed yields
	 * null.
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
				// The back key can dismiss this spinner.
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
						// Ends the whole app process, not just this activity.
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
			// Shown by onReceivedError, by a retry of a failed address, and by Loadurl when
			// offline.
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
			// Same two buttons as dialog_exit_no_work, with a different message.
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
