/*
 * Shows the product introduction layout under a titled header whose back arrow finishes the
 * activity.
 */
package com.lorvotia.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;

/**
 * 产品介绍
 */
public class IntroActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_go_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		tv_title = (TextView) find(R.id.tv_title);
		iv_go_back = (ImageView) find(R.id.iv_go_back);
		tv_title.setText(R.string.intro_title);
		iv_go_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the back arrow is registered with this listener, so it is the only id that can
			// arrive.
			case R.id.iv_go_back:
				finish();
				break;
		}
	}
}
