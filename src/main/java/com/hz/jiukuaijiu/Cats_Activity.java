/*
 * Shows one category's deals as a paged list. onCreate reads the title and cid extras, sizes rows
 * from the screen height, then loads the first page through GetCatsData. Each page is fetched by
 * ImageList.GetCatsFromData on a worker thread and merged on the UI thread into the shared
 * ImageList.Array_Cats_miaosha, which ListAdapter reads directly for its count and rows. When
 * scrolling stops on the last row, the next page is requested, and index tracks which page that
 * is. Tapping a row opens TaobaoActivity for that item's num_iid, and the back button restores the
 * home category view and finishes.
 */
package com.hz.jiukuaijiu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hz.bean.ImageList;
import com.hz.bean.MiaoShaBean;
import com.hz.tools.Connect;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.umeng.message.PushAgent;
import com.yijia.utils.Configure;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class Cats_Activity extends Activity {
	private ListView cats_listview;
	private ListAdapter cats_adapter;
	private LayoutInflater inflater;
	private TextView cats_title;
	private ImageView cats_back;
	private Resources r;
	private String money;
	private String zhe;
	private String yuanjia;
	private String baoyou;
	private int List_spc_size;
	private int List_size;
	private int Img_offset;
	private int list_margin_left;
	private int tao_img_size = 100;
	/**
	 * Public and static, so other classes can reach the views of the most recently created
	 * instance; each onCreate reassigns them.
	 */
	public static LinearLayout yifu_yemian;
	public static ProgressBar loadingbar;
	/**
	 * Next page to request; GetCatsFromData turns it into an offset of 30 items per page. It is
	 * reset to 0 for a fresh load and advanced only on the UI thread after a page is merged.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cats_layout);
		PushAgent.getInstance(this).onAppStart();

		yifu_yemian = (LinearLayout) findViewById(R.id.yifu_yemian);
		Connect.ACTIVITY_DISCONET = 3;
		r = getResources();
		money = r.getString(R.string.money);
		zhe = r.getString(R.string.zhe);
		yuanjia = "\u539f\u4ef7";
		baoyou = r.getString(R.string.baoyou);
		loadingbar = (ProgressBar) findViewById(R.id.loading);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Configure.init(this);
		cats_adapter = new ListAdapter();
		Img_offset = (int) getResources().getDimension(
				R.dimen.image_size_offset);
		// Row height is a fifth of the screen height, e.g. 1920 gives 384. List_size, the side of
		// the square image box, is that minus the image_size_offset dimension.
		List_spc_size = Configure.screenHeight / 5;
		List_size = List_spc_size - Img_offset;
		list_margin_left = (int) getResources().getDimension(
				R.dimen.list_img_left);
		// Picks the thumbnail size to request from the image server: 200 above 1600 pixels tall,
		// 160 above 1200, otherwise the default 100.
		if (Configure.screenHeight > 1600) {
			tao_img_size = 200;
		} else if (Configure.screenHeight > 1200) {
			tao_img_size = 160;
		}
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String cid = intent.getStringExtra("cid");
		cats_back = (ImageView) findViewById(R.id.cats_back);
		cats_title = (TextView) findViewById(R.id.cats_title);
		// A missing or empty title extra keeps the title set in the layout.
		if (title != null && !title.equals("")) {
			cats_title.setText(title);
		}
		cats_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides this page's container and shows the home category scroll view before
				// closing; the tapped view's pop animation starts just before finish.
				yifu_yemian.setVisibility(View.GONE);
				HomeActivity.cats_scrollview.setVisibility(View.VISIBLE);
				ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(300);
				scale.setInterpolator(new OvershootInterpolator());
				v.startAnimation(scale);
				finish();
				overridePendingTransition(R.anim.main_in, R.anim.out);
			}
		});
		cats_listview = (ListView) findViewById(R.id.cats_listview);
		cats_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Guards against a click on a position the shared list no longer holds, e.g. after
				// a refresh cleared it.
				if (position < ImageList.Array_Cats_miaosha.size()) {
					MiaoShaBean mb = ImageList.Array_Cats_miaosha.get(position);
					String id = mb.getNum_iid();
					Intent intent = new Intent(Cats_Activity.this,
							TaobaoActivity.class);
					// The detail URL is the item's num_iid placed between HomeActivity.tao_url and
					// HomeActivity.yijia_url.
					String str_URL = HomeActivity.tao_url + id
							+ HomeActivity.yijia_url;
					intent.putExtra("url", str_URL);
					startActivity(intent);
					overridePendingTransition(R.anim.in, R.anim.main_out);
				}
			}

		});
		// Scrolled to the last row: the next page is fetched and appended.
		cats_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Type 2 appends the next page rather than resetting index and clearing the list.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					GetCatsData(cid, 2);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Initial load of page 0 for the cid passed in the intent.
		GetCatsData(cid, 1);
	}

	/**
	 * When offline, the list is hidden and nothing is fetched. Type 1 resets index, and the shared
	 * list is cleared when its page comes back. Other types append the next page. The worker fills
	 * a list of its own; only the UI thread changes the shared list.
	 */
	private void GetCatsData(final String cid, final int type) {
		if (!JuSystem.isNetworkConnected()) {
			cats_listview.setVisibility(View.GONE);
		} else {
			if (type == 1) {
				index = 0;
			}
			new Thread(new Runnable() {
				public void run() {
					final LinkedList<MiaoShaBean> page = new LinkedList<MiaoShaBean>();
					// index is read here at fetch time, so the page requested is whatever the UI
					// thread last advanced it to. After the first page is merged, index is 1, and
					// the next fetch asks for start=30.
					ImageList.GetCatsFromData(cid, index, page);
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								// Clearing here rather than before the fetch keeps the old rows on
								// screen until the new page is ready.
								if (type == 1) {
									ImageList.Array_Cats_miaosha.clear();
								}
								ImageList.Array_Cats_miaosha.addAll(page);
								// The loading bar goes away only once there is at least one item,
								// so an empty first page leaves it showing.
								if (ImageList.Array_Cats_miaosha.size() > 0) {
									if (loadingbar.getVisibility() != View.GONE)
										loadingbar.setVisibility(View.GONE);
								}
								// The adapter is attached on the first result and only notified
								// afterwards, so the list view is not rebound on every page.
								if (cats_listview.getAdapter() == null) {
									cats_listview.setAdapter(cats_adapter);
								} else {
									cats_adapter.notifyDataSetChanged();
								}
								// Advancing after the merge means the next scroll request asks for
								// the page after the one just shown.
								index++;
							}
						});
					} catch (Exception e) {

					}
				}
			}).start();
		}
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and rows come straight from the shared list, which GetCatsData changes on the
			// UI thread, so they match what the list view was last told.
			return ImageList.Array_Cats_miaosha.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; the click handler looks the bean up in
			// the shared list instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			MiaoShaBean goods = ImageList.Array_Cats_miaosha.get(position);
			// A new row is inflated and laid out once, and its views are cached in a
			// ListViewHolder tag so recycled rows skip the findViewById and layout work.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				// Every row gets the same fixed height computed in onCreate.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, List_spc_size));
				holder = new ListViewHolder();
				holder.list_name = (TextView) convertView
						.findViewById(R.id.list_name);
				holder.list_img_spc = (RelativeLayout) convertView
						.findViewById(R.id.list_img_spc);
				holder.list_item_img = (ImageView) convertView
						.findViewById(R.id.list_item_img);
				holder.list_now_price = (TextView) convertView
						.findViewById(R.id.list_now_price);

				holder.list_old_price = (TextView) convertView
						.findViewById(R.id.list_old_price);
				// The old-price view is drawn with a strike-through line.
				holder.list_old_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.list_zhekou = (TextView) convertView
						.findViewById(R.id.list_zhekou);
				// The image box is a List_size square, centred vertically with the list_img_left
				// margin. The image inside it is 10 pixels smaller on each axis and centred.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						List_size, List_size);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.setMargins(list_margin_left, 0, 0, 0);
				holder.list_img_spc.setLayoutParams(params);
				RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
						List_size - 10, List_size - 10);
				img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.list_item_img.setLayoutParams(img_params);
				holder.txt_img_spc = (LinearLayout) convertView
						.findViewById(R.id.txt_img_spc);
				// The text block is as tall as the image and sits between the image box and the
				// list_mark view.
				RelativeLayout.LayoutParams txt_spc_params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, List_size - 10);
				txt_spc_params.addRule(RelativeLayout.CENTER_VERTICAL);
				txt_spc_params.addRule(RelativeLayout.RIGHT_OF,
						holder.list_img_spc.getId());
				txt_spc_params.addRule(RelativeLayout.LEFT_OF, R.id.list_mark);
				holder.txt_img_spc.setLayoutParams(txt_spc_params);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			// Prices arrive as strings from the JSON and are parsed here so they can be formatted
			// with two decimals, e.g. 9.9 shows as 9.90.
			float now_price = Float.parseFloat(goods.getNow_price());
			DecimalFormat fnum = new DecimalFormat("##0.00");
			float old_price = Float.parseFloat(goods.getOrigin_price());
			DecimalFormat df = new DecimalFormat("##0.0");

			float zhe = (now_price / old_price) * 10;
			holder.list_now_price.setText(money + fnum.format(old_price));
			holder.list_old_price.setText(money + fnum.format(now_price));
			holder.list_name.setText(goods.getTitle());
			// The qualified field is needed because the local float zhe above shadows the string
			// field. The label is the item's state, which for categories holds the discount value,
			// followed by that string, a bar and the baoyou string.
			holder.list_zhekou.setText(goods.getState() + Cats_Activity.this.zhe
					+ "|" + baoyou);
			// The thumbnail URL gets a size suffix, e.g. a tao_img_size of 160 gives pic_url +
			// "_160x160.jpg"; no_photo shows until the image loads.
			UrlImageViewHelper.setUrlDrawable(
					holder.list_item_img,
					goods.getPic_url() + "_" + tao_img_size + "x" + tao_img_size
							+ ".jpg", R.drawable.no_photo,
					new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
							// Only images fetched from the network pop in, so rows scrolled back
							// into view from the cache appear without animating.
							if (!loadedFromCache) {
								ScaleAnimation scale = new ScaleAnimation(0.0f,
										1.0f, 0.0f, 1.0f,
										Animation.RELATIVE_TO_SELF, .5f,
										Animation.RELATIVE_TO_SELF, .5f);
								scale.setDuration(300);
								scale.setInterpolator(new OvershootInterpolator());
								imageView.startAnimation(scale);
							}
						}
					});
			return convertView;
		}

	}

	/**
	 * Per-row view cache, stored as the row's tag.
	 */
	static class ListViewHolder {
		ImageView list_item_img;
		TextView list_name;
		TextView list_now_price;
		TextView list_old_price;
		TextView list_zhekou;
		RelativeLayout list_img_spc;
		LinearLayout txt_img_spc;
		LinearLayout now_price_spc;
	}
}
