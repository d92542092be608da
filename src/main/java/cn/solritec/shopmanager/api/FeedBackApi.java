/*
 * Sends the user's feedback text as parameter content under action FeedBack, on top of the shared
 * API parameters.
 */
package cn.solritec.shopmanager.api;

import cn.solritec.shopmanager.api.base.ApiApi;

/**
 * 
 * @ClassName: FeedBackApi
 * @Description: 意见反馈
 * 
 */
public class FeedBackApi extends ApiApi {
	private String content;

	public FeedBackApi(String content) {
		this.content = content;
	}

	@Override
	protected void initParams() {
		super.initParams();
		params.addQueryStringParameter("a", "FeedBack");
		params.addQueryStringParameter("content", content);
	}
}
