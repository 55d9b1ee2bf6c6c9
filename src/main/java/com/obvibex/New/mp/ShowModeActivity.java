/*
 * Shows a five-page intro guide on first launch, otherwise goes straight to HomeActivityGroup.
 * showModeCheck reads the string preference "isFirstUse", which defaults to "true". If it is
 * "true", the guide is built and the flag is saved as "false" at once, so any later launch skips
 * the guide even if this one was left midway. The pager reads its pages from viewList through
 * guidePagerAdapter. A page-change listener swaps the dot indicator image, and the last page's
 * button opens HomeActivityGroup and finishes this activity.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ShowModeActivity extends Activity {

	private ViewPager viewPager;
	private List < View > viewList;
	private LinearLayout guide1;
	private LinearLayout guide2;
	private LinearLayout guide3;
	private LinearLayout guide4;
	private RelativeLayout guide5;
	private Button enjoyBT;
	private ImageView guide_pointIV;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must be called before setContentView; calling it after content is
		// set throws.
		setContentView(R.layout.show_mode);
		showModeCheck();
	}

	

	private void initActivity() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		LayoutInflater lf =
		LayoutInflater.from(this);
		// 四个引导界面
		guide1 = (LinearLayout) lf.inflate(R.layout.guide1, null);
		guide2 = (LinearLayout) lf.inflate(R.layout.guide2, null);
		guide3 = (LinearLayout) lf.inflate(R.layout.guide3, null);
		guide4 = (LinearLayout) lf.inflate(R.layout.guide4, null);
		// 进入主界面的引导页
		guide5 = (RelativeLayout) lf.inflate(R.layout.guide5, null);
		guide_pointIV = (ImageView) findViewById(R.id.guide_pointIV);

		// A page's index in this list is its pager position, and it matches the cases 0 to 4 in
		// the indicator switch below.
		viewList = new ArrayList < View > ();
		viewList.add(guide1);
		viewList.add(guide2);
		viewList.add(guide3);
		viewList.add(guide4);
		viewList.add(guide5);

		// The adapter is attached only after viewList is filled, because getCount and
		// instantiateItem read the list directly.
		viewPager.setAdapter(guidePagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each position shows its own indicator image; a position outside 0 to 4 leaves
				// the image unchanged.
				switch (position) {
					case 0:
						guide_pointIV.setBackgroundResource(R.drawable.guide_point1);
						break;
					case 1:
						guide_pointIV.setBackgroundResource(R.drawable.guide_point2);
						break;
					case 2:
						guide_pointIV.setBackgroundResource(R.drawable.guide_point3);
						break;
					case 3:
						guide_pointIV.setBackgroundResource(R.drawable.guide_point4);
						break;
					case 4:
						guide_pointIV.setBackgroundResource(R.drawable.guide_point5);
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		enjoyBT = (Button) guide5.findViewById(R.id.enjoyBT);
		enjoyBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowModeActivity.this, HomeActivityGroup.class);
				startActivity(intent);
				// Finishing after starting the home screen takes the guide off the back stack.
				finish();
			}
		});
	}

	/**
	 * The pages are inflated once and kept in viewList. instantiateItem adds the stored view and
	 * returns that same view as the page key, so isViewFromObject can simply compare the two by
	 * identity.
	 */
	private PagerAdapter guidePagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container,
			int position, Object object) {
			// Removing the view does not discard it; the same instance is added back when the page
			// is instantiated again.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container,
			int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};

	private void showModeCheck() {
		// The flag is stored as the string "true" or "false", not as a boolean.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String isFirstUse = mSharedPreferences.getString("isFirstUse",
			"true");
		if (isFirstUse.equals("true")) {
			// 初始化界面
			initActivity();
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("isFirstUse", "false");
			// commit writes the flag synchronously before the guide is used, so it is already
			// saved if the process ends.
			editor.commit();
		} else {
			Intent intent = new Intent(this,
				HomeActivityGroup.class);
			startActivity(intent);
			finish();
		}
	}
}
