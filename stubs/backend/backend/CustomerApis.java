/*
 * Backend replacement, a customer's own things: signing in with a code sent to the phone (there is
 * no SMS gateway: the code is written to the server's log), addresses, the shops to bring things to, coupons
 * and redeeming a coupon code, system messages, earnings with their money records, withdrawals
 * and the bound pay account. The balance is the sum of the customer's money records.
 */
package backend;

import static backend.ShopBackend.amount;
import static backend.ShopBackend.money;
import static backend.ShopBackend.need;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.page;
import static backend.ShopBackend.pageIndex;
import static backend.ShopBackend.round;
import static backend.ShopBackend.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.ShopBackend.Refused;

class CustomerApis {

	private final ShopBackend b;
	/** The last sign-in code made for each phone, until it is used. */
	private final Map<String, String> checkCodes = new HashMap<>();
	private final Random random = new Random();

	CustomerApis(ShopBackend backend) {
		b = backend;
		b.serve("Customer/GetCheckCode", this::checkCode);
		b.serve("Customer/CustomerLogin", this::login);
		b.serve("Customer/GetCustomerAddress", this::addresses);
		b.serve("Customer/AddCustomerAddress", this::addAddress);
		b.serve("Customer/GetDepartment", r -> ok().put("data", new JSONArray(b.all("Departments"))));
		b.serve("Customer/GetCustomerQuan", this::coupons);
		b.serve("Customer/ExchangeProductQuan", this::exchangeCoupon);
		b.serve("Customer/GetSystemCustomerMessage", this::messages);
		b.serve("Customer/GetFinancial", this::financial);
		b.serve("Customer/GetFinancialDetailList", this::financialDetails);
		b.serve("Customer/CustomerWithDraw", this::withDraw);
		b.serve("Customer/BindPayAccount", this::bindPayAccount);
	}

	private static String phone(JSONObject r) throws Refused {
		String phone = need(r, "Phone", "请输入手机号");
		if (!phone.matches("1[3-9][0-9]{9}")) {
			throw new Refused("请输入正确的手机号");
		}
		return phone;
	}

	/** Makes a 6-digit code for the phone and sends it: here, to the server's log. */
	private JSONObject checkCode(JSONObject r) throws Exception {
		String phone = phone(r);
		String code = String.format("%06d", random.nextInt(1000000));
		checkCodes.put(phone, code);
		System.out.println("backend: sign-in code for " + phone + ": " + code);
		return ok();
	}

	/**
	 * Signs in with the phone's code (used once); the first sign-in of a phone makes the customer
	 * with its chat account.
	 */
	private JSONObject login(JSONObject r) throws Exception {
		String phone = phone(r);
		String code = need(r, "CheckCode", "请输入验证码");
		if (!checkCodes.containsKey(phone)) {
			throw new Refused("请先获取验证码");
		}
		if (!checkCodes.get(phone).equals(code)) {
			throw new Refused("验证码错误");
		}
		checkCodes.remove(phone);
		JSONObject customer = b.find("Customers", "Phone", phone);
		if (customer == null) {
			customer = new JSONObject().put("CustomerID", b.nextId("CustomerID", "Customers")).put("Phone", phone)
					.put("NickName", phone.substring(0, 3) + "****" + phone.substring(7)).put("HeadImage", "")
					.put("EasemobID", "sph" + phone).put("LevelName", "普通会员").put("MemberDiscount", 1)
					.put("PayAccount", "").put("PayRealName", "");
			b.add("Customers", customer);
		}
		if (!customer.has("EasemobPwd")) {
			customer.put("EasemobPwd", Long.toHexString(random.nextLong()));
		}
		return ok().put("CustomerID", customer.getString("CustomerID")).put("NickName", customer.optString("NickName"))
				.put("HeadImage", customer.optString("HeadImage")).put("EasemobID", customer.getString("EasemobID"))
				.put("EasemobPwd", customer.getString("EasemobPwd"));
	}

	/** The items of a list that belong to one customer, newest (last added) first. */
	private List<JSONObject> own(String list, String customerId) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject item : b.all(list)) {
			if (item.optString("CustomerID").equals(customerId)) {
				items.add(item);
			}
		}
		Collections.reverse(items);
		return items;
	}

	private JSONObject addresses(JSONObject r) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject address : own("Addresses", b.customer(r).getString("CustomerID"))) {
			data.put(new JSONObject().put("Consignee", address.optString("Consignee")).put("Phone", address.optString("Phone"))
					.put("City", address.optString("City")).put("DetailAddress", address.optString("DetailAddress")));
		}
		return ok().put("data", data);
	}

	private JSONObject addAddress(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		JSONObject address = new JSONObject().put("CustomerID", customerId).put("Consignee", need(r, "Consignee", "请填写收货人"))
				.put("Phone", need(r, "Phone", "请填写联系电话")).put("City", need(r, "City", "请选择所在地区"))
				.put("DetailAddress", need(r, "DetailAddress", "请填写详细地址"));
		if (!address.getString("Phone").matches("[0-9-]{7,13}")) {
			throw new Refused("请填写正确的联系电话");
		}
		b.add("Addresses", address);
		return ok();
	}

	private static JSONObject coupon(JSONObject q, boolean usedUp) throws JSONException {
		double min = q.optDouble("MinMoney", 0);
		return new JSONObject().put("QuanID", q.optString("QuanID")).put("QuanNumber", q.optString("QuanNumber"))
				.put("QuanMoney", num(q.optDouble("QuanMoney", 0))).put("SourceType", q.optString("SourceType"))
				.put("Description", q.optString("Description")).put("EndTime", q.optString("EndTime"))
				.put("QuanTypeName", q.optString("QuanTypeName")).put("IsUsed", usedUp ? "1" : "0")
				.put("IsUsedName", q.optString("IsUsed").equals("1") ? "已使用" : usedUp ? "已过期" : "未使用")
				.put("QuanMoneyDesc", min > 0 ? "满" + num(min) + "元可用" : "无门槛使用");
	}

	/**
	 * GetQuanType 2: all of a customer's coupons (an expired one counts as used up); 1: only those
	 * that this order may take (product, quantity and single price as the order has them).
	 */
	private JSONObject coupons(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		JSONArray data = new JSONArray();
		if (str(r, "GetQuanType").equals("1")) {
			JSONObject product = b.product(str(r, "ProductID"));
			double total;
			try {
				total = product != null ? round(product.optDouble("ProductPrice", 0) * Integer.parseInt(str(r, "ProductNumber")))
						: Double.parseDouble(str(r, "ProductTotalPrice"));
			} catch (NumberFormatException e) {
				total = 0;
			}
			for (JSONObject q : own("Quans", customerId)) {
				if (b.usable(q, customerId, product, total)) {
					data.put(coupon(q, false));
				}
			}
		} else {
			for (JSONObject q : own("Quans", customerId)) {
				data.put(coupon(q, q.optString("IsUsed").equals("1") || ShopBackend.expired(q)));
			}
		}
		return ok().put("data", data);
	}

	/** A coupon code not yet given to anyone becomes the customer's; a code is redeemed once. */
	private JSONObject exchangeCoupon(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		String code = need(r, "QuanNumber", "请输入优惠码");
		JSONObject q = null;
		for (JSONObject coupon : b.all("Quans")) {
			if (coupon.optString("QuanNumber").equalsIgnoreCase(code)) {
				q = coupon;
			}
		}
		if (q == null) {
			throw new Refused("优惠码不存在");
		}
		if (q.has("CustomerID")) {
			throw new Refused("该优惠码已被兑换");
		}
		if (ShopBackend.expired(q)) {
			throw new Refused("该优惠码已过期");
		}
		q.put("CustomerID", customerId);
		return ok();
	}

	/** Messages to everyone and to this customer, newest first; MessageCount is the count on this page. */
	private JSONObject messages(JSONObject r) throws Exception {
		String customerId = str(r, "CustomerID");
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject m : b.all("Messages")) {
			if (!m.has("CustomerID") || m.optString("CustomerID").equals(customerId)) {
				all.add(m);
			}
		}
		all.sort((x, y) -> y.optString("CreateTime").compareTo(x.optString("CreateTime")));
		JSONArray data = new JSONArray();
		for (JSONObject m : page(all, pageIndex(r))) {
			data.put(new JSONObject().put("MessageContent", m.optString("MessageContent")).put("CreateTime", m.optString("CreateTime")));
		}
		return ok().put("data", data).put("MessageCount", data.length());
	}

	/** Balance, earnings (sales of published items) and what was withdrawn. */
	private JSONObject totals(JSONObject customer) throws JSONException {
		String customerId = customer.getString("CustomerID");
		double revenue = 0;
		double withdrawn = 0;
		for (JSONObject record : own("Financials", customerId)) {
			if (record.optString("FinancialType").equals("出售闲置")) {
				revenue += record.optDouble("FinancialMoney", 0);
			} else if (record.optString("FinancialType").equals("提现")) {
				withdrawn -= record.optDouble("FinancialMoney", 0);
			}
		}
		return ok().put("TotalFinancialMoney", money(b.balance(customerId))).put("TotalRevenue", money(revenue))
				.put("TotalWithDraw", money(withdrawn));
	}

	private JSONObject financial(JSONObject r) throws Exception {
		JSONObject customer = b.customer(r);
		return totals(customer).put("CustomerID", customer.getString("CustomerID")).put("PayAccount", customer.optString("PayAccount"))
				.put("PayRealName", customer.optString("PayRealName"));
	}

	private JSONObject financialDetails(JSONObject r) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject record : own("Financials", b.customer(r).getString("CustomerID"))) {
			double value = record.optDouble("FinancialMoney", 0);
			data.put(new JSONObject().put("FinancialType", record.optString("FinancialType"))
					.put("FinancialMoney", (value > 0 ? "+" : "") + money(value)).put("OperateDate", record.optString("OperateDate")));
		}
		return ok().put("data", data);
	}

	/** Withdraws to the bound pay account: not above the balance, nor above the daily limit. */
	private JSONObject withDraw(JSONObject r) throws Exception {
		JSONObject customer = b.customer(r);
		String customerId = customer.getString("CustomerID");
		double value = amount(str(r, "FinancialMoney"), "请输入正确的提现金额");
		if (value <= 0 || round(value) != value) {
			throw new Refused("请输入正确的提现金额");
		}
		if (customer.optString("PayAccount").isEmpty()) {
			throw new Refused("尚未绑定支付宝账号，请先绑定后再进行提现操作");
		}
		if (value > b.balance(customerId)) {
			throw new Refused("提现金额大于可提现金额");
		}
		double limit = b.data.getJSONObject("OrderSettings").optDouble("WithDrawDailyLimit", Double.MAX_VALUE);
		double today = value;
		for (JSONObject record : own("Financials", customerId)) {
			if (record.optString("FinancialType").equals("提现") && record.optString("OperateDate").startsWith(ShopBackend.now().substring(0, 10))) {
				today -= record.optDouble("FinancialMoney", 0);
			}
		}
		if (today > limit) {
			throw new Refused("每日最大提现额度为" + num(limit) + "元");
		}
		b.record(customerId, "提现", -value);
		b.message(customerId, "您申请提现的" + money(value) + "元将转入支付宝账户" + customer.optString("PayAccount") + "，请在3-7天内查看");
		return totals(customer);
	}

	private JSONObject bindPayAccount(JSONObject r) throws Exception {
		JSONObject customer = b.customer(r);
		customer.put("PayAccount", need(r, "PayAccount", "请输入支付宝账号")).put("PayRealName", need(r, "PayRealName", "请输入真实姓名"));
		return ok();
	}
}
