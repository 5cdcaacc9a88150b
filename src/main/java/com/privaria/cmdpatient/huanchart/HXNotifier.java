/*
 * Posts an incoming chat message as a system notification and removes it again. Every post reuses
 * the one NOTIFY_ID, so a newer message replaces the entry already shown, and reset clears
 * whichever entry is current.
 */
package com.privaria.cmdpatient.huanchart;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.easemob.chat.EMMessage;
import com.privaria.cmdpatient.R;

/**
 * 新消息的通知栏提示
 */
public class HXNotifier {

	private static final int NOTIFY_ID = 341;

	private Context appContext;
	private NotificationManager notificationManager;

	public HXNotifier(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	void onNewMsg(EMMessage message) {
		// setAutoCancel(true) makes a tap on the entry dismiss it, and the text shown is the
		// body's getMessage() result.
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("新消息")
				.setContentText(message.getBody().getMessage())
				.setAutoCancel(true).build();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * 取消通知栏的提示
	 */
	public void reset() {
		notificationManager.cancel(NOTIFY_ID);
	}
}
