/*
 * Drives BackendServer over real HTTP, as the app does, and checks the rules the app depends on:
 * verify-code login, frozen accounts, filtering and sorting of posted cars, price estimates,
 * once-a-day want ads with matching cars, and intranet approval. Each test gets its own server on
 * a free port. The call helper posts URL-encoded form pairs with an optional token header and
 * parses the JSON reply into a Map. Register, login and post build accounts and cars on top of it.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

/**
 * The backend stand-in's rules that the app's screens rest on but don't show.
 */
public class BackendServerTest {
	/**
	 * Port 0 lets the server take any free port. JUnit makes a new instance for each test, so each
	 * test starts from an empty server.
	 */
	private final BackendServer server = BackendServer.start(0);

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void runsAloneAndPrintsItsUrl() throws Exception {
		// Runs BackendServer's main in a second JVM with this test's classpath, so the standalone
		// start is checked apart from the in-process server.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"backend.BackendServer", "0").start();
		try {
			// The first line the process prints must be its base URL.
			String url = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
			assertTrue(url, url.matches("http://www\\.jalsaria\\.cn:\\d+/"));
			assertTrue(new Scanner(new URL(url + "cartier.cities/").openStream(), "UTF-8").next().startsWith("{\"result\":[{"));
		} finally {
			p.destroy();
		}
	}

	@Test
	public void loginChecksTheCodeAndFrozenAccounts() throws Exception {
		call("user.sendVerifyCode/", null, "mobile", "13800000001");
		String code = server.smsCode("13800000001");
		// A wrong code gives 2001. The right code gives 2011 while the number has no account, and
		// that code still works for register just after.
		assertEquals(2001, call("user.loginByCode/", null, "mobile", "13800000001", "code", "x" + code).get("error"));
		assertEquals(2011, call("user.loginByCode/", null, "mobile", "13800000001", "code", code).get("error"));
		Map<?, ?> user = result(call("user.register/", null, "code", code, "mobile", "13800000001", "timestamp", "1500000000000"));
		String token = (String) user.get("token");
		String id = (String) ((Map<?, ?>) user.get("user")).get("id");
		assertEquals(BackendServer.imToken(id), result(call("me.IMToken/", token)).get("token"));
		// An unknown token gives 1000 instead of a result.
		assertEquals(1000, call("me.IMToken/", "stale").get("error"));

		server.setPassword("13800000001", "secret88");
		assertEquals(2003, call("user.login/", null, "mobile", "13800000001", "password", "wrong").get("error"));
		server.freeze("13800000001");
		// Once frozen, even a wrong password gets the frozen message, not 2003.
		assertTrue(call("user.login/", null, "mobile", "13800000001", "password", "wrong").get("message").toString().contains("冻结"));
	}

	@Test
	public void carsAreFilteredSortedAndPricedFromWhatIsPosted() throws Exception {
		String token = login("13800000002");
		post(token, "宝马", "3系", "20", "2", "m102");
		post(token, "宝马", "3系", "30", "1", "m201");
		post(token, "奥迪", "A4L", "25", "3", "m101");
		// Tracing the three cars: the lower bound 20 keeps all of them, and area m100 drops the
		// m201 car. That leaves 20 and 25, so totalCount is 2, and the page of size 1 sorted by
		// price descending starts with the 25 car.
		Map<?, ?> page = result(call("ad.getAds/", null, "价格[0]", "20", "价格[1]", "不限", "area", "m100",
				"sort[价格]", "DESC", "apiFormatter", "TotalCount", "size", "1"));
		assertEquals(2, page.get("totalCount"));
		assertEquals("25万元", ((Map<?, ?>) ((List<?>) page.get("list")).get(0)).get("价格"));
		// Without area or price filters, brand plus query finds both 3系 cars.
		assertEquals(2, ((List<?>) call("ad.getAds/", null, "车品牌", "宝马", "query", "3系").get("result")).size());

		Map<?, ?> price = result(call("cartier.evaluatePrice/", null, "车品牌", "宝马", "车型", "未知", "年份", "2016年05月", "行驶里程", "2"));
		double newCar = Double.parseDouble(price.get("newCarPrice").toString().replace("万", ""));
		double thisCar = Double.parseDouble(price.get("thisCarPrice").toString().replace("万", ""));
		// Prices come back as strings ending in 万. With an unknown model, the new-car price must
		// still exceed the highest posted BMW price of 30.
		assertTrue(price.toString(), newCar > 30 && thisCar < newCar);
		// A brand with no car posted, asked without a 车型, answers error 2014.
		assertEquals(2014, call("cartier.evaluatePrice/", null, "车品牌", "大众", "年份", "2016年05月", "行驶里程", "2").get("error"));
	}

	@Test
	public void wantAdsGoOnceADayAndFindMatchingCars() throws Exception {
		String seller = login("13800000003");
		String buyer = login("13800000004");
		post(seller, "宝马", "3系", "20", "2", "m102");
		post(seller, "宝马", "3系", "40", "2", "m102");
		// The first canInsert of the day is allowed; the second below gives 2013.
		call("CartierWantAd.canInsert/", buyer);
		String id = result(call("CartierWantAd.insert/", buyer, "params[title]", "宝马", "params[车品牌]", "宝马",
				"params[收车区域][0]", "m100", "params[收车价格from]", "10", "params[收车价格to]", "30",
				"params[车辆颜色]", "不限", "params[地区]", "m101")).get("id").toString();
		assertEquals(2013, call("CartierWantAd.canInsert/", buyer).get("error"));
		// Only the 20 car lies in the 10 to 30 range; the 40 car is left out.
		assertEquals(1, ((List<?>) call("CartierWantAd.getRelatedAds/", null, "id", id).get("result")).size());
		// The count is of users, not cars, and comes back as a string: both cars belong to one
		// seller, so it is "1".
		assertEquals("1", result(call("CartierWantAd.get/", null, "id", id)).get("cartierNotifiedUserCount"));
	}

	@Test
	public void intranetStaysPendingUntilApproved() throws Exception {
		Map<?, ?> user = register("13800000005");
		String token = (String) user.get("token");
		// Before approval a payment fails and the application status is none.
		assertEquals("fail", result(call("intranet.pay/", token, "tradeId", "1001", "amount", "50000")).get("status"));
		assertEquals("none", result(call("intranet.applyStatus/", token)).get("status"));
		server.approveIntranet((String) ((Map<?, ?>) user.get("user")).get("id"));
		assertEquals("passed", result(call("intranet.applyStatus/", token)).get("status"));
		// After approval the same tradeId succeeds, so a failed trade can be paid again.
		assertEquals("ok", result(call("intranet.pay/", token, "tradeId", "1001", "amount", "50000")).get("status"));
	}

	private Map<?, ?> register(String phone) throws Exception {
		call("user.sendVerifyCode/", null, "mobile", phone);
		// Registers with the SMS code the server kept for the phone; the timestamp is fixed.
		return result(call("user.register/", null, "code", server.smsCode(phone), "mobile", phone, "timestamp", "1500000000000"));
	}

	private String login(String phone) throws Exception {
		return (String) register(phone).get("token");
	}

	/**
	 * Every car is posted with year 2016年05月, which the evaluatePrice call in the car test also
	 * uses.
	 */
	private void post(String token, String brand, String series, String price, String km, String city) throws Exception {
		result(call("ad.insert/", token, "params[title]", brand + series, "params[车品牌]", brand, "params[车系列]", series,
				"params[价格]", price, "params[行驶里程]", km, "params[年份]", "2016年05月", "params[地区]", city));
	}

	/**
	 * Fails with the whole reply as the message when result is missing or not an object.
	 */
	private static Map<?, ?> result(Map<?, ?> reply) {
		assertTrue(String.valueOf(reply), reply.get("result") instanceof Map);
		return (Map<?, ?>) reply.get("result");
	}

	/**
	 * Form values come in name/value pairs, so an odd count runs past the end of the array.
	 */
	private Map<?, ?> call(String path, String token, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		// setDoOutput makes this a POST, sent to the server's base URL plus the path.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (token != null)
			c.setRequestProperty("token", token);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Jackson reads small JSON numbers as Integer, which is why the int error codes compare
		// equal.
		return new ObjectMapper().readValue(c.getInputStream(), Map.class);
	}
}
