/*
 * Shows a banner carousel over a grid, both parsed from one response fetched from the "url"
 * argument with type item108, page 1 and page size 20. When the request starts, a cached copy
 * keyed by the MD5 of url is parsed and shown. On success, the fresh text is saved to that cache
 * and parsed again. Both paths fill topList and list and call initData, which rebuilds the banner
 * pages, the dots and both adapters. While the fragment is resumed, a Timer sends a message every
 * 2.5 seconds to the handler, which turns the banner page. Tapping a banner or a grid cell starts
 * the activity SwitchIntent picks for the entry's type, passing its url.
 */
package com.pribevo.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.TypeEntity;
import com.pribevo.app.engine.SwitchIntent;
import com.pribevo.app.engine.impl.MorePicEngineImpl;
import com.pribevo.app.engine.impl.TypeEngineImpl;
import com.pribevo.app.util.FileUtils;
import com.pribevo.app.util.HttpUtil;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.util.MD5;
import com.pribevo.app.view.ui.MyGridView;
import com.pribevo.app.view.ui.ScrollViewPage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

//图片 列表
public class Fragment108 extends BaseFragment implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener {
	// 广告条
    private ScrollViewPage viewPager;
	// 装小圆点的线性布局
    private LinearLayout llPoints;
	// 显示描述的文本控件
    private TextView tvDescription;
	// 上一个页面的位置
    private int previousSelectPosition = 0;
    private MyBaseAdapter adapter;
    private MyPagerAdapter pagerAdapter;
    private MyGridView gallery;
    /**
     * One ImageView per topList entry, in the same order, so pager position i, dot i in llPoints
     * and topList index i all refer to the same banner.
     */
    private ArrayList<ImageView> imageViewList;
    /**
     * Banner entries; read by page position and by viewPager.getCurrentItem(), so its size has to
     * match imageViewList and the dot count.
     */
    private List<TypeEntity> topList;
    /**
     * Grid entries; MyBaseAdapter and onItemClick index it directly by grid position.
     */
    private List<TypeEntity> list;
    /**
     * Created in onResume, cancelled and nulled in onPause, so it is null while the fragment is
     * paused.
     */
    private Timer timer;
    // 由启动参数传递
	private String url;
	private ScrollView scroll;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_metro, null);
		// The arguments must carry "url"; it is both the request address and, hashed with MD5, the
		// cache key.
		url = getArguments().getString("url");
		LogUtil.info("Fragment108创建:"+url);

		initImageLoad();
        // Views are found before the request is made because both response paths end in initData,
        // which uses llPoints, viewPager, tvDescription and the grid adapter.
        findID(view);//查找ID
        prepareData();//请求数据
        return view;
    }

    // 轮播到下一页,最后一页之后回到第一页
    private Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                if(topList!=null&&topList.size()>0){
                    LogUtil.info("MetroActivity 切换了一次");
                    // Wraps around: with 3 banners, page 2 goes back to 0, and pages 0 and 1 move
                    // forward by one.
                    if (viewPager.getCurrentItem() == topList.size() - 1) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                    }
                }
            };
    };

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPause() {
		// Cancelling stops the old Timer's posts; a cancelled Timer cannot be scheduled again, so
		// onResume builds a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// 开始轮播
		timerTask();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        LogUtil.info("MetroActivity 页面点击了"+position+","+id);
        if (list != null) {
            // The grid has no header row, so the position indexes list as it is.
            TypeEntity tempEntity = list.get(position);
            Intent tempIntent = SwitchIntent.getStartIntent(getActivity().getApplicationContext(),tempEntity.getType());
            tempIntent.putExtra("url", tempEntity.getUrl());
            startActivity(tempIntent);
        }
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
        // Moves the enabled dot: going from page 0 to page 2 disables dot 0, enables dot 2 and
        // stores 2 for the next change.
        if (topList != null) {
            tvDescription.setText(topList.get(position).getTitle());
            llPoints.getChildAt(previousSelectPosition).setEnabled(false);
            llPoints.getChildAt(position).setEnabled(true);
            previousSelectPosition = position;
        }
	}

	/**
	 * 查找控件
	 */
	private void findID(View view) {
        tvDescription = (TextView) view.findViewById(R.id.tv_image_description);
        llPoints = (LinearLayout) view.findViewById(R.id.ll_points);
        viewPager = (ScrollViewPage) view.findViewById(R.id.viewPager);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        gallery = (MyGridView) view.findViewById(R.id.moregallery);
        // The grid adapter is attached before any data exists; getCount returns 0 while list is
        // null.
        adapter = new MyBaseAdapter();
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
    }
    /**
     * 初始化数据
     * */
    private void initData() {
        // initData can run twice per load, once from cached data in onStart and again in
        // onSuccess. Pages and dots are rebuilt from nothing so the dots are not doubled.
        imageViewList = new ArrayList<ImageView>();
        // 移除所有小圆点
        llPoints.removeAllViews();
        // Both adapters are notified only inside this branch, so a null topList leaves the pager
        // and the grid as they were.
        if (topList != null) {
            for (int i = 0; i < topList.size(); i++) {
                // 创建一个点
                View view = new View(getActivity().getApplicationContext());
                // 设置drawable中的gradient中的size 固定的背景,给View
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
                // 设置点的大小
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(5, 5);
                // 设置左边距
                lp.leftMargin = 10;
                view.setLayoutParams(lp);
                // Every dot starts disabled; the one for the shown page is enabled after the loop.
                view.setEnabled(false);
                // 将创建好的点,添加给viewGroup
                llPoints.addView(view);
                ImageView iv = new ImageView(getActivity().getApplicationContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                GloableParams.imageLoader.display(iv, topList.get(i).getImgSrc());
                imageViewList.add(iv);
                // Each page's listener reads the pager's current item and not its own loop index;
                // the page the user taps is the current one.
                iv.setOnClickListener(new View.OnClickListener() {
                    private TypeEntity tempTypeEntity;
                    private Intent tempIntent;
                    @Override
                    public void onClick(View v) {
                        LogUtil.info("ViewPager 中的条目 的点击事件...");
                        if (topList != null) {
                            tempTypeEntity = topList.get(viewPager.getCurrentItem());
                            tempIntent = SwitchIntent.getStartIntent(getActivity().getApplicationContext(),tempTypeEntity.getType());
                            tempIntent.putExtra("url", tempTypeEntity.getUrl());
                            tempTypeEntity = null;
                            startActivity(tempIntent);
                        }
                    }
                });
            }

            // A new adapter is set on each rebuild, so the pager asks for its pages again from the
            // new imageViewList.
            pagerAdapter = new MyPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            // onPageSelected fires only on a page change. setAdapter starts again at page 0, so
            // the title and the enabled dot for it are set here by hand, when there is one.
            previousSelectPosition = 0;
            // With no banners, llPoints has no child 0, so the title and the dot are left alone.
            if (topList.size() > 0) {
                tvDescription.setText(topList.get(previousSelectPosition).getTitle());// 将要显示的文本设置上
                // 将当前位置的点设置为选中
                llPoints.getChildAt(previousSelectPosition).setEnabled(true);
            }
            // 设置页面切换监听
            viewPager.setOnPageChangeListener(this);
            pagerAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
	}

    /**
     * Holds the three child views of an item_metro cell; it is stored as the cell's tag so a
     * reused cell skips findViewById.
     */
    private class ViewHolder {
        private  ImageView image;
        private  LinearLayout ll;
        private  TextView text;
    }

	private void initImageLoad() {
		
	}

    private void prepareData() {
        RequestParams params = new RequestParams();
        params.put("type", "item108");
        // The page number and size are fixed; this fragment never asks for a further page.
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(20));
        HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                LogUtil.info("联网失败");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                // The cached text for this url is read when the request starts; null means nothing
                // is cached yet.
                String readNetData = FileUtils.readNetData(getActivity().getApplicationContext(),MD5.getMD5(url));
                if (readNetData == null) {
                    LogUtil.info(url+",缓存为空...");
                } else {
                    MorePicEngineImpl morepic = new MorePicEngineImpl();
                    TypeEngineImpl typeimpl = new TypeEngineImpl();
                    // Banners and grid entries come from the same text, parsed by two different
                    // engines.
                    topList = morepic.getDataList(readNetData);
                    list = typeimpl.getDataList(readNetData);
                    initData();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                LogUtil.info("联网成功");
                // The fragment may have left its activity while the request was pending.
                if (getActivity() == null) return;
                try {
                    String response = new String(responseBody, "UTF-8");
                    // The raw response text is cached before parsing, so the next onStart parses
                    // the same text.
                    FileUtils.saveNetData(getActivity().getApplicationContext(), MD5.getMD5(url), response);
                    MorePicEngineImpl morepic = new MorePicEngineImpl();
                    TypeEngineImpl typeimpl = new TypeEngineImpl();
                    topList = morepic.getDataList(response);
                    list = typeimpl.getDataList(response);
                    initData();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void timerTask() {
        timer = new Timer();
        // The task runs on the Timer's own thread, so it only sends message 0 and leaves the view
        // work to the handler.
        TimerTask task = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            }
        };
        // First turn after 1000 ms, then one every 2500 ms until onPause cancels the timer.
        timer.schedule(task, 1000, 2500);
    }

    class MyBaseAdapter extends BaseAdapter {
        private TypeEntity tempEntity;
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // A cell is inflated only when there is none to reuse; the tag is read back below
                // on both paths.
                convertView = View.inflate(getActivity().getApplicationContext(),R.layout.item_metro, null);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_show);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // A new random colour is chosen on every bind, so a cell's background changes each
            // time it is redrawn.
            Random random = new Random();
            holder.ll.setBackgroundColor(Color.rgb(random.nextInt(256), random.nextInt(256),
                    random.nextInt(256)));
            tempEntity = list.get(position);
            holder.text.setText(tempEntity.getTitle());
            GloableParams.imageLoader.display(holder.image, tempEntity.getImgSrc());
            return convertView;
        }
    }

    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViewList == null ? 0:imageViewList.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.info("角标为:"+position);
            ImageView imgView = imageViewList.get(position);
            container.addView(imgView);
            return imgView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // imageViewList keeps every page view, so a removed page can be added again when it
            // comes back into range. The page is removed as it was given, since imageViewList may
            // already hold a new banner.
            container.removeView((View) object);
        }
    }
}
