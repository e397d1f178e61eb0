/*
 * Hosts the theme catalogue in a ViewPager. The theme_tabs string array gives the page count and
 * titles, and each page's fragment is chosen by its position. On start the pager jumps to the
 * launching intent's select_tab extra, which defaults to 0, the All page.
 */
package mas.passcode.diamond;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import mas.passcode.diamond.fragment.AbstractFragment;
import mas.passcode.diamond.fragment.AllFragment;
import mas.passcode.diamond.fragment.DiamondFragment;
import mas.passcode.diamond.fragment.HolidayFragment;
import mas.passcode.diamond.fragment.LoveFragment;
import mas.passcode.diamond.fragment.OthersFragment;
import mas.passcode.diamond.fragment.ReligionFragment;
import mas.passcode.diamond.fragment.SeasonFragment;
import mas.passcode.diamond.fragment.SportFragment;

/**
 * The theme catalogue in 9 tabs, at the positions that the fragments pass as select_tab. It opens
 * on the select_tab extra's tab.
 */
public class SetThemeActivitymas extends AppCompatActivity {
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setthemeactivity);
		final String[] titles = getResources().getStringArray(R.array.theme_tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Positions 1 to 8 follow DBHelper's category ids (1 love through 8 diamond).
				// Position 0, and any position past 8, falls to AllFragment.
				switch (position) {
				case 1:
					return new LoveFragment();
				case 2:
					return new AbstractFragment();
				case 3:
					return new SeasonFragment();
				case 4:
					return new HolidayFragment();
				case 5:
					return new ReligionFragment();
				case 6:
					return new SportFragment();
				case 7:
					return new OthersFragment();
				case 8:
					return new DiamondFragment();
				default:
					return new AllFragment();
				}
			}

			@Override
			public int getCount() {
				// The page count comes from the titles array, so any entries past position 8 would
				// each show another All page.
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		// ViewPager clamps an out-of-range index, so a select_tab past the last page opens the
		// last page.
		pager.setCurrentItem(getIntent().getIntExtra("select_tab", 0));
	}
}
