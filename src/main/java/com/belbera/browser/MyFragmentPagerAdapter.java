/*
 * Supplies the three pages of a view pager: history at index 0, the first speed-dial page at 1 and
 * the second at 2. getItem builds a new fragment each time it is called, and
 * FragmentStatePagerAdapter handles saving and restoring their state. Titles for the speed-dial
 * pages show slot ranges derived from the "maxspeeddial" setting.
 */
package com.belbera.browser;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class MyFragmentPagerAdapter extends FragmentStatePagerAdapter 
{	
	private final Context context;

	public MyFragmentPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		context = ctx;
	}
	@Override
	public Fragment getItem(int index) 
	{         
		switch (index) 
		{
		case 0:
			return new MyHistoryFragment();
		case 1:
			return new MyFirstFragment();
		case 2:
			return new MySecondFragment();
		}

		// Indices outside 0 to 2 return null; getCount keeps the pager within that range.
		return null;
	}
	@Override
	public int getCount() 
	{
		return 3;
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
	{
		CharSequence pageTitle = "";
		// Read on every call, so a changed setting shows up the next time titles are requested.
		int maxSd = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("maxspeeddial", 20);
		if(position==0)
		{
			 pageTitle = context.getResources().getString(R.string.action_history);
		}
		if(position==1)
		{
			 pageTitle = context.getResources().getString(R.string.title_speed) + " 1-" + maxSd;
		}
		if(position==2)
		{
			 // With maxSd 20, page 1 reads "1-20" and this page reads "21-40".
			 pageTitle = context.getResources().getString(R.string.title_speed) + " " + (maxSd+1) + "-" + maxSd*2;
		
		}
		
		return pageTitle;
	}

}
