/*
 * Stands in for ShareSDK's QQ platform (not served), with its share parameters; it answers as
 * Platform does.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
		private String title;
		private String titleUrl;
		private String site;
		private String siteUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}

	public QQ() {
		super(NAME);
	}
}
