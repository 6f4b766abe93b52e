/*
 * Supplies a ViewPager with four fixed pages, creating each page's fragment by index from the
 * stored context.
 */
package com.talmetia.ssdm.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talmetia.ssdm.model.LayoutFour;
import com.talmetia.ssdm.model.LayoutOne;
import com.talmetia.ssdm.model.LayoutThree;
import com.talmetia.ssdm.model.LayoutTwo;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	private Context _context;

	/**
	 * This is public, static and not final, so getCount returns whatever value it holds at the
	 * time, while getItem handles only indices 0 to 3.
	 */
	public static int totalPage = 4;

	public ViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);

		_context = context;

	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = new Fragment();

		// Index 0 gives LayoutFour, then 1 to 3 give LayoutOne, LayoutTwo and LayoutThree; any
		// other index returns the blank Fragment created above.
		switch (index) {

		case 0:

			fragment = LayoutFour.newInstance(_context);
			break;
		case 1:

			fragment = LayoutOne.newInstance(_context);

			break;
		case 2:

			fragment = LayoutTwo.newInstance(_context);

			break;
		case 3:

			fragment = LayoutThree.newInstance(_context);

			break;

		}

		return fragment;
	}

	@Override
	public int getCount() {
		return totalPage;
	}

}
