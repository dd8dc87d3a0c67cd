/*
 * Column-picking screen built from two hard-coded JSON lists: subscribed columns fill a
 * PagedDragDropGrid, and available ones fill a GridView. initView builds the available list and
 * its ColumnNameAdapter first, because the subscribed grid's DragDropGridAdapter is handed that
 * adapter. Tapping an available column moves it into the subscribed list, up to 20, and both views
 * are told to redraw. Both lists are parsed by TitleEntity.getListEntity and sorted by
 * TitleEntity's own ordering; nothing is saved or sent, and the title bar is left untouched.
 */
package com.pribevo.app.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.gov.bradenia.app.R;

import com.pribevo.app.bean.TitleEntity;
import com.pribevo.app.util.LogUtil;
import com.pribevo.app.view.adapter.ColumnNameAdapter;
import com.pribevo.app.view.adapter.DragDropGridAdapter;
import com.pribevo.app.view.ui.PagedDragDropGrid;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 新闻页面-栏目设置
 * 
 * 
 */
public class ColumnEditActivity extends BaseActivity {

	/**
	 * Replaced by the parsed list in initColumn; this is the object passed to DragDropGridAdapter,
	 * and the click listener adds to it.
	 */
	private ArrayList<TitleEntity> subscribedColumns;
	/**
	 * Backs the lower grid; each tap removes the chosen entry, so the entries after it shift down
	 * one index.
	 */
	private ArrayList<TitleEntity> availableColumns;
	private PagedDragDropGrid dgvColumn; // 已订阅栏目
	private GridView gridView; // 可选择栏目
	private DragDropGridAdapter subscribedAdapter;
	private ColumnNameAdapter availableAdapter;

	
	/**
	 * Empty: this screen sets up no title bar.
	 */
	@Override
	protected void initTitle() {
		
	}


	/**
	 * 栏目选择点击事件监听
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The index comes from the tag on column_tv_id, not from position. It must be a valid
			// index into availableColumns, and a non-numeric tag throws NumberFormatException.
			int index = Integer.parseInt(view
					.findViewById(R.id.column_tv_id).getTag().toString());
			// Cap of 20: a tap when 20 are already subscribed only shows a toast and changes
			// neither list.
			if (subscribedColumns.size() < 20) {
				// Read before removing by the same index; in the other order get(index) would
				// return the next entry. For example, index 3 of 25 moves over, the former entry 4
				// becomes 3, and 24 remain.
				subscribedColumns.add(availableColumns.get(index));
				availableColumns.remove(index);
				// Both views are refreshed because the tap changed both lists.
				availableAdapter.notifyDataSetChanged();
				dgvColumn.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "最多只能订阅20个栏目",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column_edit_layout);
		initView();
	}

	public void initView() {
		// Placeholders only: the two init methods below replace both lists with parsed ones.
		subscribedColumns = new ArrayList<TitleEntity>();
		availableColumns = new ArrayList<TitleEntity>();
		dgvColumn = (PagedDragDropGrid) findViewById(R.id.column_edit_grid_gv);
		gridView = (GridView) findViewById(R.id.column_edit_gv_gvcolumn);
		// Must run before initColumn(), which hands availableAdapter to the DragDropGridAdapter.
		initServiceColumn();
		initColumn();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.info("条目指定选择页面销毁");
	}


	/**
	 * 初始化用户订阅栏目
	 */
	private void initColumn() {
		// Fixed data: nine entries whose index runs 0 to 7, then 20.
		String json = "{\"total\":8,\"data\":[{\"columnname\":\"头条\",\"index\":0,\"id\":\"0\"},{\"columnname\":\"图片\",\"index\":1,\"id\":\"1\"},{\"columnname\":\"新闻\",\"index\":2,\"id\":\"2\"},{\"columnname\":\"明星体育\",\"index\":3,\"id\":\"3\"},{\"columnname\":\"国外新闻\",\"index\":4,\"id\":\"4\"},{\"columnname\":\"娱乐\",\"index\":5,\"id\":\"5\"},{\"columnname\":\"社会\",\"index\":6,\"id\":\"6\"},{\"columnname\":\"科技\",\"index\":7,\"id\":\"7\"},{\"columnname\":\"科技3\",\"index\":20,\"id\":\"20\"}]}";
		Log.e("column_上面部分", json);
		TitleEntity entity = new TitleEntity();

		subscribedColumns = new ArrayList<TitleEntity>();
		// On failure the stack trace is printed and the grid is still built; if parsing threw, it
		// is built from the empty list created above.
		try {
			subscribedColumns = entity.getListEntity(json);
			Collections.sort(subscribedColumns);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		subscribedAdapter = new DragDropGridAdapter(ColumnEditActivity.this, dgvColumn,
				subscribedColumns, availableAdapter);
		dgvColumn.setAdapter(subscribedAdapter);
	}

	/**
	 * 初始化新闻服务
	 */
	private void initServiceColumn() {
		// Fixed data: 25 entries with index 21 to 45, none shared with the subscribed list, so a
		// moved column never duplicates one already above.
		String json = "{\"total\":8,\"data\":[{\"columnname\":\"军事\",\"index\":21,\"id\":\"21\"},{\"columnname\":\"游戏\",\"index\":22,\"id\":\"22\"},{\"columnname\":\"动漫\",\"index\":23,\"id\":\"23\"},{\"columnname\":\"毒家试片\",\"index\":24,\"id\":\"24\"},{\"columnname\":\"专题\",\"index\":25,\"id\":\"25\"},{\"columnname\":\"行业\",\"index\":26,\"id\":\"26\"},{\"columnname\":\"房地产\",\"index\":27,\"id\":\"27\"},{\"columnname\":\"高科技\",\"index\":28,\"id\":\"28\"},{\"columnname\":\"军事1\",\"index\":29,\"id\":\"29\"},{\"columnname\":\"游戏1\",\"index\":30,\"id\":\"30\"},{\"columnname\":\"动漫1\",\"index\":31,\"id\":\"31\"},{\"columnname\":\"毒家试片1\",\"index\":32,\"id\":\"32\"},{\"columnname\":\"专题1\",\"index\":33,\"id\":\"33\"},{\"columnname\":\"行业1\",\"index\":34,\"id\":\"34\"},{\"columnname\":\"房地产1\",\"index\":35,\"id\":\"35\"},{\"columnname\":\"高科技1\",\"index\":36,\"id\":\"36\"},{\"columnname\":\"高科技2\",\"index\":37,\"id\":\"37\"},{\"columnname\":\"军事2\",\"index\":38,\"id\":\"38\"},{\"columnname\":\"游戏2\",\"index\":39,\"id\":\"39\"},{\"columnname\":\"动漫2\",\"index\":40,\"id\":\"40\"},{\"columnname\":\"毒家试片2\",\"index\":41,\"id\":\"41\"},{\"columnname\":\"专题2\",\"index\":42,\"id\":\"42\"},{\"columnname\":\"行业2\",\"index\":43,\"id\":\"43\"},{\"columnname\":\"房地产2\",\"index\":44,\"id\":\"44\"},{\"columnname\":\"高科技3\",\"index\":45,\"id\":\"45\"}]}";
		Log.e("column_下面部分", json);
		TitleEntity entity = new TitleEntity();

		availableColumns = new ArrayList<TitleEntity>();
		// On failure the grid falls back to the empty list created above, so tapping has nothing
		// to move.
		try {
			availableColumns = entity.getListEntity(json);
			Collections.sort(availableColumns);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Built on the same list the click listener removes from, so calling notifyDataSetChanged
		// after a removal is enough.
		availableAdapter = new ColumnNameAdapter(ColumnEditActivity.this, availableColumns);
		gridView.setAdapter(availableAdapter);
		gridView.setOnItemClickListener(onItemClickListener);
	}
	
}
