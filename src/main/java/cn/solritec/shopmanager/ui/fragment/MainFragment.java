package cn.solritec.shopmanager.ui.fragment;

import cn.solritec.shopmanager.cache.Cache;

import com.bravonix.aframe.core.ui.base.CoreBaseFragment;

public class MainFragment extends CoreBaseFragment {
	private String uid;
	private int mainIndex;

	public MainFragment(int mainIndex) {
		this.uid = Cache.getMeId();
		this.mainIndex = mainIndex;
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
