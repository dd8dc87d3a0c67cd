/*
 * Maps a numeric screen code to an Intent that opens the matching activity. getStartIntent clears
 * the shared static intent, and the chosen case has initIntent build a new Intent for one activity
 * class, which is then returned. Codes are grouped by hundreds. Any unlisted code, such as 405,
 * opens ErrorActivity with the code attached. State passes between the two methods only through
 * the static field.
 */
package com.pribevo.app.engine;

import android.content.Context;
import android.content.Intent;

import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.AboutUs;
import com.pribevo.app.view.ActivityView101;
import com.pribevo.app.view.ActivityView102;
import com.pribevo.app.view.ActivityView103;
import com.pribevo.app.view.ActivityView104;
import com.pribevo.app.view.ActivityView105;
import com.pribevo.app.view.ActivityView106;
import com.pribevo.app.view.ActivityView107;
import com.pribevo.app.view.ActivityView108;
import com.pribevo.app.view.ActivityView109;
import com.pribevo.app.view.ActivityView201;
import com.pribevo.app.view.ActivityView202;
import com.pribevo.app.view.ActivityView301;
import com.pribevo.app.view.ActivityView302;
import com.pribevo.app.view.ActivityView303;
import com.pribevo.app.view.ActivityView500;
import com.pribevo.app.view.ActivityView501;
import com.pribevo.app.view.ActivityView502;
import com.pribevo.app.view.AttentionUs;
import com.pribevo.app.view.ErrorActivity;
import com.pribevo.app.view.Feedback;
import com.pribevo.app.view.FourthView;
import com.pribevo.app.view.MyCustomization;
import com.pribevo.app.view.SearchView;

/**
 * 界面切换
 *
 */
public class SwitchIntent {

	/**
	 * Written by initIntent and read back by getStartIntent; it holds only the most recently built
	 * intent.
	 */
	private static Intent intent;
	
	public static Intent getStartIntent(Context context,int pos){
		// Cleared first so no intent from an earlier call leaks out; every branch below assigns a
		// fresh one.
		intent =null;
		switch (pos) {
		
		// 100 sits outside the column groups below and opens MyCustomization.
		case 100:
			initIntent(context, MyCustomization.class);
			break;
		//第一列
		case 101:
			initIntent(context, ActivityView101.class);
			break;
		case 102:
			initIntent(context, ActivityView102.class);
			break;
		case 103:
			initIntent(context, ActivityView103.class);
			break;
		case 104:
			initIntent(context, ActivityView104.class);
			break;
		case 105:
			initIntent(context, ActivityView105.class);
			break;
		case 106:
			initIntent(context, ActivityView106.class);
			break;
		case 107:
			initIntent(context, ActivityView107.class);
			break;
		case 108:
			initIntent(context, ActivityView108.class);
			break;
		case 109:
			initIntent(context, ActivityView109.class);
			break;
			
		//第二列	
		case 201:
			initIntent(context,ActivityView201.class);
			break;
			
		case 202:
			initIntent(context, ActivityView202.class);
			break;
		//第三列	
		case 301:
			initIntent(context, ActivityView301.class);
			break;
			
		case 302:
			initIntent(context, ActivityView302.class);
			break;
			
		case 303:
			initIntent(context, ActivityView303.class);
			break;
			
		//第四列	
		case 401:
			initIntent(context, FourthView.class);
			break;
			
		case 402:
			initIntent(context, SearchView.class);
			break;
		case 403:
			initIntent(context, AttentionUs.class);
			break;
			
		case 404:
			initIntent(context, Feedback.class);
			break;
			
			
		case 406:
			initIntent(context, AboutUs.class);
			break;
			
		case 500:
			initIntent(context, ActivityView500.class);
			break;
			
		case 501:
			initIntent(context, ActivityView501.class);
			break;
			
		case 502:
			initIntent(context, ActivityView502.class);
			break;
		
			
		// Catches any unlisted code, for example 405, 400 or a negative value. initIntent must run
		// before putExtra, because the field is null until then.
		default:
			initIntent(context, ErrorActivity.class);
			// Stores the unmatched code under key "type" so the error screen receives which code
			// had no match.
			intent.putExtra("type", pos);
			break;
		}
		
		return intent;
		
	}
	
	
	/**
	 * Logs the target class's simple name, then replaces the shared intent with one aimed at cls
	 * from the given context.
	 */
	private static void initIntent(Context context,Class<?> cls){
		LogUtil.info("SwitchInten", "初始化界面-->"+cls.getSimpleName());
		intent =new Intent(context,cls);
	}
	
}
