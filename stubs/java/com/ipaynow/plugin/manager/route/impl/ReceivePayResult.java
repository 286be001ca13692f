// Stand-in for the IPayNow payment plugin's ReceivePayResult: the payment result callback.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
	void onIpaynowTransResult(ResponseParams responseParams);
}
