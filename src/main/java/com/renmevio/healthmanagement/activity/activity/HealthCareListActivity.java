/*
 * Menu screen whose six category rows each open HealthDetailsActivity with the same title and type
 * "2", differing only in the textType extra from "1" to "6". The screen registers with
 * AppActivityManager in onCreate and is handed back to it in onDestroy.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

/*
 *保健类列表页面
 */
public class HealthCareListActivity extends Activity {
	private ImageView head_back;
	private TextView head_title;
	/**
	 * Each of these six rows is a clickable category; head_back only closes the screen.
	 */
	private RelativeLayout neike;
	private RelativeLayout waike;
	private RelativeLayout fuke;
	private RelativeLayout erke;
	private RelativeLayout wuguanke;
	private RelativeLayout other;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
		setContentView(R.layout.activity_healthcarelist);
		AppActivityManager.getAppActivityManager().addActivity(this);
		// initView must run first, because initevent attaches listeners to the views it looks up.
		initView();
		initevent();
	}

	private void initView() {
		head_back = findViewById(R.id.head_back);
		head_title = findViewById(R.id.head_title);
		head_title.setText("医药文献");
		
		neike = findViewById(R.id.neike);
		waike = findViewById(R.id.waike);
		fuke = findViewById(R.id.fuke);
		erke = findViewById(R.id.erke);
		wuguanke = findViewById(R.id.wuguanke);
		other = findViewById(R.id.other);
		
	}

	/**
	 * Each listener builds a fresh Intent. Adding a category means a new layout id, field, lookup
	 * and listener carrying the next textType value.
	 */
	private void initevent() {
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		neike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HealthCareListActivity.this,HealthDetailsActivity.class);
				intent.putExtra("title","医药文献");
				// Every row sends type "2" and the same title; HealthDetailsActivity can only tell
				// the rows apart by textType.
				intent.putExtra("type","2");
				// The row-to-textType mapping is neike 1, waike 2, fuke 3, erke 4, wuguanke 5,
				// other 6.
				intent.putExtra("textType","1");
				startActivity(intent);
			}
		});

		waike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HealthCareListActivity.this,HealthDetailsActivity.class);
				intent.putExtra("title","医药文献");
				intent.putExtra("type","2");
				intent.putExtra("textType","2");
				startActivity(intent);
			}
		});

		fuke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HealthCareListActivity.this,HealthDetailsActivity.class);
				intent.putExtra("title","医药文献");
				intent.putExtra("type","2");
				intent.putExtra("textType","3");
				startActivity(intent);
			}
		});

		erke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HealthCareListActivity.this,HealthDetailsActivity.class);
				intent.putExtra("title","医药文献");
				intent.putExtra("type","2");
				intent.putExtra("textType","4");
				startActivity(intent);
			}
		});

		wuguanke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HealthCareListActivity.this,HealthDetailsActivity.class);
				intent.putExtra("title","医药文献");
				intent.putExtra("type","2");
				intent.putExtra("textType","5");
				startActivity(intent);
			}
		});

		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HealthCareListActivity.this,HealthDetailsActivity.class);
				intent.putExtra("title","医药文献");
				intent.putExtra("type","2");
				intent.putExtra("textType","6");
				startActivity(intent);
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the manager drops this screen once it is
		// destroyed.
		AppActivityManager.getAppActivityManager().finishActivity(this);
	}


}
