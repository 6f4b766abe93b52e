/*
 * Fragment with no view of its own; newInstance ignores context and returns a new instance.
 */
package com.talmetia.ssdm.model;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A page of ViewPagerAdapter.
 */
public class LayoutFour extends Fragment {

	public static LayoutFour newInstance(Context context) {
		return new LayoutFour();
	}
}
