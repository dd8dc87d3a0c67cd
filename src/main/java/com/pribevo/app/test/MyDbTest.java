/*
 * Exercises the database helper and the DAO classes on a device. Under the JUnit 3 naming rule,
 * only testSearch is run automatically. The other methods are plain helpers that no runner picks
 * up.
 */
package com.pribevo.app.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.pribevo.app.GloableParams;
import com.pribevo.app.db.CommonDBHelper;
import com.pribevo.app.db.domain.HelpPO;
import com.pribevo.app.db.domain.SearchHistoryPO;
import com.pribevo.app.db.impl.HelpDaoImpl;
import com.pribevo.app.db.impl.SeachHistoryDaoImpl;

import java.util.List;

public class MyDbTest extends AndroidTestCase{

	private static final String TAG = "DBTest";
	
	
	public void createTable(){
		 //执行getReadableDatabase()或getWritableDatabase()时，
		//  如果系统检测数据库并没有被创建，它就会去调用onCreate()
		CommonDBHelper helper = new CommonDBHelper(getContext());
		// Opening a writable database makes the helper create the schema on first use.
		helper.getWritableDatabase();
	}
	
	public void insert(){ 
		
		HelpDaoImpl helpDaoImpl = new HelpDaoImpl();
		HelpPO m = new HelpPO();
		m.setTitle("测试标题一");
		m.setVersion(1001);
		helpDaoImpl.insert(m);
	}
	public void delete(){
		HelpDaoImpl helpDaoImpl = new HelpDaoImpl();
		// Deletes by id 0, which matches only if a row has that id.
		helpDaoImpl.delete(0);
	}
	public void update(){
		HelpDaoImpl helpDaoImpl = new HelpDaoImpl();
		HelpPO m = new HelpPO();
		m.setId(2);
		m.setTitle("测试标题二");
		m.setVersion(1001);
		helpDaoImpl.update(m);
	}
	
	public void findAll(){
		
		HelpDaoImpl helpDaoImpl = new HelpDaoImpl();
		List<HelpPO> findAll = helpDaoImpl.findAll();
		for (HelpPO helpPO : findAll) {
			Log.i(TAG, helpPO.toString());
		}
	}

	public void testSearch(){
		// Sets the shared application context before building the search-history DAO, which is
		// created without a context argument.
		GloableParams.CONTEXT = this.getContext();
		SeachHistoryDaoImpl sh = new SeachHistoryDaoImpl();
		SearchHistoryPO po = new SearchHistoryPO();
		po.setKeyWorld("淘宝");
		// The same millisecond value is stored in the record and printed, so the output can be
		// matched to the inserted row.
		long currentTimeMillis = System.currentTimeMillis();
		po.setTime(currentTimeMillis );
		System.out.println("时间戳为:"+currentTimeMillis);
		sh.enhanceInsert(po);
	}
	
}
