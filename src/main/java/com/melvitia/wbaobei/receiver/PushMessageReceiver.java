/*
 * Handles broadcasts for Baidu push messages, bind results and notifications, and also boot
 * completion and connectivity changes. Message and notification-show broadcasts read
 * Tool.getCount, add one, save it, and post a notification under the fixed id 123, so each new one
 * replaces the last; tapping it opens MainActivity. A bind result with error 0 saves the channel,
 * user and app ids only if no channel id is stored yet. Boot and network-available events call
 * Tool.startMyService, and connectivity changes set the static isNetSuc flag.
 */
package com.melvitia.wbaobei.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.melvitia.wbaobei.MainActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * Static and shared by every receiver instance; only connectivity broadcasts change it, and it
	 * stays true until one reports no network.
	 */
	public static boolean isNetSuc = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")){
			
			 // The counter is read, incremented and saved, for example 4 becomes 5; the
			 // notification id does not use it.
			 int id = Tool.getCount(context);
			 id = id + 1;
			 Tool.saveCount(context, id);

		        // The text from the message_string extra becomes both the ticker and the body.
		        String content = intent.getExtras().getString("message_string");

		        System.out.println("content ："+content);
		        
		        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        
		        Intent intentxx = new Intent(context,MainActivity.class);
		    	
		        // Wrap the intent as PendingIntent
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentxx, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		        // Now we can create the notification
		        Notification notification = new Notification();
		        notification.icon = R.drawable.ic_launcher;
		        notification.tickerText = content;
		        notification.defaults |= Notification.DEFAULT_SOUND;
		        notification.defaults |= Notification.DEFAULT_VIBRATE;
		        notification.defaults |= Notification.DEFAULT_LIGHTS;
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        // recoverBuilder turns the notification set up above into a builder, which then
		        // adds the title, the text and the tap intent.
		        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("卫宝贝").setContentText(content).setContentIntent(pendingIntent).build();

		        // Finally we can let the notification be displayed 
		        notificationManager.notify(123, notification);
		}	
		else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")){
			// Only bind results are handled; any other method is ignored.
			String method = intent.getStringExtra("method");
			if ("method_bind".equals(method)) {
                // The error is read from the extra named error_msg and defaults to 0, so a missing
                // extra counts as success.
                int errorCode = intent.getIntExtra("error_msg", 0);
                String content = "";
                if (intent.getByteArrayExtra("content") != null) {
                    // Decoded with the platform's default charset.
                    content = new String(intent.getByteArrayExtra("content"));
                }
                if (errorCode == 0) {
                	String appid = "";
                    String channelid = "";
                    String userid = "";
                    try {
                 	  // Expects a response_params object holding appid, channel_id and user_id; on
                 	  // a parse error, any value not yet read stays an empty string.
                 	  JSONObject jsonContent = new JSONObject(content);
                	  JSONObject jsonParams = jsonContent.getJSONObject("response_params");
                	  appid = jsonParams.getString("appid");
                	  channelid = jsonParams.getString("channel_id");
                	  userid = jsonParams.getString("user_id");
                	  System.out.println("appid ======= "+appid);
                	  System.out.println("channelid ======= "+channelid);
                	  System.out.println("userid ======= "+userid);
                	 }catch (JSONException e) {
                	}
                    // Saves only when no channel id is stored, so a later bind does not overwrite
                    // the first; an empty channelid from a parse failure can still be saved.
                    if(Tool.getChannelId(context).equals("")){
                    	Tool.saveCahnnelId(context, channelid, userid, appid);
                    }
                    
                }
            } 
		}else if (!intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			if(intent.getAction().equals("com.baidu.android.pushservice.action.notification.SHOW")){
				
				 int id = Tool.getCount(context);
				 id = id + 1;
				 Tool.saveCount(context, id);

				 Bundle bundle = intent.getExtras();
				 Object publicMsg = bundle.get("public_msg");
				 String result = publicMsg.toString();
				 String[] res = result.split("\n");
				 String title;
				 String content = "";
				 try {
					 title = res[3].split("=")[1];
					 content = res[4].split("=")[1];
				} catch (Exception e) {
					title = "";
				}
		        
		        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        
		        Intent intentxx = new Intent(context,MainActivity.class);
		    	
		        // Wrap the intent as PendingIntent
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentxx, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		        // Now we can create the notification
		        Notification notification = new Notification();
		        notification.icon = R.drawable.ic_launcher;
		        notification.tickerText = content;
		        notification.defaults |= Notification.DEFAULT_SOUND;
		        notification.defaults |= Notification.DEFAULT_VIBRATE;
		        notification.defaults |= Notification.DEFAULT_LIGHTS;
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Same builder steps as the message branch, but with the parsed title.
				notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();

		        // Finally we can let the notification be displayed 
		        notificationManager.notify(123, notification);
			}else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
				// After boot, Tool.startMyService is called with the receiver's context.
				Tool.startMyService(context);
			}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// When no network is active this returns null, which is treated as no network.
				NetworkInfo info=connectivityManager.getActiveNetworkInfo();
				if(info!=null&&info.isAvailable()){
					String name=info.getTypeName();
					Tool.toastShow(context, "有可用网络"+name);
					// The flag is set before Tool.startMyService is called again.
					isNetSuc = true;
					Tool.startMyService(context);
				}else{
					// Turns false and stays so until a broadcast reports an available network.
					isNetSuc = false;
					Tool.toastShow(context, "没有有可用网络");
				}
			}
		}
	}

}
