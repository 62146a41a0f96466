/*
 * Lazily created singleton holding the payment plugin that init loads from PluginFactory with id
 * 2. Until init yields a plugin, pay does nothing and getChannelExtension returns an empty string.
 */
package com.pelnoria.union.android.plugin;

import com.pelnoria.union.android.entity.ProductInfo;

public class PayRepository {

    private IPay payPlugin;
    private static PayRepository instance;
    //单例模式
    public static PayRepository getInstance(){
        if(instance==null){
            instance=new PayRepository();
        }
        return instance;
    }

    public void init(){
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);

    }
    public void pay(ProductInfo productInfo){
        if (payPlugin!=null){
            payPlugin.pay(productInfo);
        }
    }

    public String getChannelExtension(){
        return payPlugin == null ? "" :payPlugin.getChannelExtension();
    }
}
