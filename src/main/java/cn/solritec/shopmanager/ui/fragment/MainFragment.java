package cn.solritec.shopmanager.ui.fragment;

import android.os.Bundle;

import cn.solritec.shopmanager.cache.Cache;

import com.bravonix.aframe.core.ui.base.CoreBaseFragment;

public class MainFragment extends CoreBaseFragment {
	private String uid;
	private int mainIndex;

	/**
	 * Android recreates the fragment through this constructor; onCreate then takes mainIndex back
	 * from the arguments that the other constructor sets.
	 */
	public MainFragment() {
		this.uid = Cache.getMeId();
	}

	public MainFragment(int mainIndex) {
		this.uid = Cache.getMeId();
		this.mainIndex = mainIndex;
		Bundle args = new Bundle();
		args.putInt("mainIndex", mainIndex);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainIndex = getArguments().getInt("mainIndex");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getMainIndex() {
		return mainIndex;
	}

	public void setMainIndex(int mainIndex) {
		this.mainIndex = mainIndex;
	}
}
