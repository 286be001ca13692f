/*
 * Reads a device MAC address and chooses its source by Android SDK level. Below M it uses the
 * Wi-Fi connection info; from M up to N it reads the wlan0 or eth0 sysfs file through a shell
 * command; from N on it scans the network interfaces. getAddress replaces a null result with the
 * fixed fallback address, while an empty string from getMacFromWifi passes through unchanged.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacUtil {
	public static String getAddress(Context context) {
		final String sMacDefault = "02:00:00:00:00:00";
		Tools.log("SDK_INT = " + Build.VERSION.SDK_INT);
		String mac = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			//Android版本号 < 23
			mac = getMacFromWifi(context);
		}else if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M && Build.VERSION.SDK_INT <Build.VERSION_CODES.N){
			mac = getMacFromFile();
		}else if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
			mac = getMacFromHardware();
		}
		if(mac == null){
			mac = sMacDefault;
		}
		return mac;
	}

	/**
	 * Returns an empty string for a null context but null when no connection info is available; a
	 * non-empty address is upper-cased.
	 */
	public static String getMacFromWifi(Context context){
		String mac = "";
		if (context == null) {
			return mac;
		}
		WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifiMan.getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == wifiInfo) {
			return null;
		}
		mac = wifiInfo.getMacAddress();

		if (!TextUtils.isEmpty(mac)) {
			mac = mac.toUpperCase(Locale.ENGLISH);
		}
		return mac;
	}

	//检查网络设备MAC地址
	public static String getMacFromFile(){
		// Falls back to eth0 only when wlan0 gives null or an empty line.
		String strMac=callCmd("cat /sys/class/net/wlan0/address");
		if (strMac == null || strMac.isEmpty()){
			strMac = callCmd("cat /sys/class/net/eth0/address");
		}
		return strMac;
	}

	/**
	 * Runs the command and returns only its first output line, trimmed. It returns null if there
	 * is no output or exec fails, and the process is destroyed once the line is read.
	 */
	private static String callCmd(String cmdStr) {
		String str = "";
		String macSerial = null;
		try {
			Process pp = Runtime.getRuntime().exec(cmdStr);
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			try (LineNumberReader input = new LineNumberReader(ir)) {
				for (; null != str;) {
					str = input.readLine();
					if (str != null) {
						Tools.log("str  = " + str);
						macSerial = str.trim();
						break;
					}
				}
			} finally {
				pp.destroy();
			}
		} catch (IOException ex) {
			Tools.log(ex.getMessage());
		}
		return macSerial;
	}

	/**
	 * Returns wlan0's address as soon as it is seen. Otherwise eth0 is kept at the front of the
	 * list so it wins, and other interfaces keep enumeration order. For example, rmnet0 then eth0
	 * gives [eth0, rmnet0] and returns eth0's address. Interfaces with no address or with the
	 * fallback value are skipped, and with none left the fallback is returned, so the result is
	 * never null.
	 */
	private static String getMacFromHardware(){
		final String sMacDefault = "02:00:00:00:00:00";
		ArrayList<String> macTmp = new ArrayList<>();
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				byte[] macBytes = nif.getHardwareAddress();
				String mac = bytesToString(macBytes);
				if(mac != null && !mac.equals(sMacDefault)){
					Tools.log(nif.getName() + " " + mac);
					if(nif.getName().equalsIgnoreCase("wlan0")){
						return mac;
					}else if(nif.getName().equalsIgnoreCase("eth0")){
						macTmp.add(0, mac);
					}else{
						macTmp.add(mac);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String macDefault = sMacDefault;
		if(macTmp.size() > 0){
			macDefault = macTmp.get(0);
		}
		return macDefault;
	}

	private static String bytesToString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (byte b : bytes) {
			// %02X on a byte prints two unsigned hex digits, so {0x0A, (byte)0xFF} builds "0A:FF:"
			// before the trailing colon is removed.
			buf.append(String.format("%02X:", b));
		}
		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}
}
