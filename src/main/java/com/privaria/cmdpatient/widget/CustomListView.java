package com.privaria.cmdpatient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView：在顶部下拉或在底部上拉超过一定距离，
 * 松手时通知IXListViewListener；两个开关关闭时就是普通的ListView。
 */
public class CustomListView extends ListView {

	/** 触发刷新或加载需要拖动的距离（dp） */
	private static final int PULL_DISTANCE = 60;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private IXListViewListener mListViewListener;
	private float mDownY = -1;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && mListViewListener != null) {
				float distance = ev.getY() - mDownY;
				float pull = PULL_DISTANCE * getResources().getDisplayMetrics().density;
				if (mEnablePullRefresh && distance > pull
						&& getFirstVisiblePosition() == 0) {
					mListViewListener.onRefresh();
				} else if (mEnablePullLoad && -distance > pull
						&& getLastVisiblePosition() == getCount() - 1) {
					mListViewListener.onLoadMore();
				}
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和上拉加载的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
