/*
 * Shows a swipeable intro made of the pages inside GuidePageScrollLayout, with one dot per page in
 * ll_dots marking the current page. The scroll layout reports page changes through OnViewChange,
 * which moves the enabled dot, shows the go button only on the last page and passes the index back
 * to the layout. Tapping go or skip opens LoginActivity and ends this screen.
 */
package com.lorvotia.activity.guidePage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvotia.R;
import com.lorvotia.activity.login.LoginActivity;

public class GuidePageActivity extends Activity implements GuidePageScrollLayout.OnViewChangeListener,View.OnClickListener {
	private GuidePageScrollLayout mScrollLayout;
	private ImageView[] mImageViews;
	private int mViewCount;
	/**
	 * Index of the page whose dot is enabled; starting at 0 lights the first dot in initView.
	 */
	private int mCurSel = 0;
	private LinearLayout llDots;
	private ImageView imgGo,imgSkip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_activity);
		initView();
		initListener();
	}
	
	protected void initView(){
		mScrollLayout = (GuidePageScrollLayout) findViewById(R.id.sl_layout);
		llDots = (LinearLayout) findViewById(R.id.ll_dots);
		imgGo = (ImageView) findViewById(R.id.img_go);
		imgSkip = (ImageView) findViewById(R.id.img_skip);
		
		// One dot per page, so ll_dots must hold at least as many ImageView children as the scroll
		// layout has pages.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (ImageView) llDots.getChildAt(i);
			mImageViews[i].setEnabled(false);
			mImageViews[i].setOnClickListener(this);
			mImageViews[i].setTag(i);
		}
		mScrollLayout.setChildCount(mViewCount);
		mImageViews[mCurSel].setEnabled(true);
		mScrollLayout.SetOnViewChangeListener(this);
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// size and place the "go" button relative to the screen height
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgGo.getLayoutParams();
		// Example: a 1920 px tall screen gives a 96 px high, 321 px wide button (96 × 3.35 =
		// 321.6, truncated) with a 1578 px top margin.
		lp.width = (int)(height*0.05*3.35);
		lp.height = (int)(height*0.05);
		lp.setMargins(0, (int)(height*0.822), 0, 0);
	}
	
	private void initListener(){
		imgGo.setOnClickListener(this);
		imgSkip.setOnClickListener(this);
	}

	
	@Override
	public void OnViewChange(int index) {
		setCurPoint(index);
	}
	
	private void setCurPoint(int index) {
		// Out-of-range indices and the current page are ignored, so dots and the go button change
		// only on a real move; with three pages only index 2 shows go.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		if(index ==mViewCount-1){
			imgGo.setVisibility(View.VISIBLE);
		}else{
			imgGo.setVisibility(View.GONE);
		}
		mImageViews[index].setEnabled(true);
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.setPosition(index);
		mCurSel = index;

	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_go:
		case R.id.img_skip:{
			// finish() removes the guide so Back from the login screen does not return to it.
			Intent mIntent = new Intent(this,LoginActivity.class);
			startActivity(mIntent);
			finish();
		}break;
		default:
			break;
		}
	}

}
