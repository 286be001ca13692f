/*
 * Checks connectivity by sending a GET to a fixed public site over a lazily created client with a
 * 2-second connect timeout. The result is stored in GlobalStatus.sNetworkCanUse. The flag is set
 * later on OkHttp's callback thread, so right after ping returns it still holds the previous
 * result.
 */
package com.zalvidor.shentu.util;

import com.zalvidor.shentu.constants.GlobalStatus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PingUtil {
    private static OkHttpClient client = null;
    public static void ping(){
        try {
            if(client == null){
                client = new OkHttpClient.Builder()
                        .connectTimeout(2, TimeUnit.SECONDS)
                        .build();
            }
        }catch (Exception ex){
            Tools.printExceptionInfo(ex);
        }
        try {
            if(client != null) {
                Request request = new Request.Builder()
                        .url("http://www.baidu.com")
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        GlobalStatus.sNetworkCanUse = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP response counts as a working network, whatever its status; only
                        // a transport failure clears the flag.
                        GlobalStatus.sNetworkCanUse = true;
                        response.close();
                    }
                });
            }
        }catch (Exception ex){
            Tools.printExceptionInfo(ex);
        }
    }
}
