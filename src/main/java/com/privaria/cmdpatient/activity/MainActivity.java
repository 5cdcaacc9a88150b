/*
 * Host screen with five bottom menu labels. Each label's index is also its slot in fragments.
 * setSelectedMenu recolours the labels and hides every fragment created so far. It then adds the
 * chosen fragment on first use, or shows it again. A static instance, set in onCreate and cleared
 * in onDestroy, lets PatientApp and DemoHXSDKHelper push new-message, contact and network events
 * from other threads. Each event hops through runOnUiThread and only reaches a fragment that
 * exists and has a view.
 */
package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.fragment.AdresslistFragment;
import com.privaria.cmdpatient.fragment.BloodPresFragment;
import com.privaria.cmdpatient.fragment.ChartFragment;
import com.privaria.cmdpatient.fragment.MedicineFragment;
import com.privaria.cmdpatient.fragment.MineFragment;

/**
 * 主界面：用药、血压、聊天、通讯录、我的五个菜单，并把环信和网络的事件转给对应的fragment
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * These constants index both menus and fragments, so they must match the order of the menus
	 * array built in onCreate.
	 */
	public static final int MENU_MEDICINE = 0;
	public static final int MENU_BLOOD = 1;
	public static final int MENU_CHAT = 2;
	public static final int MENU_CONTACT = 3;
	public static final int MENU_MINE = 4;

	private static MainActivity instance;

	private FragmentManager fManager;
	/** 各菜单的fragment，下标为菜单，第一次选中时创建 */
	private Fragment[] fragments;

	private TextView[] menus;

	/**
	 * 当前显示的主界面，没有时为null
	 */
	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		instance = this;
		fManager = getSupportFragmentManager();
		menus = new TextView[] {
				(TextView) findViewById(R.id.main_tab_medicine),
				(TextView) findViewById(R.id.main_tab_blood),
				(TextView) findViewById(R.id.main_tab_chat),
				(TextView) findViewById(R.id.main_tab_contact),
				(TextView) findViewById(R.id.main_tab_mine) };
		for (int i = 0; i < menus.length; i++) {
			menus[i].setOnClickListener(this);
		}
		// Same length as menus; a slot stays null until its menu is first selected.
		fragments = new Fragment[menus.length];
		setSelectedMenu(MENU_MEDICINE);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if no newer MainActivity has replaced the static reference in the meantime.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	// 设置选中的菜单并显示对应fragment，显示之前先把所有fragment隐藏
	private void setSelectedMenu(int menu) {
		FragmentTransaction transaction = fManager.beginTransaction();
		for (int i = 0; i < menus.length; i++) {
			menus[i].setTextColor(getColorFromSrc(i == menu ? R.color.main_color
					: R.color.gray));
			// The target fragment is hidden too, then shown by the later operation in the same
			// transaction.
			if (fragments[i] != null)
				transaction.hide(fragments[i]);
		}
		// The first selection creates and adds the fragment. Later selections only show it, so its
		// state survives menu switches.
		if (fragments[menu] == null) {
			fragments[menu] = newFragment(menu);
			transaction.add(R.id.main_content, fragments[menu]);
		} else {
			transaction.show(fragments[menu]);
		}
		transaction.commit();
	}

	private Fragment newFragment(int menu) {
		switch (menu) {
		case MENU_MEDICINE:
			return new MedicineFragment();
		case MENU_BLOOD:
			return new BloodPresFragment();
		case MENU_CHAT:
			return new ChartFragment();
		case MENU_CONTACT:
			return new AdresslistFragment();
		default: // MENU_MINE
			return new MineFragment();
		}
	}

	@Override
	public void onClick(View v) {
		// Finds the menu index by comparing the clicked view by identity.
		for (int i = 0; i < menus.length; i++) {
			if (v == menus[i])
				setSelectedMenu(i);
		}
	}

	/**
	 * 收到新消息，刷新聊天列表
	 */
	public void onNewMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The slot is null until the chat menu has been opened once. A fragment without a
				// view is skipped, so events that arrive before then are dropped.
				ChartFragment chart = (ChartFragment) fragments[MENU_CHAT];
				if (chart != null && chart.getView() != null)
					chart.refresh();
			}
		});
	}

	/**
	 * 联系人变化或收到好友请求，刷新通讯录
	 */
	public void onContactChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdresslistFragment adresslist = (AdresslistFragment) fragments[MENU_CONTACT];
				if (adresslist != null && adresslist.getView() != null)
					adresslist.refresh();
			}
		});
	}

	/**
	 * 网络状态变化（DataConfig.isNetVisible已由PatientApp更新）
	 */
	public void onNetStateChanged(final boolean connected) {
		// connected is final because the Runnable captures it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChartFragment chart = (ChartFragment) fragments[MENU_CHAT];
				if (chart != null && chart.getView() != null)
					chart.showNetState(connected);
			}
		});
	}
}
