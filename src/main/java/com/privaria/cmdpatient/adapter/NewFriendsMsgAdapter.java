/*
 * Lists friend requests with one holder-cached row per InviteMessage. Pending requests (status
 * BEINVITEED) get an enabled agree button that starts AcceptTask. The task shows a progress dialog
 * and accepts the invitation through the contact manager off the UI thread. On success it sets
 * AGREED on the in-memory item and through InviteMessgeDao, then redraws. On failure it only shows
 * a toast, so the row stays pending and can be tried again.
 */
package com.privaria.cmdpatient.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.huanchart.InviteMessage;
import com.privaria.cmdpatient.huanchart.InviteMessgeDao;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.util.List;

/**
 * 好友申请列表：申请人、验证信息，未处理的可以同意
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	private Context context;
	private InviteMessgeDao messgeDao;
	private ImageLoader imageLoader;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		messgeDao = new InviteMessgeDao(context);
		imageLoader = new ImageLoader(context, R.drawable.huanchathead, 70);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hx_row_invite_msg, parent, false);
			holder = new Holder();
			holder.head = (ImageView) convertView.findViewById(R.id.invite_msg_head);
			holder.name = (TextView) convertView.findViewById(R.id.invite_msg_name);
			holder.reason = (TextView) convertView.findViewById(R.id.invite_msg_reason);
			holder.agree = (Button) convertView.findViewById(R.id.invite_msg_agree);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final InviteMessage msg = getItem(position);
		// Falls back to the sender id when no display name is stored.
		holder.name.setText(CommonUtils.isStringEmpty(msg.getBkwpName()) ? msg.getFrom() : msg.getBkwpName());
		holder.reason.setText(msg.getReason());
		imageLoader.DisplayImage(msg.getBkwpAv(), holder.head);
		// Every status other than BEINVITEED renders as already agreed, with the button disabled.
		if (msg.getStatus() == InviteMessage.Status.BEINVITEED) {
			holder.agree.setText("同意");
			holder.agree.setEnabled(true);
			holder.agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AcceptTask(msg).execute();
				}
			});
		} else {
			holder.agree.setText("已同意");
			holder.agree.setEnabled(false);
			// Clearing the listener keeps a recycled row from holding a previous row's accept
			// handler.
			holder.agree.setOnClickListener(null);
		}
		return convertView;
	}

	class Holder {
		ImageView head;
		TextView name;
		TextView reason;
		Button agree;
	}

	/**
	 * 同意好友申请
	 */
	class AcceptTask extends AsyncTask<String, String, Boolean> {
		private InviteMessage msg;
		private ProgressDialog dialog;

		AcceptTask(InviteMessage msg) {
			this.msg = msg;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在同意...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on a worker thread; the SDK reports failure by throwing, which is turned
				// into false.
				EMContactManager.getInstance().acceptInvitation(msg.getFrom());
				return true;
			} catch (EaseMobException e) {
				Log.e("accept failed!!", "reason:" + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				// Updating the item first makes notifyDataSetChanged redraw the row as agreed. The
				// DAO write stores the same status for later reads.
				msg.setStatus(InviteMessage.Status.AGREED);
				messgeDao.updateStatus(msg.getId(), InviteMessage.Status.AGREED);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "同意失败,请重试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
