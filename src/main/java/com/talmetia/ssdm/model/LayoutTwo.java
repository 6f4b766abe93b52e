/*
 * Fragment with no view of its own; newInstance ignores its context and returns a new one.
 */
package com.talmetia.ssdm.model;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A page of ViewPagerAdapter.
 */
public class LayoutTwo extends Fragment {

	public static LayoutTwo newInstance(Context context) {
		return new LayoutTwo();
	}
}
