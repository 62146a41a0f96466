/*
 * Lazily created singleton holding the real-name plugin loaded from PluginFactory with id 7 in
 * init. Until init yields a plugin, every call has a no-plugin fallback: binding does nothing,
 * getRealNameInfo returns null and both type queries return 0.
 */
package com.pelnoria.union.android.plugin;

import com.pelnoria.union.android.entity.RealNameInfo;

public class RealNameRepository {
    private IRealName realNamePlugin;
    private static RealNameRepository instance;
    private RealNameRepository() {
    }

    //单例模式
    public static RealNameRepository getInstance() {
        if (instance == null) {
            instance = new RealNameRepository();
        }
        return instance;
    }

    public void init() {
        // The cast throws ClassCastException if the factory returns an object that is not an
        // IRealName; a null result keeps the fallbacks active.
        realNamePlugin = (IRealName) PluginFactory.getInstance().initPlugin(7);

    }

    public void BindRealNameInfo() {
        if (realNamePlugin != null) {
            realNamePlugin.BindRealNameInfo();
        }
    }

    /**
     * 获取实名制(防沉迷)参数
     */
    public RealNameInfo getRealNameInfo() {
        return realNamePlugin == null ? null : realNamePlugin.getRealNameInfo();
    }

    /**
     * 是否开启防沉迷提醒
     */
    public int getFcmType() {
        // 0 is returned when no plugin is loaded, the same default as getSmrzType.
        return realNamePlugin == null ? 0 : realNamePlugin.getFcmType();
    }

    /**
     * 是否开启实名制
     */
    public int getSmrzType() {
        return realNamePlugin == null ? 0 : realNamePlugin.getSmrzType();
    }
}
