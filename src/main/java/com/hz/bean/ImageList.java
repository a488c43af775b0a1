package com.hz.bean;

import com.hz.jiukuaijiu.HomeActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared by every caller for the life of the process and read by the adapters on the UI thread.
 * The fillers below only append to the list they are given, so a worker thread fills a list of its
 * own and the UI thread moves it into these.
 */
public class ImageList {
	public static final LinkedList<MiaoShaBean> Array_today_miaosha = new LinkedList<MiaoShaBean>();
	public static final LinkedList<MiaoShaBean> Array_tom_miaosha = new LinkedList<MiaoShaBean>();
	public static final LinkedList<MiaoShaBean> Array_Cats_miaosha = new LinkedList<MiaoShaBean>();

	/**
	 * Returns the whole response body decoded as UTF-8, or "" on any failure. datastr is assigned
	 * only after the stream ends, so a read error part-way still yields "". Callers treat "" as no
	 * data.
	 */
	public static String GetDataFromUrl(String mUrl) {
		String datastr = "";

		URL url;
		InputStream is = null;
		try {
			// 使用URL对象创建一个URL实例

			url = new URL(mUrl);
			// 调用URL类提供的openConnection()获取URLConnection对象
			URLConnection uc = url.openConnection();
			// 使用URLConnection的getInputStream()获取用于对指定资源进行访问的输入流
			is = uc.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// Starts at 100 bytes and grows as bytes are appended one at a time.
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			datastr = new String(baf.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the stream hands the connection back, whether the read ended or failed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return datastr;
	}

	/**
	 * Appends today's items to today_list and tomorrow's to tom_list. json_size is overwritten by
	 * the second loop, so the return value is tomorrow's count. It stays today's count if
	 * "tomorrow_items" is missing.
	 */
	public static int GetMiaoshaFromData(int type, int page_index,
			List<MiaoShaBean> today_list, List<MiaoShaBean> tom_list) {

		String url = "http://zhekou.deals.example/jinrijiukuaijiu/view/get.php";
		String data = GetDataFromUrl(url);
		int json_size = 0;
		boolean data_isempty = data.equals("");

		// If any item fails to parse, the items already appended stay in the lists.
		if (!data_isempty) {
			try {
				JSONObject jsonobject = new JSONObject(data);
				String today = jsonobject.getString("today_items");
				JSONArray jsonarray = new JSONArray(today);
				json_size = jsonarray.length();
				for (int i = 0; i < json_size; i++) {
					MiaoShaBean goods = new MiaoShaBean();
					JSONObject object = jsonarray.getJSONObject(i);

					if (object.has("state")) {
						goods.setState(object.optString("state"));
					}
					if (object.has("num_iid")) {
						goods.setNum_iid(object.optString("num_iid"));
					}
					if (object.has("title")) {
						goods.setTitle(object.optString("title"));
					}
					if (object.has("pic_url")) {
						goods.setPic_url(object.optString("pic_url"));
					}
					if (object.has("origin_price")) {
						goods.setOrigin_price(object.optString("origin_price"));
					}
					if (object.has("now_price")) {
						goods.setNow_price(object.optString("now_price"));
					}
					if (object.has("currentQuantity")) {
						goods.setCurrentQuantity(object
								.optString("currentQuantity"));
					}
					if (object.has("detail_url")) {
						goods.setUrl(object.optString("detail_url"));
					}
					if (object.has("city")) {
						goods.setCity(object.optString("city"));
					}
					if (object.has("soldQuantity")) {
						goods.setSoldQuantity(object.optString("soldQuantity"));
					}
					today_list.add(goods);
				}

				String tom = jsonobject.getString("tomorrow_items");
				JSONArray jsonarray2 = new JSONArray(tom);
				json_size = jsonarray2.length();
				for (int j = 0; j < json_size; j++) {
					MiaoShaBean goods = new MiaoShaBean();
					JSONObject object2 = jsonarray2.getJSONObject(j);
					if (object2.has("state")) {
						goods.setState(object2.optString("state"));
					}
					if (object2.has("num_iid")) {
						goods.setNum_iid(object2.optString("num_iid"));
					}
					if (object2.has("title")) {
						goods.setTitle(object2.optString("title"));
					}
					if (object2.has("pic_url")) {
						goods.setPic_url(object2.optString("pic_url"));
					}
					if (object2.has("origin_price")) {
						goods.setOrigin_price(object2
								.optString("origin_price"));
					}
					if (object2.has("now_price")) {
						goods.setNow_price(object2.optString("now_price"));
					}
					if (object2.has("currentQuantity")) {
						goods.setCurrentQuantity(object2
								.optString("currentQuantity"));
					}
					// Tomorrow's items take their link from "url", while today's take it from
					// "detail_url".
					if (object2.has("url")) {
						goods.setUrl(object2.optString("url"));
					}
					if (object2.has("city")) {
						goods.setCity(object2.optString("city"));
					}
					if (object2.has("soldQuantity")) {
						goods.setSoldQuantity(object2
								.optString("soldQuantity"));
					}
					tom_list.add(goods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json_size;
	}

	/**
	 * index is a page number turned into an offset of 30 items per page, e.g. index 2 gives
	 * start=60. Results are appended to list, which the caller moves into Array_Cats_miaosha. The
	 * return value is the array length even if a later item fails and is not appended.
	 */
	public static int GetCatsFromData(String cid, int index, List<MiaoShaBean> list) {

		int time_start = index * 30;
		String url = "http://jkjby.deals.example/jkjby/view/tmzk_api.php?cid="
				+ cid + "&start=" + time_start + HomeActivity.yijia_url;

		String data = GetDataFromUrl(url);
		int json_size = 0;
		boolean data_isempty = data.equals("");

		if (!data_isempty) {
			try {
				JSONObject jsonobject = new JSONObject(data);
				String today = jsonobject.getString("list");
				JSONArray jsonarray = new JSONArray(today);
				json_size = jsonarray.length();
				for (int i = 0; i < json_size; i++) {
					MiaoShaBean goods = new MiaoShaBean();
					JSONObject object = jsonarray.getJSONObject(i);

					if (object.has("title")) {
						goods.setTitle(object.optString("title"));
					}
					if (object.has("pic_path")) {
						goods.setPic_url(object.optString("pic_path"));
					}
					if (object.has("price_with_rate")) {
						goods.setOrigin_price(object
								.optString("price_with_rate"));
					}
					if (object.has("price")) {
						goods.setNow_price(object.optString("price"));
					}
					// item_id fills both the url and num_iid fields. The discount value goes into
					// state.
					if (object.has("item_id")) {
						goods.setUrl(object.optString("item_id"));
					}
					if (object.has("sold")) {
						goods.setSoldQuantity(object.optString("sold"));
					}
					if (object.has("discount")) {
						goods.setState(object.optString("discount"));
					}
					if (object.has("item_id")) {
						goods.setNum_iid(object.optString("item_id"));
					}
					list.add(goods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json_size;
	}

	/**
	 * Appends to list, which the caller moves into Array_tom_miaosha, where GetMiaoshaFromData's
	 * tomorrow items go as well. is_onsale is stored as soldQuantity and start_discount as state.
	 */
	public static int GetTomMiaoshaFromData(List<MiaoShaBean> list) {

		String url = "http://jkjby.deals.example/jkjby/view/tomorrow_api.php?"
				+ HomeActivity.yijia_url;
		String data = GetDataFromUrl(url);
		boolean data_isempty = data.equals("");
		int json_size = 0;
		if (!data_isempty) {
			try {
				JSONObject jsonobject = new JSONObject(data);
				String today = jsonobject.getString("list");
				JSONArray jsonarray = new JSONArray(today);

				json_size = jsonarray.length();
				for (int i = 0; i < json_size; i++) {
					MiaoShaBean goods = new MiaoShaBean();
					JSONObject object = jsonarray.getJSONObject(i);

					if (object.has("title")) {
						goods.setTitle(object.optString("title"));
					}
					if (object.has("num_iid")) {
						goods.setNum_iid(object.optString("num_iid"));
					}
					if (object.has("pic_url")) {
						goods.setPic_url(object.optString("pic_url"));
					}
					if (object.has("origin_price")) {
						goods.setOrigin_price(object.optString("origin_price"));
					}
					if (object.has("now_price")) {
						goods.setNow_price(object.optString("now_price"));
					}
					if (object.has("currentQuantity")) {
						goods.setCurrentQuantity(object
								.optString("currentQuantity"));
					}
					if (object.has("detail_url")) {
						goods.setUrl(object.optString("detail_url"));
					}
					if (object.has("is_onsale")) {
						goods.setSoldQuantity(object.optString("is_onsale"));
					}
					if (object.has("start_discount")) {
						goods.setState(object.optString("start_discount"));
					}
					list.add(goods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json_size;
	}
}
