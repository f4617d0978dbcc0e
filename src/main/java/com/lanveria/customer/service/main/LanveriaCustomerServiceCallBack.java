package com.lanveria.customer.service.main;

/**
 * Callbacks the customer service module uses to report errors, unread message counts and dynamic
 * info.
 */
public interface LanveriaCustomerServiceCallBack {

	/**
	 * 错误码和错误信息
	 * @param code  错误码
	 * @param msg   错误信息
	 */
	void onError(int code, String msg);

	/**
	 * 获取未读消息数的回调
	 * @param msgNum  未读消息数
	 */
	void onGetUnreadMsgNum(int msgNum);

	/**
	 * 获取动态信息的回调
	 * @param dynamicInfo  动态信息
	 */
	void onGetDynamicInfo(String dynamicInfo);
}
