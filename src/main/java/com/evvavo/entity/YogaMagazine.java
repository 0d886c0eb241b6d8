/*
 * Holds one magazine article as a list receives it: an identifier, a title, a summary, two picture
 * addresses, the time it was added and a display flag, all kept as strings. Values are read and
 * written only through plain getters and setters that do no checks.
 */
package com.evvavo.entity;

/**
 * Plain holder for one magazine article of a list; content holds the server's summary.
 */
public class YogaMagazine {
	/**
	 * Any field never set stays null, and no setter trims or validates its value.
	 */
	private String id;// 文章ID
	private String title;// 标题
	private String content;// 摘要
	private String pic;// 大图地址
	private String smallpic;// 小图地址
	private String addtime;// 添加时间
	private String display;// 是否大图显示

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSmallpic() {
		return smallpic;
	}

	public void setSmallpic(String smallpic) {
		this.smallpic = smallpic;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
