package com.pelnoria.union.android.plugin;

import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.entity.RealNameInfo;

/**
 * The base a real-name plugin extends. RealNameRepository forwards to it.
 */
public abstract class IRealName {

	/**
	 * 实名认证类型，2和3表示由渠道绑定实名信息
	 */
	public abstract int getSmrzType();

	/**
	 * 防沉迷类型
	 */
	public abstract int getFcmType();

	/**
	 * 渠道的实名信息，没有时返回null
	 */
	public abstract RealNameInfo getRealNameInfo();

	/**
	 * 由渠道绑定实名信息，结果通过TowerUnionSDK.TowerUnionRealNameCallback返回。
	 * A channel that binds real names overrides this; without one there is nothing to bind, so the
	 * player goes on as a tourist (19).
	 */
	public void BindRealNameInfo() {
		TowerUnionSDK.getInstance().TowerUnionRealNameCallback(19, null);
	}
}
