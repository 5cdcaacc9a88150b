package com.privaria.cmdpatient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.fragment.AdresslistFragment;
import com.privaria.cmdpatient.fragment.BloodPresFragment;
import com.privaria.cmdpatient.fragment.ChartFragment;
import com.privaria.cmdpatient.fragment.MedicineFragment;
import com.privaria.cmdpatient.fragment.MineFragment;

/**
 * 主界面：用药、血压、聊天、通讯录、我的五个菜单，并把环信和网络的事件转给对应的fragment
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final int MENU_MEDICINE = 0;
	public static final int MENU_BLOOD = 1;
	public static final int MENU_CHAT = 2;
	public static final int MENU_CONTACT = 3;
	public static final int MENU_MINE = 4;

	private static MainActivity instance;

	private FragmentManager fManager;
	private MedicineFragment medicineFragment;
	private BloodPresFragment bloodPresFragment;
	private ChartFragment chartFragment;
	private AdresslistFragment adresslistFragment;
	private MineFragment mineFragment;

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
		setSelectedMenu(MENU_MEDICINE);
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	// 设置选中的菜单并显示对应fragment
	private void setSelectedMenu(int menu) {
		FragmentTransaction transaction = fManager.beginTransaction();
		hideAll(transaction);
		for (int i = 0; i < menus.length; i++) {
			menus[i].setTextColor(getColorFromSrc(i == menu ? R.color.main_color
					: R.color.gray));
		}
		switch (menu) {
		case MENU_MEDICINE:
			if (medicineFragment == null) {
				medicineFragment = new MedicineFragment();
				transaction.add(R.id.main_content, medicineFragment);
			} else {
				transaction.show(medicineFragment);
			}
			break;
		case MENU_BLOOD:
			if (bloodPresFragment == null) {
				bloodPresFragment = new BloodPresFragment();
				transaction.add(R.id.main_content, bloodPresFragment);
			} else {
				transaction.show(bloodPresFragment);
			}
			break;
		case MENU_CHAT:
			if (chartFragment == null) {
				chartFragment = new ChartFragment();
				transaction.add(R.id.main_content, chartFragment);
			} else {
				transaction.show(chartFragment);
			}
			break;
		case MENU_CONTACT:
			if (adresslistFragment == null) {
				adresslistFragment = new AdresslistFragment();
				transaction.add(R.id.main_content, adresslistFragment);
			} else {
				transaction.show(adresslistFragment);
			}
			break;
		case MENU_MINE:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.main_content, mineFragment);
			} else {
				transaction.show(mineFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	// 显示之前先把所有fragment隐藏
	private void hideAll(FragmentTransaction transaction) {
		Fragment[] fragments = { medicineFragment, bloodPresFragment,
				chartFragment, adresslistFragment, mineFragment };
		for (Fragment fragment : fragments) {
			if (fragment != null)
				transaction.hide(fragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_medicine:
			setSelectedMenu(MENU_MEDICINE);
			break;
		case R.id.main_tab_blood:
			setSelectedMenu(MENU_BLOOD);
			break;
		case R.id.main_tab_chat:
			setSelectedMenu(MENU_CHAT);
			break;
		case R.id.main_tab_contact:
			setSelectedMenu(MENU_CONTACT);
			break;
		case R.id.main_tab_mine:
			setSelectedMenu(MENU_MINE);
			break;
		default:
			break;
		}
	}

	/**
	 * 收到新消息，刷新聊天列表
	 */
	public void onNewMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chartFragment != null && chartFragment.getView() != null)
					chartFragment.refresh();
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
				if (adresslistFragment != null && adresslistFragment.getView() != null)
					adresslistFragment.refresh();
			}
		});
	}

	/**
	 * 网络状态变化
	 */
	public void onNetStateChanged(final boolean connected) {
		DataConfig.isNetVisible = connected;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chartFragment != null && chartFragment.getView() != null)
					chartFragment.showNetState(connected);
			}
		});
	}
}
