/*
 * Adapts the union IPay contract to Xiaomi by forwarding each pay request, with the Activity given
 * at construction, to the shared XiaomiSDK instance; it offers no channel extension.
 */
package com.pelnoria.union.android.plugin.xiaomi;

import android.app.Activity;

import com.pelnoria.union.android.entity.ProductInfo;
import com.pelnoria.union.android.plugin.IPay;

public class XiaomiPay implements IPay{
    private Activity context;

    public XiaomiPay(Activity context) {
        this.context = context;
    }


    @Override
    public void pay(ProductInfo productInfo) {
        XiaomiSDK.getInstance().pay(context,productInfo);

    }

    @Override
    public String getChannelExtension() {
        return null;
    }
}
