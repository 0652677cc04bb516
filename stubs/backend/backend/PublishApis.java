/*
 * Backend replacement, items a customer publishes: the quality grades and publishing options, the
 * multipart publish form (posted straight to Customer/AddCustomerPublish by ReleaseSecondThread; its
 * pictures are kept and served back under /upload/), the customer's own lists by state and putting
 * an item on or off sale. Item states (ProductStateID): 01 awaiting review, 02 passed, 03 refused,
 * 04 on sale, 05 off sale, 08 sold, 10 on sale with fast delivery.
 */
package backend;

import static backend.ShopBackend.amount;
import static backend.ShopBackend.money;
import static backend.ShopBackend.need;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.page;
import static backend.ShopBackend.pageIndex;
import static backend.ShopBackend.str;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.ShopBackend.Refused;

class PublishApis {

	private final ShopBackend b;

	PublishApis(ShopBackend backend) {
		b = backend;
		b.serve("Customer/GetCuOldDegree", this::oldDegrees);
		b.serve("Customer/AddCustomerPublish", this::addPublish);
		b.serve("Customer/GetProductPublish", this::ownList);
		b.serve("Customer/ProductPutOnPutOff", this::putOnOff);
	}

	/** The grades in order (AddCustomerPublish names one by its position) and the publishing options. */
	private JSONObject oldDegrees(JSONObject r) throws Exception {
		JSONObject answer = ok().put("data", new JSONArray(b.all("OldDegrees")));
		JSONObject settings = b.data.getJSONObject("PublishSettings");
		for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
			String key = keys.next();
			answer.put(key, settings.get(key));
		}
		return answer;
	}

	/** A new item awaiting review, with its pictures; OldDegreeID is the grade's position in GetCuOldDegree's list. */
	private JSONObject addPublish(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		JSONArray files = r.optJSONArray("Files");
		if (files == null || files.length() == 0) {
			throw new Refused("请上传商品图片");
		}
		String description = need(r, "Description", "请填写商品描述");
		List<JSONObject> degrees = b.all("OldDegrees");
		int grade;
		try {
			grade = Integer.parseInt(str(r, "OldDegreeID"));
		} catch (NumberFormatException e) {
			grade = -1;
		}
		if (grade < 0 || grade >= degrees.size()) {
			throw new Refused("请选择商品成色");
		}
		double price = amount(need(r, "PublishPrice", "请填写期望售价"), "请填写正确的期望售价");
		if (price <= 0) {
			throw new Refused("请填写正确的期望售价");
		}
		String title = description.split("[\\r\\n，,。]")[0];
		JSONObject item = new JSONObject().put("ProductID", b.nextId("ProductID", "SecondProducts", "Services")).put("SellerID", customerId)
				.put("ProductTitle", title.length() > 20 ? title.substring(0, 20) : title)
				.put("OldDegreeID", degrees.get(grade).getString("OldDegreeID")).put("ProductPrice", price)
				.put("ProductStateID", "01").put("PublishTime", ShopBackend.now()).put("Recommend", 0).put("BrowseNumber", 0)
				.put("SellerDescription", description).put("PublishSource", str(r, "PublishSource")).put("Images", files);
		if (!str(r, "Accessories").isEmpty()) {
			item.put("Accessories", str(r, "Accessories"));
		}
		if (!str(r, "SelectSeveiceID").isEmpty() && !str(r, "SelectSeveiceID").equals("0")) {
			item.put("SelectServiceID", str(r, "SelectSeveiceID")).put("SelectServiceTitle", str(r, "SelectServiceTitle"));
		}
		b.add("SecondProducts", item);
		b.message(customerId, "您发布的闲置“" + item.getString("ProductTitle") + "”已提交，工作人员会尽快审核");
		return ok();
	}

	/** StateID 1: awaiting review, passed or refused; 2: on or off sale; 3: sold. MessageCount is the count on this page. */
	private JSONObject ownList(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		List<String> states = str(r, "StateID").equals("1") ? Arrays.asList("01", "02", "03")
				: str(r, "StateID").equals("2") ? Arrays.asList("04", "05", "10") : Arrays.asList("08");
		List<JSONObject> items = new ArrayList<>();
		double sum = 0;
		int views = 0;
		for (JSONObject p : b.all("SecondProducts")) {
			if (p.optString("SellerID").equals(customerId) && states.contains(p.optString("ProductStateID"))) {
				items.add(p);
				sum += p.optDouble("ProductPrice", 0);
				views += p.optInt("BrowseNumber");
			}
		}
		items.sort((x, y) -> y.optString("PublishTime").compareTo(x.optString("PublishTime")));
		JSONArray data = new JSONArray();
		for (JSONObject p : page(items, pageIndex(r))) {
			data.put(own(p));
		}
		int waiting = 0;
		for (JSONObject p : items) {
			waiting += p.optString("ProductStateID").equals("01") ? 1 : 0;
		}
		String reminder = str(r, "StateID").equals("1") ? "您有" + waiting + "件闲置等待审核，" + (items.size() - waiting) + "件已审核"
				: str(r, "StateID").equals("2") ? "您有" + items.size() + "件闲置在售或已下架，共被浏览" + views + "次"
				: "您已售出" + items.size() + "件闲置，共计" + money(sum) + "元";
		return ok().put("PublishData", data).put("MessageReminder", reminder).put("MessageCount", data.length());
	}

	private JSONObject own(JSONObject p) throws Exception {
		JSONArray images = new JSONArray();
		JSONArray own = p.optJSONArray("Images");
		for (int i = 0; own != null && i < own.length(); i++) {
			images.put(new JSONObject().put("ImageUrl", own.getString(i)));
		}
		JSONArray sold = new JSONArray();
		for (JSONObject other : b.all("SecondProducts")) {
			if (sold.length() < 3 && other != p && other.optString("ProductStateID").equals("08")
					&& other.optString("BrandID").equals(p.optString("BrandID")) && p.has("BrandID")) {
				sold.put(new JSONObject().put("ProductID", other.getString("ProductID"))
						.put("ProductPrice", num(other.optDouble("ProductPrice", 0))).put("Thumbnail", ShopBackend.thumbnail(other)));
			}
		}
		long days = ChronoUnit.DAYS.between(LocalDateTime.parse(p.optString("PublishTime"), ShopBackend.TIME), LocalDateTime.now());
		JSONObject item = new JSONObject().put("ProductID", p.getString("ProductID")).put("ProductTitle", p.optString("ProductTitle"))
				.put("ProductStateID", p.optString("ProductStateID")).put("ProductStateName", ShopBackend.stateName(p.optString("ProductStateID")))
				.put("ProductPrice", num(p.optDouble("ProductPrice", 0))).put("Thumbnail", ShopBackend.thumbnail(p))
				.put("Reason", p.optString("Reason")).put("BrowseNumber", p.optInt("BrowseNumber")).put("ProductDay", String.valueOf(days))
				.put("ProductImage", images).put("SoldBrandData", sold).put("PublishTime", p.optString("PublishTime"));
		if (p.has("PaymentTime")) {
			item.put("PaymentTime", p.getString("PaymentTime"));
		}
		return item;
	}

	/** PutType 1 puts an item that is off sale back on sale, 2 takes one on sale off; only its seller may. */
	private JSONObject putOnOff(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		JSONObject p = b.find("SecondProducts", "ProductID", str(r, "ProductID"));
		if (p == null || !p.optString("SellerID").equals(customerId)) {
			throw new Refused("该商品不存在");
		}
		String state = p.optString("ProductStateID");
		if (str(r, "PutType").equals("1") && state.equals("05")) {
			p.put("ProductStateID", "04");
		} else if (str(r, "PutType").equals("2") && (state.equals("04") || state.equals("10"))) {
			p.put("ProductStateID", "05");
		} else {
			throw new Refused("该商品当前为" + ShopBackend.stateName(state) + "状态，不能" + (str(r, "PutType").equals("1") ? "上架" : "下架"));
		}
		return ok().put("ProductStateID", p.getString("ProductStateID")).put("ProductStateName", ShopBackend.stateName(p.getString("ProductStateID")));
	}
}
