/*
 * Hosts the bottom tabs and the optional left and right sliding menus, all built from three JSON
 * config strings. Each string comes from the launch intent, or else from InitViewDaoImpl rows with
 * _id 0 (left), 2 (right) and 1 (bottom). onCreate runs findId, checkNet, prepareData and init in
 * that order. init turns each config entry's numeric type into a target activity through
 * SwitchIntent and passes the entry's url as an extra. A connectivity receiver, registered in
 * onStart and removed in onStop, shows or hides the network warning banner.
 */
package com.pribevo.app;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.db.domain.InitViewPO;
import com.pribevo.app.db.impl.InitViewDaoImpl;
import com.pribevo.app.engine.BottomEngine;
import com.pribevo.app.engine.FenleiEngine;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.impl.BottomEngineImpl;
import com.pribevo.app.engine.impl.FenleiEngineImpl;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.JsonUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.PreferencesUtils;
import com.pribevo.app.util.PromptManager;
import com.pribevo.app.view.SearchView;
import com.pribevo.app.view.adapter.SlidingMenuLeftAdapter;
import com.pribevo.app.view.adapter.SlidingMenuRightAdapter;
import com.pribevo.app.view.manager.TitleManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.core.Arrays;

import org.apache.http.Header;

/***
 * 主界面--存放底部导航和里面的嵌套
 * 
 *
 */
public class Main extends TabActivity implements View.OnClickListener {
	/**
	 * Stays null when neither side menu is enabled; onClick and both inflate methods check for
	 * this.
	 */
	private SlidingMenu slidingMenu = null;
	// TabHost 管理内容
	private TabHost mTabHost;
	private TabWidget tabWidget;
	private Intent intent;//导航的意图
	private String left;//左侧配置
	private String right;//右侧配置
	private String initbottom;//底部配置
	private View showLeft;//左侧显示
	private View showRight;//右侧显示
	/**
	 * Taken from the first entry of the right config. showWhat -1 means there is no right entry, 0
	 * means the right search menu, and other values are activity types for SwitchIntent.
	 */
	private String rightUrl;
	private int showWhat=-1;

	// 退出时弹出确认提示
	@Override
	public void finish() {
		// Does not call super.finish(); it shows the exit prompt from PromptManager instead.
		PromptManager.showExitSystem(this);
	}

	/**
	 * 设置点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showLeft:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.btn_showRight:
			// The right button works only when rightUrl starts with "http"; otherwise it shows a
			// server configuration error toast.
			if (TextUtils.isEmpty(rightUrl)|| !rightUrl.startsWith("http")) {
				Toast.makeText(getApplicationContext(), "服务端配置错误", Toast.LENGTH_SHORT).show();
			} else {
				// Type 0 slides in the right search menu. Any other type starts the activity
				// SwitchIntent maps it to, passing rightUrl.
				if (showWhat == 0) {
					if (slidingMenu != null) {
						slidingMenu.showSecondaryMenu();
					}
				} else {
					intent = SwitchIntent.getStartIntent(getApplicationContext(), showWhat);
					intent.putExtra("url", rightUrl);
					startActivity(intent);
				}
			}
			break;
		case R.id.ll_search:
			// ll_search gets this listener only in inflaterRightSlidingMenu, which runs only after
			// slidingMenu is built. The toggle closes the menu before SearchView opens.
			slidingMenu.toggle();
			intent = new Intent(getApplicationContext(), SearchView.class);
			intent.putExtra("url", rightUrl);
			startActivity(intent);
			break;
		}
	}

	/*
	 * 初始化配置
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// findId must come first because checkNet uses netLayout. prepareData must come before
		// init, which parses left, right and initbottom.
		findId();
		checkNet();
		prepareData();
		init();
	}

	private RelativeLayout netLayout;

	/**
	 * Uses cm, which checkNet sets during onCreate, before onStart registers this receiver.
	 */
	private BroadcastReceiver netReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.info("广播接受者接收到消息------------>");
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				NetworkInfo activeInfo = cm.getActiveNetworkInfo();
				// Same availability test as checkNet. The banner is hidden only when there is an
				// active network that is both available and connected.
				if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
					LogUtil.info("----->广播通知:网络可用");
					netLayout.setVisibility(View.GONE);
				} else {
					LogUtil.info("----->广播通知:网络不可用");
					netLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private ConnectivityManager cm;

	// 当这个窗口可见的时候,注册网络变化的广播通知
	protected void onStart() {
		// Registered on every onStart and removed on every onStop, so registrations stay paired.
		registerBroadcast();
		super.onStart();
	}

	// 当这个窗口隐藏的时候
	protected void onStop() {
		unregisterReceiver(netReceive);
		super.onStop();
	}

	/**
	 * 添加一次底部
	 */
	private void addTabSpec(String tag, String label, String iconUrl, Intent intent) {
		LogUtil.info("------------->添加了一次底部:" + intent.toString());
		System.out.println("------------->添加了一次底部:" + intent.toString());
		// Callers pass the title as both tag and label. The tag is what onTabChanged hands to
		// TitleManager.
		TabHost.TabSpec newTabSpec = mTabHost.newTabSpec(tag);
		newTabSpec.setContent(intent);

		View inflate = LayoutInflater.from(this).inflate(R.layout.activity_main_footer_item, null);
		TextView footName = (TextView) inflate.findViewById(R.id.tv_foot_item_name);
		ImageView bottomImage = (ImageView) inflate.findViewById(R.id.iv_bottom);
		footName.setText(label);
		// An empty label hides the text, so the tab shows only its icon.
		if(TextUtils.isEmpty(label)){
			footName.setVisibility(View.GONE);
		}
		// Loaded by the shared loader, which shows the stub and error drawables set up in
		// HeBeiApplication.
		GloableParams.imageLoader.display(bottomImage, iconUrl);
		
		newTabSpec.setIndicator(inflate);
		
		mTabHost.addTab(newTabSpec);
	}

	// 检查网络--弹出网络错误对话框
	private void checkNet() {
		// Kept in a field so the broadcast receiver can query it later.
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
			netLayout.setVisibility(View.GONE);

			System.out.println("网络已连接--图标隐藏");
		} else {
			// With no network, both the dialog and the warning banner appear; tapping the banner
			// opens system settings.
			PromptManager.showNoNetWork(this);
			netLayout.setVisibility(View.VISIBLE);
			System.out.println("网络不可用--图标显示");

		}
	}

	/** 初始化控件 */
	private void findId() {
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		showLeft = findViewById(R.id.btn_showLeft);
		showRight = findViewById(R.id.btn_showRight);
		showLeft.setOnClickListener(this);
		showRight.setOnClickListener(this);
		netLayout = (RelativeLayout) findViewById(R.id.rl_netwarning);
		netLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
	}

	/**
	 * 填充slindingMenu左侧编页面
	 * 
	 */
	private void inflaterLeftSlidingMenu() {
		if (slidingMenu != null) {
			// Items come from FenleiEngineImpl parsing the left config. A tap closes the menu and
			// starts the activity SwitchIntent picks for the item's type, with its url.
			ListView lv_left = (ListView) slidingMenu.findViewById(R.id.lv_left);
			FenleiEngine fenleiEngine = new FenleiEngineImpl();
			final List<TypeEntity> leftList = fenleiEngine.getLeftList(left);
			BaseAdapter adapter = new SlidingMenuLeftAdapter(getApplicationContext(), leftList);
			if (lv_left != null) {
				lv_left.setAdapter(adapter);
				lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					TypeEntity  fenleiEntity;
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						slidingMenu.toggle();
						fenleiEntity = leftList.get(position);
						LogUtil.info("打开编号:" + fenleiEntity.getType());
						System.out.println("打开编号:" + fenleiEntity.getType()+" url="+fenleiEntity.getUrl());
						// 跳转到不同的Activity判断编号
						intent = SwitchIntent.getStartIntent(getApplicationContext(), fenleiEntity.getType());
						intent.putExtra("url", fenleiEntity.getUrl());
						fenleiEntity = null;
						startActivity(intent);
					}
				});
			}
		}
	}
	/**
	 * 创建右侧第二布局
	 */
	private void inflaterRightSlidingMenu() {
		if (slidingMenu != null) {
			LinearLayout ll_search = (LinearLayout) slidingMenu.findViewById(R.id.ll_search);
			// 初始化
			GridView gv_hotsearch_word = (GridView) slidingMenu.findViewById(R.id.gv_hotsearch_word);

			// The search bar, the hot-word grid and the history request are set up only when
			// rightUrl is an http URL.
			if (TextUtils.isEmpty(rightUrl)|| !rightUrl.startsWith("http")) {
				LogUtil.info("Main", "服务端配置右侧url空或者错误");
			} else {
				if (ll_search != null) {
					ll_search.setOnClickListener(this);
				}
				final SlidingMenuRightAdapter rightAdapter = new SlidingMenuRightAdapter(getApplicationContext());
				if (gv_hotsearch_word != null) {

					gv_hotsearch_word.setAdapter(rightAdapter);
					gv_hotsearch_word.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							slidingMenu.toggle();
							intent = new Intent (getApplication(),SearchView.class);
							intent.putExtra("url", rightUrl);
							// The tapped hot word is passed to SearchView together with rightUrl.
							intent.putExtra("word", rightAdapter.getItem(position).toString());
							startActivity(intent);
						}
					});
				}
				// 开始填充--先读取本地缓存,再联网更新
				RequestParams params = new RequestParams();
				params.put("siteId", GloableParams.identity);
				params.put("appOs", "android");
				// The keyword history comes from rightUrl plus "/history.action", with the site
				// identity and the OS as query parameters.
				String url =rightUrl + "/history.action";
				HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// Fills the grid from cached keywords before the network reply arrives.
						// The cache is read from the pribevo_searchCommend store, key
						// search_keywords.
						String saveCommend = PreferencesUtils.getString(getApplicationContext(), "pribevo_searchCommend",
								"search_keywords", "");
						if (!TextUtils.isEmpty(saveCommend)) {
							// String.split drops trailing empty strings, so the trailing comma
							// added when saving yields no empty item; for example, "a,b," gives
							// [a, b].
							List<String> asList = Arrays.asList(saveCommend.split(","));
							rightAdapter.updateList(asList);
							rightAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response;
						try {
							response = new String(responseBody, ConstantValue.CHARSET);
							if (!TextUtils.isEmpty(response)) {
								// Replaces the grid contents with the search_keywords array from
								// the reply, then caches it comma-joined; for example, [a, b] is
								// saved as "a,b,".
								List<String> parse2Array = JsonUtil.parse2Array(response, "search_keywords", String.class);
								rightAdapter.updateList(parse2Array);
								rightAdapter.notifyDataSetChanged();
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < parse2Array.size(); i++) {
									sb.append(parse2Array.get(i)).append(",");
								}
								PreferencesUtils.putString(getApplicationContext(), "pribevo_searchCommend", "search_keywords",
										sb.toString());
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}

					@Override
					public void onFinish() {

					}
				});
			}
		}
	}

	/** 初始化,根据配置创建底部导航和左右侧菜单 */
	private void init() {
		// Initialized before any tab is added, because onTabChanged calls changeTitle with the tab
		// tag.
		TitleManager.getInstance().init(this);
		// 设置切换TabHost监听,修改Title
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				TitleManager.getInstance().changeTitle(tabId);
			}
		});
		// 底部加载--1.解析参数
		//多于一项时额外添加一项跳转设置的Type
		BottomEngine bottomEngine = new BottomEngineImpl();
		List<TypeEntity> bottomList = bottomEngine.getBottomList(initbottom);
		// True only when the "show" node equals "false", ignoring case. A missing or other value
		// keeps the bar visible.
		boolean bottomHidden="false".equalsIgnoreCase(JsonUtil.getNodeJson(initbottom, "show"));
		if (bottomList != null) {

			// A settings tab of type 401 is appended only when more than one entry is configured;
			// for example, 3 entries give 4 tabs.
			if (bottomList.size() > 1) {
				TypeEntity typeEntitySetting = new TypeEntity();
				typeEntitySetting.setTitle("设置");
				typeEntitySetting.setImgSrc("http://www.portal.example/eps/resources/desktop/images/appStyle/more.png");
				typeEntitySetting.setType(401);
				bottomList.add(typeEntitySetting);
			}
			// When the bar is hidden, only the first entry becomes a tab; for example, 3 entries
			// plus settings still add 1 tab.
			for (int i = 0; i < (bottomHidden?1:bottomList.size()); i++) {
				TypeEntity bottomEntity = bottomList.get(i);
				int type = bottomEntity.getType();
				// 添加底部Tab,面向不同种类跳转到不同Activity
				Intent tempIntent = SwitchIntent.getStartIntent(this, type);
				tempIntent.putExtra("url", bottomEntity.getUrl());
				tempIntent.putExtra("isHome", true);
				addTabSpec(bottomEntity.getTitle(), bottomEntity.getTitle(), bottomEntity.getImgSrc(), tempIntent);
			}
			// The tab bar is hidden for a single entry, which gets no settings tab, or when the
			// hidden flag is set.
			if(bottomList.size() <2||bottomHidden){
				tabWidget.setVisibility(View.GONE);
			}
		}
		// 左右侧初始化 1.设置按键可见 2.填充SlindMenuRight菜单
		String rightIsShow = JsonUtil.getNodeJson(right, "show");
		String leftIsShow = JsonUtil.getNodeJson(left, "show");
		// Each side counts as enabled only when its "show" node is exactly "true", case-sensitive.
		if (!"true".equals(rightIsShow) && !"true".equals(leftIsShow)) {
			showRight.setVisibility(View.GONE);
			showLeft.setVisibility(View.GONE);
		} else {
			// 创建SlideingMenu创建
			slidingMenu = new SlidingMenu(this);
			
			TypeEngineImpl typeEngineImpl = new TypeEngineImpl();
			TypeEntity rightEntity = null;
			List<TypeEntity> rightList = typeEngineImpl.getDataList(right);
			// Only the first entry of the right config is used.
			if (rightList != null && rightList.size() > 0) {
				rightEntity = rightList.get(0);
			}
			if (rightEntity == null ) {
				showWhat = -1;
			} else {
				showWhat = rightEntity.getType();
				rightUrl = rightEntity.getUrl();
			}

			if ("true".equals(rightIsShow)) {
				// The right menu is configured only for types 0 to 99. Negative or larger types
				// leave the mode unchanged, and the button then opens an activity.
				if (!(showWhat >= 100 || showWhat < 0)) {
					slidingMenu.setMode(SlidingMenu.RIGHT);
					slidingMenu.setSecondaryMenu(R.layout.slidingmenu_right_2);
				}
			} else {
				showRight.setVisibility(View.GONE);
			}
			if ("true".equals(leftIsShow)) {
				// 显示左侧,已设置右侧时变为左右都显示
				slidingMenu.setMode(slidingMenu.getMode() * 2);
				slidingMenu.setMenu(R.layout.slidingmenu_left);
				((TextView)slidingMenu.findViewById(R.id.tv_leftTitle)).setText(JsonUtil.getNodeJson(left, "headerName"));
			} else {
				showLeft.setVisibility(View.GONE);
			}

			// 只在屏幕边缘滑动打开
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			// 设置偏移量
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			// Attached after the modes and layouts are set. The inflate calls below look up views
			// inside these menus.
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			if ("true".equals(leftIsShow)) {
				inflaterLeftSlidingMenu();
			}
			// Only type 0 fills the right menu with search content.
			if (showWhat == 0) {
				inflaterRightSlidingMenu();
			}
		}
	}

	/**
	 * 解析数据
	 */
	private void prepareData() {
		// Reads the launch intent into the same field that clicks reuse later.
		intent = getIntent();
		left = intent.getStringExtra("fenlei");
		right = intent.getStringExtra("right");
		initbottom = intent.getStringExtra("initbottom");

		// 未传入配置时从数据库读取
		InitViewDaoImpl initViewDao = new InitViewDaoImpl();
		// Each empty value falls back to its database row. If the row is missing, the value stays
		// null or empty, and init then works with no config.
		if (TextUtils.isEmpty(left)) {
			List<InitViewPO> findByCondition = initViewDao.findByCondition("_id=?", new String[] { "0" }, null);
			if (findByCondition.size() > 0) {
				left = findByCondition.get(0).getContent();
			}
		}
		if (TextUtils.isEmpty(right)) {
			List<InitViewPO> findByCondition = initViewDao.findByCondition("_id=?", new String[] { "2" }, null);
			if (findByCondition.size() > 0) {
				right = findByCondition.get(0).getContent();
			}
		}
		if (TextUtils.isEmpty(initbottom)) {
			List<InitViewPO> findByCondition = initViewDao.findByCondition("_id=?", new String[] { "1" }, null);
			if (findByCondition.size() > 0) {
				initbottom = findByCondition.get(0).getContent();
			}
		}
	}

	// 注册广播
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		filter.addCategory(Intent.CATEGORY_DEFAULT);

		registerReceiver(netReceive, filter);

	}
}
