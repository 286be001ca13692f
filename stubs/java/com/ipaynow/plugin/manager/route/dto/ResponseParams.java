// Stand-in for the IPayNow payment plugin's ResponseParams: the payment result fields.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
	public String respCode;
	public String errorCode;
	public String respMsg;
}
