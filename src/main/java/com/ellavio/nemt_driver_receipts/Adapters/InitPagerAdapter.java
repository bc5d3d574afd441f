/*
 * Supplies a FragmentPagerAdapter with pages from a list the caller passes in, where each position
 * indexes the list directly and the page count is the list's current size.
 */
package com.ellavio.nemt_driver_receipts.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class InitPagerAdapter extends FragmentPagerAdapter {
	private final List fragments;
	public InitPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}
	@Override
	public Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}
	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
