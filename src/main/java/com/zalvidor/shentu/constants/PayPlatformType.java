/*
 * Maps each payment channel to a fixed integer code from 1 to 4. equals(int) compares a raw code
 * to it and does not override Object.equals.
 */
package com.zalvidor.shentu.constants;

public enum PayPlatformType {
    WECHAT (1),
    ALIPAY (2),//直接使用支付宝支付
    WECHAT_MINI (3),//微信小程序支付
    WECHAT_NOW_PAY_WAP (4);//微信&支付宝 WAP支付（网页支付）
 
    private int value = 0;  

    PayPlatformType(int value) {
        this.value = value;  
    }  

   public int value() {  
     return this.value;
   } 
   
   public boolean equals(int value){
    	return this.value == value;
    }
}
