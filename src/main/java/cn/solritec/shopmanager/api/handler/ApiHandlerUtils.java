package cn.solritec.shopmanager.api.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 
 * @ClassName: ApiHandlerUtils
 * @Description: 接口请求回调统一处理类
 * 
 */
public class ApiHandlerUtils {

	/**
	 * @Title: getT
	 * @Description: 获取实体
	 * @param response
	 * @return: 实体
	 */
	public static <T> T getT(ResponseInfo<String> response, Class<T> mClass) {
		// A null response gives null without logging.
		return response == null ? null : getT(response.result, mClass);
	}

	/**
	 * @Title: getT
	 * @Description: 获取实体
	 * @param json
	 * @return: 实体
	 */
	public static <T> T getT(String json, Class<T> mClass) {

		// Returns null on any failure: unparsable JSON, a non-zero errcode, or a missing errcode,
		// whose unboxing throws and is caught.
		T t = null;

		try {
			LogUtils.i("json:" + json);

			JSONObject jo = JSON.parseObject(json);

			int errorCode = jo.getInteger("errcode");
			String msg = jo.getString("errmsg");

			// Only errcode 0 reads "data". errmsg is only logged.
			if (errorCode == 0) {
				t = JSON.parseObject(jo.getString("data"), mClass);
			} else {
				LogUtils.w("接口请求异常：errcode=" + errorCode + " msg:" + msg);
			}

		} catch (Exception e) {
			LogUtils.w(e);
		}
		return t;
	}

	/**
	 * @Title: getListT
	 * @Description: 获取实体集合
	 * @param response
	 * @return: 实体集合
	 */
	public static <T> List<T> getListT(ResponseInfo<String> response, Class<T> mClass) {
		return response == null ? null : getListT(response.result, mClass);
	}

	/**
	 * @Title: getListT
	 * @Description: 获取实体集合
	 * @param json
	 * @return: 实体集合
	 */
	public static <T> List<T> getListT(String json, Class<T> mClass) {

		// Same contract as getT, but "data" must be a JSON array.
		List<T> t = null;

		try {
			LogUtils.i("json:" + json);

			JSONObject jo = JSON.parseObject(json);

			int errorCode = jo.getInteger("errcode");
			String msg = jo.getString("errmsg");

			if (errorCode == 0) {
				t = JSON.parseArray(jo.getString("data"), mClass);
			} else {
				LogUtils.w("接口请求异常：errcode=" + errorCode + " msg:" + msg);
			}

		} catch (Exception e) {
			LogUtils.w(e);
		}

		return t;
	}

}
