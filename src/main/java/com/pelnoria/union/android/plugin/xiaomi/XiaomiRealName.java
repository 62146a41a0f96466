package com.pelnoria.union.android.plugin.xiaomi;

import android.app.Activity;

import com.pelnoria.union.android.entity.RealNameInfo;
import com.pelnoria.union.android.plugin.IRealName;

public class XiaomiRealName extends IRealName {
    private Activity context;

    /**
     * 使用实名认证功能必须继承该接口
     *
     * @param context Activity
     */
    public XiaomiRealName(Activity context) {
        this.context = context;
    }

    /**
     * 实名认证类型
     *
     * @return int 实名认证类型值。0-无需实名认证类型，1-已开通金身计划，2-未开通金身计划
     */
    @Override
    public int getSmrzType() {
        // The fixed type values here do not depend on the user. The per-user age data comes from
        // getRealNameInfo.
        return 1;
    }

    /**
     * 防沉迷类型
     *
     * @return int
     * 渠道防沉迷返回类型
     * 1 :强制休息型，即禁止游戏玩家登录游戏
     * 2 ：后果关联性弹窗警示型，即游戏玩家登录后弹出健康游戏忠告
     * 3 : 切断充值型，即游戏玩家登录后无法进行充值
     * 4 : 展示保护型，即游戏玩家登录后，在游戏中心或游戏内指定位置显示健康游戏标识 （没有的选择4）
     * 5 : 无渠道防沉迷，无限制进入游戏
     */
    @Override
    public int getFcmType() {
        return 3;
    }

    /**
     * 获取渠道的实名信息
     *
     * @return RealNameInfo
     */
    @Override
    public RealNameInfo getRealNameInfo() {
        // Returns null when the user extension lacks errcode 200, marks adult as 409, or fails to
        // parse.
        return XiaomiSDK.getInstance().getRealNameInfo();
    }
}
