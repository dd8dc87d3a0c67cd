/*
 * Shows a swipeable gallery of images passed in as a parcelable list extra, with a caption and a
 * "current/total" page counter. onCreate reads the extras, and initData builds one ImageView per
 * entry and starts loading its image. initId then attaches a pager adapter that serves those same
 * views, and setData fills in the first page's caption and counter. onPageSelected keeps the
 * caption and counter in step as the user swipes. The original button opens ActivityView301 with
 * the url extra, and the back button finishes.
 */
package com.pribevo.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gov.bradenia.app.R;

import com.pribevo.app.GloableParams;
import com.pribevo.app.bean.ImageEntity;
import com.pribevo.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览器
 */
public class PhotoBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager photoViewPage;
    private PagerAdapter adapter;
    private List<ImageEntity> imgSrcs;
    private Button original;
    private TextView description;
    /**
     * One view per entry of imgSrcs, in the same order; stays null when no images were passed,
     * which the adapter treats as zero pages.
     */
    private List<ImageView> imageList;
    /**
     * Total used in the counter text; it is set only in setData and stays 0 when no images arrive.
     */
    private int pageNoCount;
    private TextView pageNo;
    
    private String url;
    
    @Override
    protected void initTitle() {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobrowser);
        // 获取传递过来的图片集合
        imgSrcs = getIntent().getParcelableArrayListExtra("imgSrcs");
        url = getIntent().getStringExtra("url");

        // initData must run before init, because setAdapter in initId makes the pager ask
        // getCount, which reads imageList.
        initData();
        init();
    }

    private void init() {
        initId();
        setData();
    }

    private void initData() {
        if (imgSrcs == null || imgSrcs.size() < 1) {
            return;
        }
        imageList = new ArrayList<ImageView>();
        for (int i = 0; i < imgSrcs.size(); i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GloableParams.imageLoader.display(imageView, imgSrcs.get(i).getUrl());
            imageList.add(imageView);
        }
    }

    /**
     * 初始化控件对象
     */
    private void initId() {
        photoViewPage = (ViewPager) findViewById(R.id.vp_photoView);
        description = (TextView) findViewById(R.id.tv_description);
        original = (Button) findViewById(R.id.btn_original);
        pageNo = (TextView) findViewById(R.id.tv_pageNo);

        // 为控件设置监听事件
        original.setOnClickListener(this);
        // 加载适配器必须要先导入数据
        adapter = new MyPagerAdapter();
        photoViewPage.setAdapter(adapter);
        photoViewPage.setOnPageChangeListener(this);
        original.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * 设置页面数据 尤其是初始化第一页的信息
     */
    private void setData() {
        if (imgSrcs == null || imgSrcs.isEmpty()) {
            return;
        }
        // With five images the first page reads "1/5"; with none, the early return leaves the
        // layout's own texts in place.
        pageNoCount = imgSrcs.size();
        ImageEntity tempImageEntity = imgSrcs.get(0);
        description.setText(tempImageEntity.getDesc());
        pageNo.setText("1/" + pageNoCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_original:
            Intent intent = new Intent(getApplicationContext(),ActivityView301.class);
            intent.putExtra("url", url);
            startActivity(intent);
            break;
        case R.id.btn_back:
            finish();
            break;

        default:
            break;
        }
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list means no images were passed; reporting 0 keeps the pager empty instead
            // of failing on imageList.
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return arg0 == arg1;// key相同,表面上就是一页面
        }

        /**
         * 当前页面加载时候调用的方法
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are built once in initData and reused; destroyItem only detaches them, so a
            // page scrolled back into range re-adds the same view with its already loaded image.
            container.addView(imageList.get(position));
            return imageList.get(position);
        }

        /**
         * 销毁条目
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageList.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            ImageEntity tempImageEntity = imgSrcs.get(position);
            description.setText(tempImageEntity.getDesc());
            // Positions are zero-based, so position 2 of five images shows "3/5".
            pageNo.setText((position + 1) + "/" + pageNoCount);
        } catch (Exception e) {
            LogUtil.info("PhotoBrowserActivity", "页面切换发生了异常");
        }
    }

}
