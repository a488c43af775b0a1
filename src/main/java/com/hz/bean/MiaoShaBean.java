/*
 * Carries one deal as plain strings, with no parsing or checks, so prices stay as text such as
 * "9.9"; HomeTest shows that value on screen as ¥9.90.
 */
package com.hz.bean;

/**
 * One deal as ImageList reads it from the deals server.
 */
public class MiaoShaBean {
	/**
	 * For tomorrow's list this holds the start discount: HomeTest reads "3.6" from getState() of
	 * its first entry.
	 */
	private String state;
	private String num_iid;
	private String title;
	private String pic_url;
	/**
	 * HomeTest shows a now_price of 9.90 against an origin_price of 39.00 as 2.5折, which is 9.90 /
	 * 39.00 ≈ 0.254 times ten, to one decimal.
	 */
	private String origin_price;
	private String now_price;
	private String currentQuantity;
	private String url;
	private String city;
	private String soldQuantity;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getOrigin_price() {
		return origin_price;
	}

	public void setOrigin_price(String origin_price) {
		this.origin_price = origin_price;
	}

	public String getNow_price() {
		return now_price;
	}

	public void setNow_price(String now_price) {
		this.now_price = now_price;
	}

	public void setCurrentQuantity(String currentQuantity) {
		this.currentQuantity = currentQuantity;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSoldQuantity(String soldQuantity) {
		this.soldQuantity = soldQuantity;
	}
}
