package com.teltetra.common.view.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltetra.common.adapter.NaviagtionPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：在给定的LinearLayout中放一个ViewPager，每页一张图片。
 * 在最后一页点击或继续向后滑动时调用导航监听。
 */
public class ImageBrowseUtils {

	private Context context;

	private ViewPager viewPager;

	private View.OnClickListener navigationListener;

	public ImageBrowseUtils(Context context, LinearLayout container) {
		this.context = context;
		viewPager = new ViewPager(context);
		container.addView(viewPager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 离开引导页（最后一页点击）时的监听
	 */
	public void setNavigationListener(View.OnClickListener listener) {
		this.navigationListener = listener;
	}

	/**
	 * @param type 调用方传 "1"，图片均来自drawable资源
	 * @param drawableIds 每页的图片
	 */
	public void setData(String type, int[] drawableIds) {
		List<View> views = new ArrayList<View>();
		for (int id : drawableIds) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(id);
			views.add(imageView);
		}
		if (!views.isEmpty()) {
			views.get(views.size() - 1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leave(v);
				}
			});
		}
		viewPager.setAdapter(new NaviagtionPagerAdapter(views));
	}

	private void leave(View v) {
		if (navigationListener != null) {
			navigationListener.onClick(v);
		}
	}
}
