/*
 * Lazily created singleton that forwards every IUser call to the user plugin loaded from
 * PluginFactory with id 1 in init. Until init has produced a plugin, the action methods do nothing
 * and the queries return fixed defaults, so callers can use it before or without a plugin.
 */
package com.pelnoria.union.android.plugin;

import com.pelnoria.union.android.entity.RoleInfo;
import com.pelnoria.union.android.entity.UserInfo;

public class UserRepository {

	private IUser userPlugin;
	private static UserRepository instance;
	//单例模式
	public static UserRepository getInstance() {
		if (instance == null) {
			instance = new UserRepository();
		}
		return instance;
	}

	public void init() {
		// Calling init again asks the factory once more and replaces the held plugin.
		userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
	}

	public void ShowLoginView() {
		if (userPlugin != null) {
			userPlugin.login();
		}
	}
	public void ShowExitGame() {
		if (userPlugin != null) {
			userPlugin.exitGame();
		}
	}

	public void Logout() {
		if (userPlugin != null) {
			userPlugin.logout();
		}
	}


	public void SendRoleInfo(RoleInfo roleInfo, UserInfo userInfo) {
		if (userPlugin != null) {
			userPlugin.sendRoleInfo(roleInfo,userInfo);
		}
	}


	public void BindPhone() {
		if (userPlugin != null) {
			userPlugin.BindPhone();
		}
	}

	public void ShowUserCenter() {
		if (userPlugin != null) {
			userPlugin.accountCenter();
		}
	}
	public void ShowWindowManager(boolean show) {
		if (userPlugin != null) {
			userPlugin.showWindowManager(show);
		}
	}
	public void MoreGames() {
		if (userPlugin != null) {
			userPlugin.MoreGames();
		}
	}
	public boolean IsShowMoreGames(){
		// With no plugin both IsShowMoreGames and IsUnionExitGame answer true, so those features
		// stay on by default.
		return userPlugin == null ? true :userPlugin.IsShowMoreGames();
	}

	public boolean IsUnionExitGame(){
		return userPlugin == null ? true :userPlugin.isUnionExitGame();
	}
	public String Extension(){
		// Empty string when no plugin is loaded.
		return userPlugin == null ? "" :userPlugin.Extension();
	}
	public int IsMusic(){
		// 2 is the fallback when no plugin is loaded, otherwise the plugin's own value is returned
		// unchanged.
		return userPlugin == null ? 2 :userPlugin.IsMusic();
	}

}
