package com.pelnoria.union.android.plugin;

import com.pelnoria.union.android.entity.ProductInfo;

/**
 * The contract a pay plugin implements. PayRepository forwards to it.
 */
public interface IPay {

	/**
	 * 渠道支付，结果通过TowerUnionSDK.TowerUnionPayCallback返回
	 */
	void pay(ProductInfo productInfo);

	/**
	 * 下单时随订单上传的渠道扩展信息
	 */
	String getChannelExtension();
}
