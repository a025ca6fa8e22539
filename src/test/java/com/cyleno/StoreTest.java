/*
 * Robolectric tests of local storage and plain data helpers: the DBUtils config and message
 * tables, the appDao category, cart and bus-history tables, the messageDao message history, the
 * JSON request and response models, and the URL builders on the api singleton. Each test writes
 * through a store's public calls and reads the result back through the same object, so what is
 * checked is the round trip and its edge cases, such as duplicate keys, null or unknown ids and
 * ordering, rather than any stored layout.
 */
package com.cyleno;

import static com.cyleno.TestApp.app;
import static org.junit.Assert.*;

import com.cyleno.database.appDao;
import com.cyleno.database.messageDao;
import com.cyleno.global.api;
import com.cyleno.model.MessageDetailReqVO;
import com.cyleno.model.MessageDetailRespVO;
import com.cyleno.model.MessageVO;
import com.cyleno.util.DBUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Fixed content, time and extras let the lookup at the end of the first test predict every
	 * field from the id alone.
	 */
	private static MessageVO message(int id, String title) {
		MessageVO vo = new MessageVO();
		vo.setId(id);
		vo.setTitle(title);
		vo.setContent("内容" + id);
		vo.setTime("20261218");
		vo.setExtras("{}");
		return vo;
	}

	@Test
	public void configAndMessagesAreStored() {
		DBUtils db = DBUtils.getInstance(app());
		// Updating a key that was never inserted creates nothing, and an absent key reads back as
		// the empty string, not null.
		db.updateCfg("lastCity", "x");
		assertEquals("nothing to update", "", db.queryCfgValueByKey("lastCity"));
		db.insertCfg("lastCity", "温岭");
		// A second insert of the same key replaces the value, so the last one wins.
		db.insertCfg("lastCity", "台州");
		assertEquals("台州", db.queryCfgValueByKey("lastCity"));
		// An empty value is replaced the same way by the later "u1".
		db.insertCfg("AliasAndTag", "");
		db.insertCfg("AliasAndTag", "u1");
		assertEquals("u1", db.queryCfgValueByKey("AliasAndTag"));

		// The count is taken relative to what the table already holds, so earlier rows cannot
		// break it.
		int before = db.getMessages().size();
		db.saveMessage(message(11, "下单通知"));
		db.saveMessage(message(12, "系统公告"));
		assertEquals(before + 2, db.getMessages().size());
		MessageVO found = db.getMessageById(12);
		assertEquals("系统公告 内容12 20261218 {}", found.getTitle() + " " + found.getContent() + " " + found.getTime()
				+ " " + found.getExtras());
		// An id never saved gives null rather than an empty object.
		assertNull(db.getMessageById(13));
	}

	@Test
	public void categoryCartAndBusHistoryRows() {
		appDao dao = new appDao(app());
		Map<String, Object> category = new HashMap<String, Object>();
		for (String key : new String[] { "tid", "mid", "topid", "upid", "typename", "typepic" }) {
			// Every key gets its own name plus "1" except upid, set to "3" so the lookup by "3"
			// below matches.
			category.put(key, key.equals("upid") ? "3" : key + "1");
		}
		// The same map given twice ends up as one row, as the count of 1 shows.
		dao.insertToCategory(Arrays.asList(category, category));
		assertEquals(1, dao.getCategoryNumber(null));
		assertEquals("typename1", dao.getCartGoryRecord("3").get(0).get("typename"));
		// An upid with no rows gives an empty list, not null.
		assertTrue(dao.getCartGoryRecord("4").isEmpty());
		dao.deleteAllCategory();
		assertEquals(0, dao.getCategoryNumber(null));

		// Fields are positional: index 1 is the did used by the lookups below, and the value "8"
		// at index 5 reads back as bprice.
		dao.insertToMyCart(new String[] { "t", "d1", "p", "茶叶", "10", "8", "0", "2", "s", "o", "1", "0" });
		dao.insertToMyCart(new String[] { "t", "d2", "p", "茶具", "30", "25", "0", "1", "s", "o", "1", "0" });
		assertTrue(dao.hasAddInCART("d1"));
		// A null did answers false instead of failing.
		assertFalse(dao.hasAddInCART(null));
		// updateCart takes its set and match parts as literal strings, here setting amount to 5 on
		// did d1 only.
		dao.updateCart("amount='5'", "did='d1'");
		dao.deleteRowInCart("d2");
		List<Map<String, Object>> cart = dao.getCartRecord();
		assertEquals(1, dao.getCartNumber(null));
		assertEquals("5 8", cart.get(0).get("amount") + " " + cart.get(0).get("bprice"));
		dao.deleteAllCart();
		assertEquals(0, dao.getCartNumber(null));

		// Index 6 ("1001") is the city that the find and delete calls match on, with the name at
		// index 1.
		dao.addRowForBusHistory(new String[] { "1", "1路", "东站", "西站", "6:00", "18:00", "1001", "10", "0", "5" });
		dao.addRowForBusHistory(new String[] { "2", "2路", "南站", "北站", "6:00", "18:00", "1001", "10", "0", "9" });
		dao.updateRowForBusHistory("1", "3", "1001", "1路");
		assertTrue(dao.findRowForBusHistory("1001"));
		assertTrue(dao.findNeedDealRowForBusHistory("1001", "1路"));
		assertFalse(dao.findRowForBusHistoryByName("1002", "1路"));
		List<Map<String, Object>> history = dao.getRecord();
		// After the update on 1路 it is listed before 2路, though 2路 was added later.
		assertEquals("pinned first", "1路 2路", history.get(0).get("Name") + " " + history.get(1).get("Name"));
		dao.addRowForBusHistory(new String[] { "3", "1路", "东站", "北站", "6:00", "18:00", "1002", "10", "0", "9" });
		// Adding 1路 for city 1002 still leaves the 1001 lookup true, unlike the 1002 lookup made
		// before that row existed.
		assertTrue("same line in another city", dao.findRowForBusHistoryByName("1001", "1路"));
		dao.deleteRowForBusHistory("1001", "1路");
		// The delete on 1001 and 1路 leaves two of the three rows: 2路 and the 1002 copy of 1路.
		assertEquals(2, dao.getRecord().size());
	}

	@Test
	public void messageHistoryCountsAndMarksRead() {
		messageDao dao = new messageDao(app());
		assertFalse("empty table", dao.findRowForBusHistory());
		// Fields are title, time, read flag, message id and one more value; both rows start with
		// flag "0", so both count as unread.
		dao.addRowForBusHistory(new String[] { "您有新订单", "20261217", "0", "m1", "0" });
		dao.addRowForBusHistory(new String[] { "系统公告", "20261218", "0", "m2", "1" });
		assertEquals(2, dao.getCountUnReadMessage());
		assertTrue(dao.findRowForBusHistory());
		dao.updateMessageToRead("m1");
		assertEquals(1, dao.getCountUnReadMessage());
		// m2 comes first because its time, 20261218, is later than m1's.
		assertEquals("newest first", "m2", dao.getRecord().get(0).get("messageid"));
		// A message marked read is still found by id until it is deleted.
		assertTrue(dao.findNeedDealRowForBusHistory("m1"));
		dao.deleteRowForBusHistory("m1");
		assertFalse(dao.findNeedDealRowForBusHistory("m1"));
		assertEquals(1, dao.getRecord().size());
	}

	@Test
	public void requestAndResponseModels() throws Exception {
		MessageDetailReqVO request = new MessageDetailReqVO();
		request.userid = 3;
		request.username = " wang ";
		request.messageid = "9";
		// The username is trimmed, userid is written as a number, and the keys keep the order
		// userid, username, messageid.
		assertEquals("{\"userid\":3,\"username\":\"wang\",\"messageid\":\"9\"}", request.toJsonString());
		request.username = "王\"小\n\\二";
		// A quote, a newline and a backslash must be escaped so the text parses back unchanged.
		assertEquals("王\"小\n\\二", new JSONObject(request.toJsonString()).getString("username"));

		MessageDetailRespVO response = new MessageDetailRespVO();
		// A JSON null content and an absent addtime both end up as Java null.
		response.parseJson("{\"data\":{\"title\":\"系统公告\",\"messageid\":\"9\",\"content\":null}}");
		assertEquals("系统公告 9 null null", response.title + " " + response.messageid + " " + response.content + " "
				+ response.addtime);
		response.parseJson("{\"status\":\"0\"}");
		// A reply without data leaves the fields from the earlier parse untouched.
		assertEquals("fields kept without data", "系统公告", response.title);
	}

	@Test
	public void busApiAddressesAreBuiltFromTheirArguments() {
		api addresses = api.getInstance();
		// The first argument becomes y and the second x in the built address: "28.3" and "121.3"
		// give x=121.3&y=28.3.
		addresses.setApiGetBusByLocation("28.3", "121.3");
		addresses.setApiSearchBusLine("1路");
		addresses.setApiGetBusDetail("L1");
		addresses.setApiGetBus("L1", 1);
		addresses.setApiGetStationBusInfo("L1", "S2", 0);
		addresses.setApiGetPushDetail("1", "9");
		addresses.setApiGetFeedback("t", "2", "c");
		String url = api.url + "?Method=";
		assertEquals(url + "GetNearBusline&x=121.3&y=28.3", addresses.getApiGetBusByLocation());
		// The search address always ends with an empty CityId, as no city is passed.
		assertEquals(url + "SearchBusline&Name=1路&CityId=", addresses.getApiSearchBusLine());
		assertEquals(url + "GetBusline&LineId=L1", addresses.getApiGetBusDetail());
		assertEquals(url + "GetOnlineBus&LineId=L1&Direction=1", addresses.getApiGetBus());
		assertEquals(url + "GetNearestBus&LineId=L1&StationId=S2&Direction=0", addresses.getApiGetStationBusInfo());
		assertEquals(url + "GetNotifyInfo&type=1&id=9", addresses.getApiGetPushDetail());
		assertEquals(url + "Suggest&Title=t&Type=2&Content=c", addresses.getApiGetFeedback());
	}
}
