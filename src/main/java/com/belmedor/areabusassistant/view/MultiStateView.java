/*
 * FrameLayout that holds four state views and shows one at a time. The constructor inflates the
 * loading, empty and error views. onFinishInflate takes the first declared child as content,
 * appends the other three and applies mViewState. A setViewState call made before that is kept,
 * because onFinishInflate applies the stored state again.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 在内容、加载中、出错、无数据四种状态间切换的容器。内容是布局里声明的子视图；其余三种状态的视图
 * 由 msv_loadingView / msv_emptyView / msv_errorView 指定的布局（默认 view_loading、view_empty、
 * view_error）生成。同一时刻只显示当前状态的视图。
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		CONTENT, LOADING, ERROR, EMPTY
	}

	private View mContentView;
	private View mLoadingView;
	private View mErrorView;
	private View mEmptyView;
	private ViewState mViewState;

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this as parent but attach false, each view gets this layout's LayoutParams without
		// being added yet. They are added after the declared children, so the content view stays
		// at index 0.
		mLoadingView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_loadingView,
				R.layout.view_loading), this, false);
		mEmptyView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_emptyView,
				R.layout.view_empty), this, false);
		mErrorView = inflater.inflate(a.getResourceId(R.styleable.MultiStateView_msv_errorView,
				R.layout.view_error), this, false);
		// 枚举值的顺序与 ViewState 一致
		mViewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Returns null when the layout declares no child. getView then returns null for CONTENT,
		// and setViewState skips it.
		mContentView = getChildAt(0);
		addView(mLoadingView);
		addView(mEmptyView);
		addView(mErrorView);
		setViewState(mViewState);
	}

	public View getView(ViewState state) {
		switch (state) {
		case LOADING:
			return mLoadingView;
		case ERROR:
			return mErrorView;
		case EMPTY:
			return mEmptyView;
		default:
			return mContentView;
		}
	}

	public void setViewState(ViewState state) {
		mViewState = state;
		for (ViewState s : ViewState.values()) {
			View view = getView(s);
			if (view != null) {
				view.setVisibility(s == state ? View.VISIBLE : View.GONE);
			}
		}
	}
}
