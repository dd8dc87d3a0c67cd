/*
 * Checks util classes under Robolectric. CheckResult.check compares the JSON's top-level "type"
 * with the expected one. JsonUtil.parse2Array maps an array to TypeEntity objects with -1 and null
 * defaults. FileUtils keeps a page cache keyed by the MD5 of the URL. DateUtil.friendTime turns a
 * millisecond string into a relative phrase or a date.
 */
package com.pribevo.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pribevo.app.bean.TypeEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void checkResultComparesTheTopLevelType() {
		assertTrue(CheckResult.check("{\"type\":\"bottom\",\"items\":[]}", "bottom"));
		assertFalse(CheckResult.check("{\"type\":\"left\",\"items\":[]}", "bottom"));
		// A missing type and text that is not JSON both give false rather than an exception.
		assertFalse(CheckResult.check("{\"items\":[]}", "bottom"));
		assertFalse(CheckResult.check("<html>", "bottom"));
	}

	@Test
	public void parse2ArrayFillsTypeEntities() {
		String json = "{\"type\":\"bottom\",\"items\":[{\"title\":\"要闻\",\"url\":\"http://x/1\",\"type\":101,"
				+ "\"timeStamp\":\"1400000000000\",\"imgSrcs\":[{\"title\":\"p\",\"url\":\"http://x/p.jpg\",\"desc\":\"说明\"}]},"
				+ "{\"title\":\"图片\",\"type\":\"abc\"}]}";
		List<TypeEntity> list = JsonUtil.parse2Array(json, "items");
		assertEquals(2, list.size());
		TypeEntity first = list.get(0);
		assertEquals("要闻", first.getTitle());
		assertEquals(101, first.getType());
		assertEquals(1400000000000L, first.getTimestamp());
		assertEquals("http://x/p.jpg", first.getImgSrcs().get(0).getUrl());
		assertEquals("说明", first.getImgSrcs().get(0).getDesc());
		TypeEntity second = list.get(1);
		// A non-numeric type and a missing timeStamp both fall back to -1, and missing imgSrcs
		// stays null.
		assertEquals(-1, second.getType());
		assertEquals(-1L, second.getTimestamp());
		assertNull(second.getImgSrcs());
		// When the named array is absent, the whole result is null rather than an empty list.
		assertNull(JsonUtil.parse2Array("{\"type\":\"bottom\"}", "items"));
	}

	@Test
	public void pageCacheRoundTripKeyedByMd5OfUrl() {
		Context context = RuntimeEnvironment.getApplication();
		// The key is the lowercase 32-digit hex of the digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
		String url = "http://portal.example/list?pageNo=1";
		assertNull(FileUtils.readNetData(context, MD5.getMD5(url)));
		FileUtils.saveNetData(context, MD5.getMD5(url), "{\"items\":[\"旧\"]}");
		// The second save replaces the first under the same key.
		FileUtils.saveNetData(context, MD5.getMD5(url), "{\"items\":[\"新\"]}");
		assertEquals("{\"items\":[\"新\"]}", FileUtils.readNetData(context, MD5.getMD5(url)));
		// Another URL gives another key, and no file exists for it yet.
		assertNull(FileUtils.readNetData(context, MD5.getMD5(url + "&pageNo=2")));
	}

	@Test
	public void friendTimeOnRecentAndOldTimes() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtil.friendTime(String.valueOf(now)));
		// One extra second keeps the age above exactly 5 minutes, so it rounds down to 5 even if
		// the clock moves a little.
		assertEquals("5分钟前", DateUtil.friendTime(String.valueOf(now - 5 * 60000L - 1000)));
		assertEquals("3小时前", DateUtil.friendTime(String.valueOf(now - 3 * 3600000L - 1000)));
		// An old time is shown as a date; only the prefix is checked, so the local time zone does
		// not matter.
		assertTrue(DateUtil.friendTime("1400000000000").startsWith("2014-05-1"));
		// "-1", the parse default, gives an empty string.
		assertEquals("", DateUtil.friendTime("-1"));
	}
}
