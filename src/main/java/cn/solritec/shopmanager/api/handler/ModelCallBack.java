/*
 * Turns a string HTTP callback into one that hands subclasses a parsed entity. On success the raw
 * response is kept and its body is parsed by ApiHandlerUtils.getT into the subclass's type
 * argument. On failure callBack receives null. A null entity can therefore mean a transport
 * failure, a nonzero errcode or a body that did not parse.
 */
package cn.solritec.shopmanager.api.handler;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 
 * @ClassName: ModelCallBack
 * @Description: 实体封装回调
 * 
 */

public abstract class ModelCallBack<T> extends RequestCallBack<String> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		this.responseInfo = responseInfo;
		callBack(ApiHandlerUtils.getT(responseInfo, getClassT()));
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		callBack(null);
	}

	private ResponseInfo<String> responseInfo;

	public ResponseInfo<String> getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo<String> responseInfo) {
		this.responseInfo = responseInfo;
	}

	public abstract void callBack(T t);

	/**
	 * Reads T from the direct generic superclass, so it only finds a class when the subclass
	 * itself fixes T, e.g. new ModelCallBack<Shop>() {...} gives Shop; otherwise it returns null.
	 */
	private Class<T> getClassT() {

		Class<T> entityClass = null;

		Type t = getClass().getGenericSuperclass();
		if (t instanceof ParameterizedType) {
			entityClass = ((Class<T>) ((ParameterizedType) t).getActualTypeArguments()[0]);
		}
		return entityClass;
	}
}
