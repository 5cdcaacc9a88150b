/*
 * Contact-list screen with a doctor tab and a friend tab that swap two lazily created child
 * fragments in one container, plus an add button that opens a category dialog. setSelectedMenu
 * does each switch in one transaction: resetAll restyles both tabs as unselected and hides
 * whichever fragments exist, then the chosen one is added on first use or shown. The index field
 * carries the dialog's choice to toAddActivity, which passes it on and resets it.
 */
package com.privaria.cmdpatient.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.AddContactActivity;

@SuppressLint("NewApi")
public class AdresslistFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Tab ids for setSelectedMenu; MENU_DOCTOR is the tab shown when the view is created.
	 */
	public static final int MENU_DOCTOR = 0;

	private static final int MENU_FRIEND = 1;
	/**
	 * Category chosen in the add dialog, 0 for the first entry and 1 for the second; read by
	 * toAddActivity.
	 */
	private int index = 0;

	/**
	 * Taken from the host activity, so the child fragments live in the activity's fragment
	 * manager.
	 */
	private FragmentManager fManager;
	/**
	 * Created on first selection, then only hidden and shown, so it stays attached across tab
	 * switches.
	 */
	private DoctorFragment doctorFragment;
	private FriendFragment friendFragment;

	private ImageView add;
	private TextView doctor;
	private TextView friend;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.adress_list, null);
		init(view);
		// Must run after init, which sets fManager and the tab views that setSelectedMenu uses.
		setSelectedMenu(MENU_DOCTOR);
		return view;
	}
	
	
	
	/**
	 * Forwards to the doctor fragment if it exists and is visible, otherwise to the friend
	 * fragment if visible; does nothing when neither is.
	 */
	public void refresh() {
		if (doctorFragment == null || doctorFragment.isHidden()) {
			if (friendFragment != null && !friendFragment.isHidden())
				friendFragment.refresh();
		} else
			doctorFragment.refresh();
	}



	private void init(View view) {
		fManager = getActivity().getSupportFragmentManager();

		add = (ImageView) view.findViewById(R.id.adress_list_add);
		doctor = (TextView) view.findViewById(R.id.adress_list_doctor);
		friend = (TextView) view.findViewById(R.id.adress_list_friend);

		add.setOnClickListener(this);
		doctor.setOnClickListener(this);
		friend.setOnClickListener(this);
	}

	// 设置选中的菜单并显示对应fragment
	private void setSelectedMenu(int menu) {
		// The hides from resetAll and the add or show below go into this single transaction and
		// commit together.
		FragmentTransaction transaction = fManager.beginTransaction();
		resetAll(transaction);
		switch (menu) {
		case MENU_DOCTOR:
			if (doctorFragment == null) {
				doctorFragment = new DoctorFragment();
				// Added rather than replaced, so the other fragment stays attached and can be
				// shown again later.
				transaction.add(R.id.adress_list_menu_fragment, doctorFragment);
			} else {
				transaction.show(doctorFragment);
			}
			// 改变底部图标、字体颜色
			doctor.setBackground(getDrawableFromSrc(R.drawable.doctor_menu_selected));
			doctor.setTextColor(getColorFromSrc(R.color.white));
			break;

		case MENU_FRIEND:
			if (friendFragment == null) {
				friendFragment = new FriendFragment();
				transaction.add(R.id.adress_list_menu_fragment, friendFragment);
			} else {
				transaction.show(friendFragment);
			}
			// 改变底部图标、字体颜色
			friend.setBackground(getDrawableFromSrc(R.drawable.friend_menu_selected));
			friend.setTextColor(getColorFromSrc(R.color.white));
			break;
			
		// An unknown id still commits a transaction that leaves both fragments hidden and both
		// tabs unselected.
		default:
			break;
		}
		transaction.commit();
	}

	// 显示之前先把两个fragment隐藏
	private void resetAll(FragmentTransaction transaction) {
		// 设置底部图标和字体颜色
		doctor.setTextColor(getColorFromSrc(R.color.main_color));
		friend.setTextColor(getColorFromSrc(R.color.main_color));
		doctor.setBackground(getDrawableFromSrc(R.drawable.doctor_menu_nomal));
		friend.setBackground(getDrawableFromSrc(R.drawable.friend_menu_nomal));

		// Only fragments already created are hidden; a null one was never added.
		if (doctorFragment != null)
			transaction.hide(doctorFragment);
		if (friendFragment != null)
			transaction.hide(friendFragment);
	}
	
	private void toAddActivity(){
		Intent intent=new Intent();
		intent.setClass(getActivity(), AddContactActivity.class);
		// Sent as 0 for the first dialog entry and 1 for the second.
		intent.putExtra("index", index);
		startActivity(intent);
		// Reset so the next dialog starts from the same value as its preselected item.
		index=0;
	}

	private void showSelected(){
		// 与对话框默认选中的第一项保持一致
		index=0;
		// Array positions are the values index takes, so order here decides what is passed on.
		final String categories[]={"医生","亲友"};
		Dialog dialog=new AlertDialog.Builder(getActivity())
		.setTitle("请选择添加类别")
		.setIcon(R.drawable.ic_launcher)
		.setSingleChoiceItems(categories, 0,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only records the selection; nothing opens until the positive button is pressed.
				index=which;
				Log.i("which", which+"");
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reads index, which is still 0 if the user confirmed without touching the list.
				toAddActivity();
			}
		}).create();
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adress_list_add:
			showSelected();
			break;
		case R.id.adress_list_doctor:
			setSelectedMenu(MENU_DOCTOR);
			break;
		case R.id.adress_list_friend:
			setSelectedMenu(MENU_FRIEND);
			break;
		default:
			break;
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
