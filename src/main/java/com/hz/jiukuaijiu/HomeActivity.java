/*
 * Home screen of a shopping app that lists discounted items. onCreate sets up the push, analytics
 * and update SDKs and registers with the WeChat API. It then builds the animations and sizes and
 * starts a background load of today's and tomorrow's items. Items appear either in two galleries
 * backed by MiaoShaAdapter or in a list backed by ListAdapter. The chosen mode is saved under
 * "state" in the "user" preferences and restored on the next start, together with
 * Connect.ACTIVITY_DISCONET and Mark_Index_List. A third view, the category scroll view, is filled
 * once by GetGuangData from a JSON menu. Worker threads only fetch: the shared ImageList lists,
 * the adapters and the views are changed inside runOnUiThread.
 */
package com.hz.jiukuaijiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.feedback.UMFeedbackService;
import com.hz.anmi.Rotate3D;
import com.hz.bean.ImageList;
import com.hz.bean.MiaoShaBean;
import com.hz.tools.Connect;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.yijia.utils.Configure;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the stroll and mode buttons and item clicks from tom_list_listview itself;
 * the flip, back and settings buttons get anonymous listeners in initanmi.
 */
public class HomeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	
	/**
	 * onKeyDown uses this timer to clear isExit two seconds after a first back press.
	 */
	Timer tExit = new Timer();
	/**
	 * isExit is true only inside that two-second window; a second back press while it holds ends
	 * the process.
	 */
	private static Boolean isExit = false;
	/**
	 * Set by the shared task once it has run, which tells onKeyDown that the task cannot be
	 * scheduled again.
	 */
	private static Boolean hasTask = false;
	private static String Wx_appid ="YOUR_WECHAT_APP_ID";
	/**
	 * Static so the static Share_Wx can send through it; it is assigned in onCreate, so Share_Wx
	 * relies on onCreate having run.
	 */
	public static IWXAPI WX;
	/**
	 * Also static for Share_Wx and the adapters, and likewise assigned in onCreate.
	 */
	public static Resources r = null;
	/**
	 * Holds the app's package name, read from the package manager in onCreate and appended to
	 * yijia_url as the sche parameter.
	 */
	public static String URL_Schemes;
	/**
	 * Side of each category tile, and the height of one tile row in setThemesGridViewHeight.
	 */
	private int ImageSize;
	private ProgressBar loading_bar;
	private ImageView home_stroll;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int tao_img_size;
	private Animation disappear;
	private ImageView home_tom,home_back;
	private RelativeLayout today_spc,tom_spc;
	public static ScrollView cats_scrollview;
	/**
	 * Hides the opening image once its fade-out ends; getmiaosha starts that fade only when both
	 * item lists come back non-empty.
	 */
	Animation.AnimationListener anim_Listener = new Animation.AnimationListener() {
		@Override public void onAnimationStart(Animation animation) {}
		@Override public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			kaichang.setVisibility(View.GONE);			
		}
	};
	private ImageView kaichang;

	
	/**
	 * Order matters: setContentView must come before any findViewById; initanmi must run before
	 * home_btnlist gets its listener, because initanmi looks that button up; inflater and both
	 * adapters must exist before getmiaosha's worker posts back to the UI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
        // Enables push delivery and reports the app start, then reads this device's registration
        // id.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();        
        String device_token = UmengRegistrar.getRegistrationId(this);
        System.out.println("*******************************************:"+device_token);
        
		// Turns on crash reporting and an update check that runs on any network, not only Wi-Fi,
		// with the library showing its own update popup.
		MobclickAgent.onError(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateAutoPopup = true;
		MobclickAgent.update(this);
		
		setContentView(R.layout.home_main_layout);
		
		// Picks the item image size from screen height: above 1600 pixels gives 200, above 1200
		// gives 160, and anything smaller leaves the field at 0.
		if(Configure.screenHeight > 1600){
				tao_img_size = 200;
		}else if(Configure.screenHeight > 1200){
				tao_img_size = 160;
		}


		// If the package lookup fails, URL_Schemes stays null, the stack trace is printed and
		// start-up continues.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			URL_Schemes = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// JuSystem needs the context before the next statement calls getImei and
		// getAppVersionName. That statement builds yijia_url as a query suffix that goes after an
		// item id: app id, device id, version, channel, target, and the package name as sche.
		JuSystem.setContext(this);
		//创建吸单URL

		
		yijia_url = "&app_id="+"YOUR_APP_ID"+"&app_oid="+JuSystem.getImei()+"&app_version="+JuSystem.getAppVersionName()
				+"&app_channel="+1233+"&target="+"present"+"&sche="+URL_Schemes;

		// All three adapters and GetGuangData inflate their rows with this shared inflater.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WX =WXAPIFactory.createWXAPI(this,Wx_appid,true);
		WX.registerApp(Wx_appid);

		
				r = getResources();
			
		// Two galleries with the same adapter class: true serves today's list and false serves
		// tomorrow's. getmiaosha attaches the adapters only after the first load returns.
		mGallery = (mGallery) findViewById(R.id.miaosha_gallery);
		tomGallery = (mGallery) findViewById(R.id.tom_miaosha_gallery);
		adapter = new MiaoShaAdapter(true);
		tom_adapter = new MiaoShaAdapter(false);
		Configure.init(this);
		
		setAppid("15");
		
        // Pop-in feedback played on a button when it is pressed: it grows from nothing to full
        // size around its centre in 300 ms and overshoots slightly.
        scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300L);
        scale.setInterpolator(new OvershootInterpolator());	

		kaichang = (ImageView) findViewById(R.id.kaichang);
        // A 400 ms fade of the opening image; anim_Listener hides the image when the fade ends.
        disappear = new AlphaAnimation(1.0f,0.0f);
        disappear.setDuration(400L);
		disappear.setAnimationListener(anim_Listener);
		initanmi();

		
		// Gallery images are as wide as the screen. Tiles take a third of the width left after two
		// margins, minus 15; for example, width 1080 with margin 20 gives (1080-40)/3-15 = 346-15
		// = 331.
		int margin = (int) getResources().getDimension(R.dimen.price_margin);
		Image_size= Configure.screenWidth;
		ImageSize = (Configure.screenWidth - margin*2)/3 -15;
		
		// Currency prefix and discount suffix, placed around the formatted numbers by both item
		// adapters.
		money = getResources().getString(R.string.money);
		zhe = getResources().getString(R.string.zhe);
		price_margin = (int) getResources().getDimension(R.dimen.price_margin);

		// The load runs on its own thread while onCreate carries on; the list sizes below are read
		// only when a list row is drawn later.
		getmiaosha(1);
		Img_offset = (int) getResources().getDimension(R.dimen.image_size_offset);
		// A list row slot is a fifth of screen height, and the image box is that minus the offset;
		// for example, height 1920 gives 384, and with an offset of 20 the box is 364 and the
		// image is 354.
		List_spc_size = Configure.screenHeight/5;
		List_size = List_spc_size - Img_offset;
		list_margin_left = (int) getResources().getDimension(R.dimen.list_img_left);
		
		// GetGuangData uses the i-th name here as the key of the i-th JSON category, so this array
		// must have at least as many names as the menu has keys.
		Guang_Cats = r.getStringArray(R.array.guang_cats);
		
		home_btnlist.setOnClickListener(this);

		
		tom_list_listview = (ListView) findViewById(R.id.tom_list_listview);
		tom_list_listview.setOnItemClickListener(this);
		
		
		home_stroll = (ImageView) findViewById(R.id.home_stroll);
		home_stroll.setOnClickListener(this);
		
		
		cats_scrollview =(ScrollView)findViewById(R.id.cats_scrollview);


		// Start-up default is gallery mode: no loading bar, list hidden, ACTIVITY_DISCONET set to
		// 1.
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		loading_bar.setVisibility(View.GONE);		
		tom_list_listview.setVisibility(View.GONE);
		Connect.ACTIVITY_DISCONET = 1;
			// Restores the mode saved by onClick. An absent key reads as "" and keeps the default;
			// the two saved values repeat onClick's list and gallery branches, including a fresh
			// ListAdapter for list mode.
			preferences = getSharedPreferences("user", MODE_WORLD_READABLE);
			editor = preferences.edit();	
			if(!preferences.getString("state", "").equals("")){
				if(preferences.getString("state", "0").equals("列表")){
					Connect.ACTIVITY_DISCONET = 2;
					home_btnlist.setBackgroundResource(R.drawable.btn_list);
					Mark_Index_List = 1;					
					mGallery.setVisibility(View.GONE);
					tom_list_listview.setVisibility(View.VISIBLE);
					ListAdapter listAdapter = new ListAdapter();
					tom_list_listview.setAdapter(listAdapter);
					tom_list_listview.setDividerHeight(0);
					tom_list_listview.setOnItemClickListener(this);
					cats_scrollview.setVisibility(View.GONE);
					
				}else if(preferences.getString("state", "0").equals("大图")){
					Connect.ACTIVITY_DISCONET = 1;
					home_btnlist.setBackgroundResource(R.drawable.btn_big);
					Mark_Index_List = 0;					
					mGallery.setVisibility(View.VISIBLE);
					tom_list_listview.setVisibility(View.GONE);
					cats_scrollview.setVisibility(View.GONE);
					
				}
			}
		
		
	}

	
	/**
	 * The stroll button swaps in the category view and loads it at most once through InitGuang.
	 * The mode button flips Mark_Index_List between 0 (gallery) and 1 (list).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_stroll:
			v.startAnimation(scale);
			mGallery.setVisibility(View.GONE);
			tom_list_listview.setVisibility(View.GONE);
			cats_scrollview.setVisibility(View.VISIBLE);
			InitGuang();
			break;
		case R.id.home_btnlist:			
			v.startAnimation(scale);
			if(Mark_Index_List==0){
			// commit writes synchronously, so the mode is on disk before the views change and the
			// next onCreate can restore it.
			editor.putString("state", "列表");  
			editor.commit();				
				Connect.ACTIVITY_DISCONET = 2;

				home_btnlist.setBackgroundResource(R.drawable.btn_list);
				Mark_Index_List = 1;					
				mGallery.setVisibility(View.GONE);
				tom_list_listview.setVisibility(View.VISIBLE);
				// A new ListAdapter is attached on every switch to list mode; it reads the shared
				// today list directly, so it needs no data of its own.
				ListAdapter listAdapter = new ListAdapter();
				tom_list_listview.setAdapter(listAdapter);
				tom_list_listview.setDividerHeight(0);
				tom_list_listview.setOnItemClickListener(this);
				cats_scrollview.setVisibility(View.GONE);
				
			}else if(Mark_Index_List==1){  
				editor.putString("state", "大图");  
				editor.commit();				
				Connect.ACTIVITY_DISCONET = 1;
				
				home_btnlist.setBackgroundResource(R.drawable.btn_big);
				Mark_Index_List = 0;					
				mGallery.setVisibility(View.VISIBLE);
				tom_list_listview.setVisibility(View.GONE);
				cats_scrollview.setVisibility(View.GONE);
				
				
			}

			break;

			
		default:
			break;
		}
		
	}
	
	/**
	 * The position indexes today's list, the same list ListAdapter shows. Only a clicked row whose
	 * view has no id (View.NO_ID) acts; any other id is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MiaoShaBean goods=ImageList.Array_today_miaosha.get(position);
		String url = tao_url+goods.getNum_iid()+yijia_url;
		
		switch (view.getId()) {
		case View.NO_ID:
			// Refreshes tomorrow's list in the background, then opens TaobaoActivity with tao_url
			// + the item's num_iid + yijia_url; for id 123 that is tao_url followed by "123" and
			// then the suffix.
			GetTomData();
			Intent intent = new Intent(this, TaobaoActivity.class);
			intent.putExtra("login","false");
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		
		default:
			break;
			
		}
	}
	
	
	
	/**
	 * Stores five drawable resource ids and the app id in the private "mmreceiver" preferences.
	 * The write is skipped only when "appid" already holds an empty string; with the key absent,
	 * the default "0" lets it run.
	 */
	private void setAppid(String appid) {
		SharedPreferences mPreferences = getSharedPreferences("mmreceiver", Context.MODE_PRIVATE);
		if(!mPreferences.getString("appid", "0").equals("")){
		SharedPreferences.Editor editor = mPreferences.edit(); // 获取编辑器
		editor.putInt("m91_icon",R.drawable.m91_icon);
		editor.putInt("m360_icon",R.drawable.m360_icon);
		editor.putInt("m_icon",R.drawable.m_icon);
		editor.putInt("weixin_con",R.drawable.weixin_con);
		editor.putInt("taobao_icon",R.drawable.taobao_icon);
		editor.putString("appid", appid);
		editor.commit(); // 提交修改
		}
	}
	
	/**
	 * Finds the header views and builds two pairs of Rotate3D animations around the screen centre,
	 * each 500 ms. Each pair's first animation, when it starts, shows the other panel and starts
	 * the second, so the two panels turn together.
	 */
	private void initanmi() {
		
		home_back = (ImageView) findViewById(R.id.home_back);			
		today_spc = (RelativeLayout) findViewById(R.id.today_spc);
		tom_spc = (RelativeLayout) findViewById(R.id.tom_spc);
		home_set =(ImageView)findViewById(R.id.home_set);
		home_btnlist = (ImageView)findViewById(R.id.home_btnlist);
		 
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mCenterX = dm.widthPixels / 2;
		mCenterY = dm.heightPixels / 2;
		
		rotate3d = new Rotate3D(0, -90, 0,mCenterX, mCenterY);
		rotate3d2 = new Rotate3D(90, 0, 0,mCenterX, mCenterY);
		rotate3d.setDuration(500L);
		rotate3d2.setDuration(500L);
		

		
		rotate3d3 = new Rotate3D(0, 90, 0,mCenterX, mCenterY);
		rotate3d4 = new Rotate3D(-90, 0, 0,mCenterX, mCenterY);
		rotate3d3.setDuration(500L);
		rotate3d4.setDuration(500L);


		// Back flip: when rotate3d3 starts on tom_spc, today_spc is shown and runs rotate3d4 at
		// the same time; tom_spc is hidden only when rotate3d3 ends.
		rotate3d3.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				today_spc.setVisibility(View.VISIBLE);
				today_spc.startAnimation(rotate3d4);
		
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				tom_spc.setVisibility(View.GONE);
			}
		});

    	
		// Forward flip, the mirror of the above: today_spc turns away while tom_spc turns in, and
		// today_spc is hidden at the end.
		rotate3d.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				tom_spc.setVisibility(View.VISIBLE);
				tom_spc.startAnimation(rotate3d2);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				today_spc.setVisibility(View.GONE);
			}
		});	
		

        
        
		home_tom = (ImageView) findViewById(R.id.home_tom);
		home_tom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(scale);
		    today_spc.startAnimation(rotate3d);
			}
		});
		

		home_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(scale);
				tom_spc.startAnimation(rotate3d3);
			}
		});
		

		
		// overridePendingTransition has to follow startActivity to apply the custom enter and exit
		// animations to this transition.
		home_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(scale);
				Intent i = new Intent(HomeActivity.this, SetActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.in, R.anim.main_out);
			}
		});
		
		
	}
	
	
	/**
	 * With no network the gallery is hidden and nothing is fetched, so the opening image stays up.
	 * Otherwise a worker thread fetches both lists for the given type and hands them to the UI
	 * thread.
	 */
	private void getmiaosha(final int type) {	
		if(!JuSystem.isNetworkConnected()){
			mGallery.setVisibility(View.GONE);

		}else{
			new Thread(new Runnable() {
				public void run() {
					// Both lists are filled into lists of this worker thread's own. The shared lists
					// and the adapters are touched only afterwards, inside runOnUiThread.
					final LinkedList<MiaoShaBean> today = new LinkedList<MiaoShaBean>();
					final LinkedList<MiaoShaBean> tom = new LinkedList<MiaoShaBean>();
					ImageList.GetMiaoshaFromData(type, 1, today, tom);
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								ImageList.Array_today_miaosha.clear();
								ImageList.Array_today_miaosha.addAll(today);
								ImageList.Array_tom_miaosha.clear();
								ImageList.Array_tom_miaosha.addAll(tom);
								// If either list comes back empty, the opening image stays visible
								// and covers the home screen.
								if(ImageList.Array_today_miaosha.size()>0&&ImageList.Array_tom_miaosha.size()>0){
									kaichang.startAnimation(disappear);
								}
								// The first successful load attaches both gallery adapters
								// together, checking mGallery alone; later loads only notify them.
								if(mGallery.getAdapter()==null){
									mGallery.setAdapter(adapter);
									tomGallery.setAdapter(tom_adapter);
								}else{
									adapter.notifyDataSetChanged();
									tom_adapter.notifyDataSetChanged();
								}
								// The list mode's adapter, when attached, reads today's list too.
								if(tom_list_listview.getAdapter()!=null){
									((BaseAdapter)tom_list_listview.getAdapter()).notifyDataSetChanged();
								}
							}
						});
					} catch (Exception e) {}
				}
			}).start();
		}
	}	
	
	/**
	 * Only the first event of a back press counts, not auto-repeats. This method returns false for
	 * every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, R.string.pressagain, 1000).show();
				// A TimerTask can be scheduled only once. hasTask becomes true after the task
				// runs, so later first presses schedule a fresh task that clears isExit.
				if (!hasTask) {
					tExit.schedule(task, 2000);
				} else {
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isExit = false;
						}
					}, 2000);
				}
			} else {
				
				// The second press inside the window finishes the activity and then stops the
				// whole VM.
				finish();
				System.exit(0);
			}
		}
		return false;
	}	
	  /**
	   * Item ids 0 (about) and 1 (exit) are matched in onMenuItemSelected.
	   */
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu){
	    	

	      menu.add(0, 0, 1, R.string.about).setIcon(android.R.drawable.ic_menu_info_details);
	      menu.add(0, 1, 2, R.string.backapp).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    	
			return super.onCreateOptionsMenu(menu);
	    	
	    }
	    /**
	     * Dispatches on the item id and reports every selection as handled.
	     */
	    @Override
	    public boolean onMenuItemSelected(int featureId, MenuItem item){	    	
			super.onMenuItemSelected(featureId, item);
	        switch (item.getItemId()) {   
	        case 0:
	        	AboutAlert();      	
	        break;  
		    case 1:
		    	dialog();  
	        break;
		        default:  
	        break;  
		        }  
	        return true;
	    }  

	    /**
	     * Both analytics SDKs are paused here and resumed in onResume, so each session is counted
	     * by both.
	     */
	    @Override
	    protected void onPause() {
	        super.onPause();
	        StatService.onPause(this);
	        MobclickAgent.onPause(this); 
	    }


	    @Override
	    protected void onResume() {
	        super.onResume();
	        StatService.onResume(this);
	        MobclickAgent.onResume(this);
	    }	    
	    /**
	     * Asks for confirmation; OK closes the dialog and kills this app's own process, and Cancel
	     * only closes the dialog.
	     */
	    protected void dialog() {        	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.backappmess);
	        builder.setTitle(R.string.warn);        
	        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                    android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        });
	        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });	        
	        builder.create().show();
	    }     
	    
	    /**
	     * The positive button opens the feedback screen. The negative button runs a manual update
	     * check with the library's own popup turned off, so the listener decides what to show.
	     */
	    private void AboutAlert() {
	        new AlertDialog.Builder(this)
	         .setTitle(R.string.app_name)
	         .setMessage(R.string.aboutMessage)
	         .setPositiveButton(R.string.fanku,
	         new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  UMFeedbackService.openUmengFeedbackSDK(HomeActivity.this);
		          
	          }
	         })
	         .setNegativeButton(R.string.checkrefresh, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	      		MobclickAgent.update(HomeActivity.this);
	      		MobclickAgent.updateAutoPopup = false;
	      		MobclickAgent.setUpdateListener(new UmengUpdateListener() {
	      			public void onUpdateReturned(int updateStatus) {
	      				switch (updateStatus) {
	      				case 0: // update available
	      					// Both handled outcomes turn the automatic popup back on, leaving
	      					// later automatic checks as onCreate set them.
	      					MobclickAgent.updateAutoPopup = true;
	      					MobclickAgent.showUpdateDialog(HomeActivity.this);
	      					break;
	      				case 1: // no update
	      					MobclickAgent.updateAutoPopup = true;
	      					Toast.makeText(HomeActivity.this,R.string.norefresh, Toast.LENGTH_SHORT).show();
	      					break;
	      				default:
	      					break;
	      				}
	      			}
	      		});
	      }
	     }).show();
	  }
	    
	    /**
	     * Static so other classes can share a web page without holding this activity; it depends
	     * on WX and r set in onCreate. The transaction id is the current time in milliseconds as
	     * text.
	     */
	    public static void Share_Wx(String url, String scene) {
	    	WXWebpageObject webobj = new WXWebpageObject();
	    	webobj.webpageUrl = url;
	    	WXMediaMessage msg = new WXMediaMessage();
	    	msg.mediaObject = webobj;
	    	msg.title = r.getString(R.string.app_name);
	    	SendMessageToWX.Req reg = new SendMessageToWX.Req();
	    	reg.transaction = String.valueOf(System.currentTimeMillis());
	    	// "1" shares to the timeline, anything else to a chat
	    	if(scene.equals("1")){
	    		reg.scene = 1;
	    	}else{
	    		reg.scene = 0;
	    	}
	    	reg.message = msg;
	    	WX.sendReq(reg);
	    }
	    
	    
	 	/**
	 	 * Row adapter for list mode, backed directly by today's shared list, so a notify after
	 	 * getmiaosha refills it is enough.
	 	 */
	 	class ListAdapter extends BaseAdapter {    
		    public ListAdapter() {
		    }
	
			public int getCount() {
				return ImageList.Array_today_miaosha.size();
			}
	
			public Object getItem(int position) {
				
				return position;
			}
	
			public long getItemId(int position) {
				return position;
			}
	
			@SuppressWarnings("deprecation")
			public View getView(int position, View convertView, ViewGroup parent) {	
				// A new row is sized once: a square image box of List_size with a left margin, an
				// image 10 smaller centred in it, and a text block 10 shorter that sits between
				// the box and list_mark. Recycled rows reuse the holder from the tag.
				MiaoShaBean goods=ImageList.Array_today_miaosha.get(position);
				final ListViewHolder holder;
		        if (convertView == null) {
		        	convertView = inflater.inflate(R.layout.list_item,null);
		        	holder = new ListViewHolder();
		        	
		        	holder.btn_onsale=(TextView)convertView.findViewById(R.id.btn_onsale);
		        	holder.list_name=(TextView)convertView.findViewById(R.id.list_name);
		        	holder.list_img_spc=(RelativeLayout)convertView.findViewById(R.id.list_img_spc);
		    
		        	holder.list_item_img = (ImageView)convertView.findViewById(R.id.list_item_img);
		        	holder.list_now_price = (TextView)convertView.findViewById(R.id.list_now_price);
		        	holder.list_old_price = (TextView)convertView.findViewById(R.id.list_old_price);
		        	holder.list_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 	
		        	holder.list_zhekou = (TextView)convertView.findViewById(R.id.list_zhekou);
		        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(List_size,List_size);
		        	params.addRule(RelativeLayout.CENTER_VERTICAL);
		        	
		        	params.setMargins(list_margin_left, 0, 0, 0);
		        	holder.list_img_spc.setLayoutParams(params);
		        	RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(List_size-10,List_size-10);
		        	img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		        	holder.list_item_img.setLayoutParams(img_params);
		        	holder.txt_img_spc=(LinearLayout)convertView.findViewById(R.id.txt_img_spc);
		        	RelativeLayout.LayoutParams txt_spc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,List_size-10);
		        	txt_spc_params.addRule(RelativeLayout.CENTER_VERTICAL);
		        	txt_spc_params.addRule(RelativeLayout.RIGHT_OF, holder.list_img_spc.getId());
		        	txt_spc_params.addRule(RelativeLayout.LEFT_OF, R.id.list_mark);
		        	holder.txt_img_spc.setLayoutParams(txt_spc_params);
		        	convertView.setTag(holder);
		        	
		        }else {
		        	holder = (ListViewHolder) convertView.getTag();	   
		        }
		        holder.btn_onsale.setBackgroundResource(R.drawable.price);
		    	holder.btn_onsale.setText(r.getString(R.string.quqianggou));
		        // Prices arrive as strings, so a non-numeric value throws NumberFormatException
		        // here.
		        float now_price = Float.parseFloat(goods.getNow_price());
				DecimalFormat df = new DecimalFormat("##0.00");
				float old_price = Float.parseFloat(goods.getOrigin_price());
				DecimalFormat df_zhe = new DecimalFormat("##0.0");
				// The discount is the price ratio scaled to ten, shown with one decimal; for
				// example, 9.9 against 39.6 gives 2.5 and is shown as "2.5" plus the zhe suffix.
				float zk = (now_price/old_price)*10f;
		        holder.list_now_price.setText(money + df.format(now_price));
		        holder.list_old_price.setText(money + df.format(old_price));
		        holder.list_name.setText(goods.getTitle());
		        holder.list_zhekou.setText( df_zhe.format(zk) + zhe +"|"+r.getString(R.string.baoyou));
				
				// Shows the no_photo placeholder until the image arrives, and plays the pop-in
				// only for network loads, so images served from cache appear without it.
				UrlImageViewHelper.setUrlDrawable(holder.list_item_img, goods
				.getPic_url(), R.drawable.no_photo, new UrlImageViewCallback() {
				@Override
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url,
							boolean loadedFromCache) {
						if(!loadedFromCache)
						{
							ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
									0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scale.setDuration(300L);
							scale.setInterpolator(new OvershootInterpolator());					
							imageView.startAnimation(scale);
						}
					}	
				});
					
				
		        return convertView;
			}
	
		}
		
		/**
		 * Caches a list row's child views, stored as the row's tag.
		 */
		static class ListViewHolder {					
			TextView btn_onsale;
			TextView list_name;
			ImageView list_item_img;
			TextView list_now_price;
			TextView list_old_price;
			TextView list_zhekou;			
			RelativeLayout list_img_spc;
			LinearLayout now_price_spc;
			LinearLayout txt_img_spc;
			
		}		   	    
	    
	    
	 	
	 	
		/**
		 * Gallery page adapter; istoday picks today's or tomorrow's shared list for both the count
		 * and the items.
		 */
		class MiaoShaAdapter extends BaseAdapter {   
			private boolean istoday;
		    public MiaoShaAdapter(boolean istoday) {
		    	this.istoday = istoday;
		    }
	
			public int getCount() {
				return istoday?ImageList.Array_today_miaosha.size():ImageList.Array_tom_miaosha.size();
			}
	
			public Object getItem(int position) {
				return position;
			}
	
			public long getItemId(int position) {
				return position;
			}
	
			@SuppressWarnings("deprecation")
			public View getView(int position, View convertView, ViewGroup parent) {
				
				MiaoShaBean goods;
				if(istoday){
					goods=ImageList.Array_today_miaosha.get(position);
				}else{
					goods=ImageList.Array_tom_miaosha.get(position);
				}
		        
				final String url = tao_url+goods.getNum_iid()+yijia_url;
				
				final ViewHolder holder;
		        if (convertView == null) {
		        	convertView = inflater.inflate(R.layout.miao_sha_item,null);
		        	convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT));
		        	holder = new ViewHolder();
		        	holder.now_price = (TextView)convertView.findViewById(R.id.now_price);
		        	holder.old_price = (TextView)convertView.findViewById(R.id.old_price);
		        	holder.zhekou = (TextView)convertView.findViewById(R.id.zhekou);
		        	holder.index = (TextView)convertView.findViewById(R.id.cur_index);
		        	holder.total = (TextView)convertView.findViewById(R.id.total);
		        	holder.mark = (ImageView)convertView.findViewById(R.id.mark);
		        	holder.purchase_btn = (ImageView)convertView.findViewById(R.id.purchase_btn);
		        	holder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 	
		        	
		        	holder.miaosha_img = (ImageView)convertView.findViewById(R.id.miaosha_img);
		        	holder.miaosha_name = (TextView)convertView.findViewById(R.id.miaosha_name);
		        	holder.miao_price = (RelativeLayout)convertView.findViewById(R.id.miao_price);
		        	holder.miao_price.measure(0, 0);
		        	// Tomorrow's pages get their own mark and button images, and their purchase
		        	// button shows a toast instead of opening the item.
		        	if(!istoday){
		        		holder.mark.setImageResource(R.drawable.tomorrow);
		        		holder.purchase_btn.setImageResource(R.drawable.content_plan_btn);
		        	}
		
		        	

		        	
		        	// measure(0,0) uses unspecified specs, so these are the price block's natural
		        	// size. The top margin then centres the block on the image's bottom edge; for
		        	// example, Image_size 1080 and height 120 give a top margin of 1020, so the
		        	// block spans 1020 to 1140.
		        	int height = holder.miao_price.getMeasuredHeight();
		        	int width = holder.miao_price.getMeasuredWidth();
		        	holder.purchase_btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(istoday){
								
								Intent i3 = new Intent();
								i3.setClass(HomeActivity.this, TaobaoActivity.class);
								i3.putExtra("login","false");
								i3.putExtra("url", url);
					    		
								startActivity(i3);
							}else{
								Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.qidai), Toast.LENGTH_SHORT).show();
							}
						}
		        		
		        	});
		        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		        	params.setMargins(price_margin, Image_size-(height/2), 0, 0);
		        	holder.miao_price.setLayoutParams(params);
		        	RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(Image_size, Image_size);
		        	img_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        	holder.miaosha_img.setLayoutParams(img_params);
		        	convertView.setTag(holder);
		        	
		        }else {
		        	holder = (ViewHolder) convertView.getTag();	   
		        }
				float now_price = Float.parseFloat(goods.getNow_price());
				DecimalFormat df = new DecimalFormat("##0.00");
				float old_price = Float.parseFloat(goods.getOrigin_price());
				DecimalFormat df_zhe = new DecimalFormat("##0.0");
				float zk = (now_price/old_price)*10f;
				// Page counter text, for example "3" of "12", where the index is the position plus
				// one.
				holder.total.setText(getCount()+"");
				holder.index.setText((position+1)+"");
				holder.now_price.setText(money + df.format(now_price));
				holder.old_price.setText(money + df.format(old_price));
				holder.zhekou.setText(df_zhe.format(zk) + zhe );
		        holder.miaosha_name.setText(goods.getTitle());
				
				UrlImageViewHelper.setUrlDrawable(holder.miaosha_img, goods
				.getPic_url(), R.drawable.no_photo, new UrlImageViewCallback() {
				@Override
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url,
							boolean loadedFromCache) {
						if(!loadedFromCache)
						{
							ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
									0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scale.setDuration(300L);
							scale.setInterpolator(new OvershootInterpolator());					
							imageView.startAnimation(scale);
						}
					}	
				});
					
				notifyDataSetChanged();		
		        return convertView;
			}
	
		}		
		
		
	   	/**
	   	 * Caches a gallery page's child views, stored as the page's tag.
	   	 */
	   	static class ViewHolder {					

			TextView now_price;
			TextView old_price;
			TextView miaosha_index;
			ImageView miaosha_img;
			TextView miaosha_name;
			RelativeLayout miao_price;
			TextView zhekou,index,total;
			ImageView mark;
			ImageView purchase_btn;

		}		
		
	    
		/**
		 * Item link prefix; the item id and yijia_url are appended to it. yijia_url stays empty
		 * until onCreate builds it.
		 */
		public static String tao_url = "http://cloud.deals.example/goto/item.php?id=";
		public static String yijia_url ="";

		/**
		 * 0 means gallery mode and 1 means list mode. It is static, so the value survives a new
		 * instance of this activity in the same process.
		 */
		private static int Mark_Index_List = 0;

		private MiaoShaAdapter adapter;
		private MiaoShaAdapter tom_adapter;
		public static mGallery mGallery;
		private mGallery tomGallery;
		public static ListView tom_list_listview;

		private int List_spc_size;
		private int list_margin_left;
		private int Img_offset;
		private int List_size;
		private int Image_size;
		private int price_margin;
		private ImageView home_btnlist;
		private ImageView home_set;
		
		private String money;
		private String zhe;
		private int mCenterX;
		private int mCenterY;
		private Rotate3D rotate3d2;
		private Rotate3D rotate3d;
		private Rotate3D rotate3d3;
		private Rotate3D rotate3d4;
		private ScaleAnimation scale;
	    private LayoutInflater inflater;
	    private String[] Guang_Cats;
		
		/**
		 * The first timer task; a TimerTask runs only once, so after it sets hasTask, onKeyDown
		 * schedules new tasks instead.
		 */
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				isExit = false;
				hasTask = true; 
			}
		};
		/**
		 * Null until the first category load starts, and reset to null when a fetch returns no
		 * data.
		 */
		private LinearLayout cats_view;
	    
	    private void InitGuang() {
	    	// cats_view doubles as a loaded flag: the category blocks are fetched and added only
	    	// on the first visit, or again after a fetch that brought nothing.
	    	if(cats_view==null){
	    		
				// Assigned before the fetch starts, so further stroll taps during loading do not
				// start a second fetch.
				cats_view = (LinearLayout)findViewById(R.id.cats_view);
						
		    	GetGuangData(cats_view);
		    		
		    }	
	      }

		
		/**
		 * On a worker thread, fetches the category menu as one JSON object. For each key position
		 * it inflates a titled block holding a GridView and posts that block to the UI thread,
		 * which attaches the adapter, fixes the height and appends the block in order.
		 */
		private void GetGuangData(final LinearLayout view){
			
			new Thread(new Runnable() {
				public void run() {
		        	Looper.prepare(); 		
		    		String data = ImageList.GetDataFromUrl("http://zhekou.deals.example/jkjby/view/tmzk_menu_api.php");		
		    	   	try {
		    	   		  	
					// An empty response posts cats_view back to null, so the next stroll tap tries
					// again.
					if(!data.equals("")){
				
					JSONObject jsonObject = new JSONObject(data);
					int length = jsonObject.length();
					
					for(int i=0; i<length; i++){
						final String name = Guang_Cats[i];
						// A name missing from the JSON makes getJSONArray throw; the outer catch
						// prints it and ends the loop, and blocks already posted stay on screen.
						final JSONArray item = jsonObject.getJSONArray(name);
						final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.guang_item, null);
						TextView cat_title = (TextView) layout.findViewById(R.id.cat_title);
						cat_title.setText(name);
						final View top_cat_spc = layout.findViewById(R.id.top_cat_spc);
						final GridView guang_gridview= (GridView) layout.findViewById(R.id.guang_gridview);		
						
						try {
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									guang_gridview.setAdapter(new GuangAdapter(item));
									setThemesGridViewHeight(guang_gridview,top_cat_spc.getId(),item);
									cats_view.addView(layout);
									
								}
							});
						} catch (Exception e) {}
						
						
					  }			
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cats_view = null;
							}
						});
					}
					
		    	   	} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
	    	
	    }
		
		
	    /**
	     * Adds one ImageSize for every third item, which counts rows at three tiles each; for
	     * example, 7 items add at k = 0, 3 and 6, giving 3 rows and a height of 3*ImageSize+15.
	     * The grid is placed below the view with the given id.
	     */
	    private void setThemesGridViewHeight(GridView view, int id, JSONArray item) {
    		int total_height = 0;
    		int j = item.length();
    		for(int k= 0; k<j; k++){
    			if(k%3==0){
    				total_height+=ImageSize;
    			}
    		}    		
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, total_height + 15);
    		
			params.addRule(RelativeLayout.BELOW, id);
			view.setLayoutParams(params);
    	}	
	    
		
		
		/**
		 * Wraps one category's JSONArray; each element is an object with "name" and "cid".
		 */
		class GuangAdapter extends BaseAdapter {   
			private JSONArray jsonArray;

		    public GuangAdapter(JSONArray jsonArray) {
		    	this.jsonArray = jsonArray;
		    }
	
			public int getCount() {
				return jsonArray.length();
			}
	
			public Object getItem(int position) {
				return jsonArray.opt(position);
			}
	
			public long getItemId(int position) {
				return position;
			}
	
			public View getView(int position, View convertView, ViewGroup parent) {
								
				JSONObject object = null;
                try {
					 // A failed get prints its stack trace and leaves object null for the
					 // optString calls that follow.
					 object = (JSONObject) jsonArray.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String name = object.optString("name");
				final String cid = object.optString("cid");
				
				GuangViewHolder holder;
		        if (convertView == null) {
		        	convertView  = inflater.inflate(R.layout.guang_img_layout, null);
		        	holder  = new GuangViewHolder();
		        	holder.img = (ImageView)convertView.findViewById(R.id.img);
		        	FrameLayout.LayoutParams img_params = new FrameLayout.LayoutParams(ImageSize, ImageSize);
		        	holder.img.setLayoutParams(img_params);
		        	holder.txt = (TextView)convertView.findViewById(R.id.txt);
		        	convertView.setTag(holder);		       	
		        }else {	        	
		        	holder = (GuangViewHolder) convertView.getTag();	   
		        }
		        holder.txt.setText(name);
		        // The click listener is set again on every bind, so a recycled tile opens
		        // Cats_Activity for the category it shows now.
		        holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, Cats_Activity.class);
						intent.putExtra("title", name);
						intent.putExtra("cid", cid);
						startActivity(intent);
					}
		        });
		        
				// The tile image path is built from the cid plus ".jpg", with the same placeholder
				// and pop-in rule as the item adapters.
				UrlImageViewHelper.setUrlDrawable(holder.img, "http://jkjby.deals.example/jkjby/static/images/img_zhideguang/"+cid+".jpg", R.drawable.no_photo, new UrlImageViewCallback() {
					@Override
						public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
						if(!loadedFromCache)
						{
							ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
									0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scale.setDuration(300L);
							scale.setInterpolator(new OvershootInterpolator());					
							imageView.startAnimation(scale);
						}
					}	
				});

		        return convertView;
			}	
		}
		
		/**
		 * Caches a category tile's image and label, stored as the tile's tag.
		 */
		static class GuangViewHolder {					
			ImageView img;
			TextView txt;
		}		   
		
		/**
		 * Shows the loading bar. With no network it hides the list view and leaves the bar
		 * showing. Otherwise it reloads tomorrow's list on a worker thread.
		 */
		private void GetTomData() {
			loading_bar.setVisibility(View.VISIBLE);
			if(!JuSystem.isNetworkConnected()){
				tom_list_listview.setVisibility(View.GONE);
			}else{
				new Thread(new Runnable() {
					public void run() {
						// Filled into a list of this worker's own, moved into the shared list on
						// the UI thread that tom_adapter reads it on.
						final LinkedList<MiaoShaBean> tom = new LinkedList<MiaoShaBean>();
						ImageList.GetTomMiaoshaFromData(tom);
						try {
							runOnUiThread(new Runnable() {
								public void run() {
									ImageList.Array_tom_miaosha.clear();
									ImageList.Array_tom_miaosha.addAll(tom);
									// The bar is hidden only when the reload brought items; an
									// empty result leaves it visible.
									if(ImageList.Array_tom_miaosha.size()>0)
										loading_bar.setVisibility(View.GONE);
									// tom_adapter is attached only if the list view has no adapter
									// yet; otherwise only tom_adapter is notified.
									if(tom_list_listview.getAdapter()==null){		
										tom_list_listview.requestLayout();
										tom_list_listview.setAdapter(tom_adapter);
									}else{
										tom_list_listview.requestLayout();
										tom_adapter.notifyDataSetChanged();
									}
								}
							});
						} catch (Exception e) {}
					}
				}).start();
			}
		}
}
