/*
 * Exercises DAOSupport through the InitView, NewsFavorite and Help DAOs, on a copy of the
 * pribevo_common.db asset. Before each test the asset is written over the app's database file, so
 * every test starts from the asset's contents and not from an earlier test's rows.
 * GloableParams.CONTEXT is set before any DAO is built. The tests check update-or-insert by name,
 * favorites keyed by URL, and help rows that take their id from the table and whose version is
 * read back as the largest.
 */
package com.pribevo.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pribevo.app.GloableParams;
import com.pribevo.app.db.domain.HelpPO;
import com.pribevo.app.db.domain.InitViewPO;
import com.pribevo.app.db.domain.NewsFavoritePO;
import com.pribevo.app.db.impl.HelpDaoImpl;
import com.pribevo.app.db.impl.InitViewDaoImpl;
import com.pribevo.app.db.impl.NewsFavoriteDaoImpl;
import com.pribevo.app.util.FileUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DAOSupport through the app's DAOs, on the database SplashActivity copies from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class DAOSupportTest {

	@Before
	public void copyShippedDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GloableParams.CONTEXT = context;
		// The app's databases directory, found from the cache directory's parent.
		String path = context.getCacheDir().getParent() + "/databases/pribevo_common.db";
		assertTrue(FileUtils.writeFile(path, context.getAssets().open("pribevo_common.db")));
	}

	@Test
	public void enhanceInsertUpdatesTheOneMatchingRowAndInsertsOtherwise() {
		InitViewDaoImpl dao = new InitViewDaoImpl();
		// The name given to initView is what the "_id=?" query matches; the asset has no row named
		// 0.
		assertTrue(dao.findByCondition("_id=?", new String[] { "0" }, null).isEmpty());
		// Insert, insert, then the same name again: the third call must replace "left-1" and add
		// no row, which leaves two rows in all.
		dao.enhanceInsert(initView("0", "left-1"));
		dao.enhanceInsert(initView("1", "bottom-1"));
		dao.enhanceInsert(initView("0", "left-2"));
		List<InitViewPO> left = dao.findByCondition("_id=?", new String[] { "0" }, null);
		assertEquals(1, left.size());
		assertEquals("left-2", left.get(0).getContent());
		assertEquals(2, dao.findAll().size());
		// Two rows of one name: neither is updated, a third is inserted.
		dao.insert(initView("1", "bottom-2"));
		dao.enhanceInsert(initView("1", "bottom-3"));
		assertEquals(3, dao.findByCondition("_id=?", new String[] { "1" }, null).size());
	}

	@Test
	public void favoritesInsertOrderUpdateAndDelete() {
		NewsFavoriteDaoImpl dao = new NewsFavoriteDaoImpl();
		assertTrue(dao.insert(favorite("http://a", "A", 1000L)) > 0);
		dao.insert(favorite("http://b", "B", 2000L));
		// A second insert of the same URL returns -1, and the first title and time remain, as the
		// DESC listing below shows.
		assertEquals(-1, dao.insert(favorite("http://a", "A again", 3000L)));
		// Ordered newest first: b (2000) comes before a (1000).
		List<NewsFavoritePO> list = dao.findByCondition(null, null, "timestamp DESC");
		assertEquals("http://b", list.get(0).getUrl());
		assertEquals("A", list.get(1).getTitle());
		assertEquals(1000L, list.get(1).getTime());

		// update finds the row by its URL, and delete takes the URL alone; each returns the number
		// of rows affected.
		assertEquals(1, dao.update(favorite("http://a", "A2", 3000L)));
		assertEquals(1, dao.delete("http://b"));
		list = dao.findAll();
		assertEquals(1, list.size());
		assertEquals("A2", list.get(0).getTitle());
		assertEquals(3000L, list.get(0).getTime());
	}

	@Test
	public void helpRowsGetTheirIdFromTheTable() {
		HelpDaoImpl dao = new HelpDaoImpl();
		// With no help rows, getVersion returns "0".
		assertEquals("0", dao.getVersion());
		HelpPO help = new HelpPO();
		help.setTitle("帮助");
		help.setVersion(1001);
		long id = dao.insert(help);
		help.setVersion(999);
		// The same object is inserted twice; the second id is larger, so the table assigns the
		// ids.
		assertTrue(dao.insert(help) > id);
		assertEquals("1001", dao.getVersion());
		// The id returned by the first insert is the key for update; lowering that row from 1001
		// to 1 leaves 999 as the largest version.
		help.setId((int) id);
		help.setVersion(1);
		assertEquals(1, dao.update(help));
		assertEquals("999", dao.getVersion());
	}

	private static InitViewPO initView(String name, String content) {
		InitViewPO po = new InitViewPO();
		po.setName(name);
		po.setContent(content);
		po.setVersion(1);
		return po;
	}

	private static NewsFavoritePO favorite(String url, String title, long time) {
		NewsFavoritePO po = new NewsFavoritePO();
		po.setUrl(url);
		po.setTitle(title);
		po.setTime(time);
		return po;
	}
}
