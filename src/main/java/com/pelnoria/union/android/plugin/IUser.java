/*
 * Lists the account operations a user plugin must supply, from login and logout to phone binding,
 * the user centre, the floating window and more-games. UserRepository forwards each of these calls
 * to the instance it loads.
 */
package com.pelnoria.union.android.plugin;

import com.pelnoria.union.android.entity.RoleInfo;
import com.pelnoria.union.android.entity.UserInfo;

public interface IUser {

	/**
	 * 用户登录
	 */
	void login();

	/**
	 * 退出游戏
	 */
	void exitGame();


	/**
	 * CP给渠道发送角色等级UserInfo
	 */

	void sendRoleInfo(RoleInfo roleInfo,UserInfo userInfo);



	/**
	 * 登出
	 */
	void logout();



	/**
	 * 绑定手机号接口
	 */
	void BindPhone();

	/**
	 * 用户中心
	 */
	void accountCenter();

	/**
	 * 是否显示悬浮窗
	 */
	void showWindowManager(boolean show);

	/**
	 *  调用更多游戏接口
	 */
	void MoreGames();

	/**
	 *  判断是否显示更多游戏接口
	 */
	boolean IsShowMoreGames();

	/**
	 *  判断是否使用联合退出游戏
	 */
	boolean isUnionExitGame();

    /**
     * 第三方扩展字段
     */
	String Extension();

	/**
	 * 是否显示音乐开关
	 */
	int IsMusic();

}
