/*
 * Maps a TypeEntity's numeric type to a new fragment instance and hands it the entity's url in an
 * arguments bundle under the key "url". The receiving fragments read that key in onCreateView. For
 * example, type 302 yields a Fragment303, while an unlisted type such as 999 yields an
 * ErrorFragment. Types 301 through 303 all share Fragment303. Every fragment gets the bundle, even
 * those that ignore the url, such as Fragment401.
 */
package com.pribevo.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pribevo.app.bean.TypeEntity;

public class SwitchFragment {
	public static Fragment getStartFragment(TypeEntity tempEntity) {
		Fragment fragment = null;
		switch (tempEntity.getType()) {
			case 101:
				// 返回对应fragment
				fragment = new Fragment101();
				break;
			case 102:
				fragment = new Fragment102();
				break;
			case 103:
				fragment = new Fragment103();
				break;
			case 104:
				fragment = new Fragment104();
				break;
			case 105:
				fragment = new Fragment105();
				break;
			case 106:
				fragment = new Fragment106();
				break;
			case 107:
				fragment = new Fragment107();
				break;
			case 108:
				fragment = new Fragment108();
				break;
			case 201:
				fragment = new Fragment201();
				break;
			case 202:
				fragment = new Fragment202();
				break;
			case 301:
			case 302:
			case 303:
				fragment = new Fragment303();
				break;
			case 401:
				fragment = new Fragment401();
				break;
			default:
				// 打开错误界面
				fragment = new ErrorFragment();
				break;
		}
		Bundle bundle = new Bundle();
		// The url is stored exactly as the entity returns it, so a null there reaches the fragment
		// as a missing value.
		bundle.putString("url", tempEntity.getUrl());
		fragment.setArguments(bundle);
		return fragment;
	}
}
