/*
 * WebView subclass that applies one set of settings in every constructor and asks for focus when
 * touched.
 */
package com.hz.jiukuaijiu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class mWebview extends WebView{

	public mWebview(Context context){
		super(context);
		WebViewSet();
	}
	/**
	 * Only this constructor also requests focus downward after the settings are applied.
	 */
	@SuppressLint("NewApi") 
	public mWebview(Context context,AttributeSet attrs,int defStyle){
		
		super(context,attrs,defStyle);
		WebViewSet();
		requestFocus(android.view.View.FOCUS_DOWN); 	//设置焦点
	}
	
	public mWebview(Context context,AttributeSet attrs){
		super(context,attrs);
		WebViewSet();
	}
	/**
	 * Fills the parent and turns on JavaScript, DOM storage, app cache and geolocation. It also
	 * fits wide pages to the screen through the wide viewport and overview mode.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void WebViewSet(){
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)); 
		setScrollbarFadingEnabled(true);
		WebSettings setting =getSettings(); 
		setting.setSupportZoom(false);	//关闭缩放
		setting.setGeolocationEnabled(true); 	// 启用地理定位
		// Geolocation data lives in a databases folder under the app's private data directory.
		setting.setGeolocationDatabasePath(getContext().getApplicationInfo().dataDir + "/databases/"); 	// 设置定位的数据库路径
		setting.setJavaScriptEnabled(true);		//启用javaScript
		setting.setAppCacheEnabled(true);	//启用缓存
		setting.setBuiltInZoomControls(true); //启用内置缩放控件
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true); 
		setting.setDomStorageEnabled(true);
	}
	/**
	 * On each press or release, requests focus if the view lacks it, then passes the event to
	 * WebView so scrolling and taps still work.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			// 按下或抬起时，如果还没有获得焦点则请求焦点
			if (!hasFocus()) {   
			    requestFocus();   
			}
			break; 
		} 
		return super.onTouchEvent(ev); 
	}
}
