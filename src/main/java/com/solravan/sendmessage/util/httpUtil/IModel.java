/*
 * Wraps a JSON server answer and turns its fields into values and side effects for the app.
 * AjaxResult parses the answer text with fastjson when constructed. Its init step stores any
 * device number in shared preferences. It then checks the version data and may open the update
 * screen. Accessors read the parsed object, mostly the payload under "obj". Parsing channel data
 * also writes the ad flag to preferences.
 */
package com.solravan.sendmessage.util.httpUtil;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.UpDataVersionBean;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.upData.UpDataVersionActivity;

import java.io.Serializable;
import java.util.List;

public interface IModel extends Constant {
	
	interface OnModelCallbackListener{
		
		void onResult(Object result, int code, String msg);
		
	}
	

	
	public static class AjaxResult implements Serializable {
		private JSONObject jsonObj;
		/**
		 * This form always runs the version check, so building a result can start the update
		 * screen; pass false to the two-argument form to skip it.
		 */
		public AjaxResult(String data) {
			init(data);
			checkVerSionData();
		}
		
		public AjaxResult(String data, Boolean isNeedUpDate) {
			// init must come first because every accessor and the version check read jsonObj.
			init(data);
			if(isNeedUpDate){
				checkVerSionData();
			}
		}


		private void init(String data) {
			jsonObj = JSON.parseObject(data);
			// An empty body parses to null; it is read as an answer with no fields, so getCode()
			// gives -1.
			if (jsonObj == null) {
				jsonObj = new JSONObject();
			}
			try {
				Log.e("resultData:", jsonObj.toJSONString());
				// commit() writes the preference synchronously before the constructor returns. An
				// answer without the number keeps the stored one.
				String virtualDeviceNumber = jsonObj.getString("virtualDeviceNumber");
				if (virtualDeviceNumber != null) {
					MyApplication.editor.putString(HYContent.VirtualDeviceNumber,  virtualDeviceNumber).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public int getCode() {
			// Only the exact text "success" maps to 200; a missing status or any other value, such
			// as "fail", gives -1.
			String status = jsonObj.getString("status");
			if (status != null && status.equals("success"))
				return 200;
			else
				return -1;
				
		}
		
		public JSONObject getJsonObj() {
			return jsonObj;
		}
		
		public String getMsg() {
			// Returns null when the answer has no such key.
			return jsonObj.getString("massage");
		}
		
		public String getObj() {
			// The same "obj" key is read as text here, as an object below and as an array after
			// that; the caller picks the form that fits the answer.
			return jsonObj.getString("obj");
		}
		/**
		 * 获取数据
		 */
		public JSONObject getData() {
			return jsonObj.getJSONObject("obj");
		}
		
		public JSONArray getJSONArrayData() {
			return jsonObj.getJSONArray("obj");
		}

		public String getKey() {
			return jsonObj.getString("key");
		}
		
		public String getStatus() {
			return jsonObj.getString(("status"));
		}
		public String getString(String key) {
			return jsonObj.getString(key);
		}
		public int getInt(String key) {
			// fastjson's getIntValue gives 0 for a missing key, so 0 can't be told apart from an
			// absent value.
			return jsonObj.getIntValue(key);
		}
		/**
		 * 获取广告渠道
		 */
		public AdvertisingDisCon getAdvertisingDisCon() {
			// The value is written back to JSON text so one typed list parse can build the beans.
			List<AdvertisingDisCon> list = JSON.parseArray(JSON.toJSONString(jsonObj.get("advertisingDisCon")), AdvertisingDisCon.class);
			AdvertisingDisCon disCon;
			// An absent or empty list yields a default bean with null fields and isShow false;
			// otherwise only the first entry is used.
			if(list == null || list.size() == 0){
				disCon = new AdvertisingDisCon();
			}else{
				disCon = list.get(0);
			}
			return disCon;
		}

		public List<AdvertisingDisCon> getAdvertisingDisCons(){
			// Unlike getAdvertisingDisCon, no fallback is applied, so the caller must handle an
			// absent or empty list.
			return JSON.parseArray(JSON.toJSONString(jsonObj.get("advertisingDisCon")), AdvertisingDisCon.class);
		}
		/**
		 * Plain bean filled by fastjson through its setters; one entry of the "advertisingDisCon"
		 * list.
		 */
		public static class AdvertisingDisCon{
			private String advertisementChannel;
			private String advertisementId;
			private String advertisementType;
			private String advertisementTypeStr;
			private boolean isShow;

			/**
			 * @return 广告渠道
			 */
			public String getAdvertisementChannel() {
				return advertisementChannel;
			}

			public void setAdvertisementChannel(String advertisementChannel) {
				this.advertisementChannel = advertisementChannel;
			}

			public String getAdvertisementType() {
				return advertisementType;
			}

			public void setAdvertisementType(String advertisementType) {
				this.advertisementType = advertisementType;
			}

			/**
			 * @return 广告类型
			 */
			public String getAdvertisementTypeStr() {
				return advertisementTypeStr;
			}

			public void setAdvertisementTypeStr(String advertisementTypeStr) {
				this.advertisementTypeStr = advertisementTypeStr;
			}

			public String getAdvertisementId() {
				return advertisementId;
			}

			public void setAdvertisementId(String advertisementId) {
				this.advertisementId = advertisementId;
			}

			public boolean isShow() {
				return isShow;
			}

			public void setShow(boolean show) {
				isShow = show;
			}
		}

		/**
		 * 获取是否需要升级的数据
		 */
		public UpDataVersionBean getVersionData() {

			// An answer without "versionData" gives null, which checkVerSionData replaces with an
			// empty bean.
			return JSON.parseObject(JSON.toJSONString(jsonObj.getJSONObject("versionData")), UpDataVersionBean.class);
		}

		public void checkVerSionData() {
			UpDataVersionBean bean = getVersionData();
			if(bean == null){
				bean = new UpDataVersionBean();
			}
			if (bean.isUpdate()){
				// An update flag without an appH5Index value opens no screen.
				if(StringUtils.isEmpty(bean.getAppH5Index())){
					return;
				}
				Intent i = new Intent(MyApplication.instance, UpDataVersionActivity.class);
				i.putExtra("upData", bean);
				// A new-task flag is needed because the activity is started from the application
				// context rather than from an activity.
				i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				MyApplication.instance.startActivity(i);
			}

		}

		/**
		 * 解析渠道数据，并保存当前渠道是否展示广告
		 */
		public List<AppChannelData> getappChannelData() {
			List<AppChannelData> list = JSON.parseArray(JSON.toJSONString(jsonObj.getJSONArray("appChannelData")), AppChannelData.class);
			// The stored channel mark, or "" if none, is matched against each entry's
			// appStorekeyMark.
			String markStr = MyApplication.mSettings.getString("channel","");
			boolean isShowChuaShanJiaAdvertisement = false;

			if(list!=null){
				for (AppChannelData data:list){
					if(!StringUtils.isEmpty(data.getAppStorekeyMark()) && data.getAppStorekeyMark().equals(markStr)){
						// Every matching entry overwrites the flag, so with duplicate marks the
						// last one wins; no match leaves it false.
						isShowChuaShanJiaAdvertisement = data.isShowAdvertisement();
					}
				}
			}

			// The flag is written even when the list is absent, so such an answer resets it to
			// false.
			MyApplication.editor.putBoolean("is_show_chuanshanjia", isShowChuaShanJiaAdvertisement).commit();
			return list;
		}

		/**
		 * Bean for one "appChannelData" entry, filled by fastjson through its setters.
		 */
		public static class AppChannelData {
			private String appStorekeyMark;
			private boolean showAdvertisement;

			public String getAppStorekeyMark() {
				return appStorekeyMark;
			}

			public void setAppStorekeyMark(String appStorekeyMark) {
				this.appStorekeyMark = appStorekeyMark;
			}

			public boolean isShowAdvertisement() {
				return showAdvertisement;
			}

			public void setShowAdvertisement(boolean showAdvertisement) {
				this.showAdvertisement = showAdvertisement;
			}
		}
	}
	
	void cancelAllRequest(String... url);
}
