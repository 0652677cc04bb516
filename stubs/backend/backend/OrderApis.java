/*
 * Backend replacement, orders: pricing (SubmitOrder), creating and paying (PayOrder,
 * PayOrderDetails), cancelling, confirming receipt, the order lists and an order's details.
 * Order states (OrderStateID): 1 awaiting confirmation (a free service), 2 unpaid, 3 paid,
 * 6 sent (awaiting receipt), 4 completed, 5 cancelled. PayType 0 Alipay, 1 WeChat (both leave the
 * order unpaid: the pay SDKs answer here), 2 balance.
 */
package backend;

import static backend.ShopBackend.money;
import static backend.ShopBackend.need;
import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.page;
import static backend.ShopBackend.pageIndex;
import static backend.ShopBackend.round;
import static backend.ShopBackend.str;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.ShopBackend.Refused;

class OrderApis {

	private final ShopBackend b;

	OrderApis(ShopBackend backend) throws Exception {
		b = backend;
		b.serve("Order/SubmitOrder", this::submitOrder);
		b.serve("Order/PayOrder", this::payOrder);
		b.serve("Order/PayOrderDetails", this::payOrderDetails);
		b.serve("Order/CancelOrder", this::cancelOrder);
		b.serve("Order/OrderComplete", this::orderComplete);
		b.serve("Order/OrderDetails", this::orderDetails);
		b.serve("Customer/GetCustomerOrderList", this::orderList);
		for (JSONObject order : b.all("Orders")) {
			price(order);
		}
	}

	static String stateName(String orderStateId) {
		switch (orderStateId) {
		case "1": return "待确认";
		case "2": return "待付款";
		case "3": return "已付款";
		case "4": return "已完成";
		case "5": return "已取消";
		case "6": return "待收货";
		default: return "";
		}
	}

	private JSONObject settings() throws JSONException {
		return b.data.getJSONObject("OrderSettings");
	}

	private JSONArray deliverData(JSONObject product) throws JSONException {
		return settings().getJSONArray(b.isSecond(product) ? "SecondDeliver" : "ServiceDeliver");
	}

	private String deliverName(JSONObject product, String deliverTypeId) throws JSONException {
		JSONArray ways = deliverData(product);
		for (int i = 0; i < ways.length(); i++) {
			if (String.valueOf(ways.getJSONObject(i).getInt("DeliverTypeID")).equals(deliverTypeId)) {
				return ways.getJSONObject(i).getString("DeliverTypeName");
			}
		}
		return null;
	}

	private String deliverPrompt(JSONObject product) throws JSONException {
		return settings().optString(b.isSecond(product) ? "SecondDeliverPrompt" : "ServiceDeliverPrompt");
	}

	private JSONObject product(String productId) throws Exception {
		JSONObject product = b.product(productId);
		if (product == null) {
			throw new Refused("该商品不存在或已下架");
		}
		return product;
	}

	/** A second-hand item is sold once, and not to its own seller. */
	private void checkBuyable(JSONObject product, String customerId) throws Refused {
		if (b.isSecond(product)) {
			String state = product.optString("ProductStateID");
			if (!state.equals("04") && !state.equals("10")) {
				throw new Refused("该商品已售出或已下架");
			}
			if (product.optString("SellerID").equals(customerId)) {
				throw new Refused("不能购买自己发布的闲置");
			}
		}
	}

	private static int quantity(String text, JSONObject product, ShopBackend b) throws Refused {
		int n;
		try {
			n = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Refused("请选择购买数量");
		}
		if (n < 1 || b.isSecond(product) && n != 1) {
			throw new Refused("购买数量有误");
		}
		return n;
	}

	private double discount(JSONObject product, JSONObject customer) {
		return b.isSecond(product) || customer == null ? 1 : customer.optDouble("MemberDiscount", 1);
	}

	/** Works out an order's money from its product, quantity, delivery way, the member discount and its coupon. */
	private void price(JSONObject order) throws Exception {
		JSONObject product = product(order.getString("ProductID"));
		JSONObject customer = b.find("Customers", "CustomerID", order.optString("CustomerID"));
		double single = product.optDouble("ProductPrice", 0);
		double total = round(single * order.optInt("BookingNum", 1));
		double door = b.isSecond(product) ? 0 : settings().optDouble("DoorPrice", 0);
		double card = round(total * (1 - discount(product, customer)));
		JSONObject coupon = b.find("Quans", "QuanNumber", order.optString("QuanNumber"));
		double quan = coupon == null || order.optString("QuanNumber").isEmpty() ? 0 : coupon.optDouble("QuanMoney", 0);
		double pay = Math.max(0, round(total + (order.optString("DeliverTypeID").equals("3") ? door : 0) - card - quan));
		order.put("ProductTitle", product.optString("ProductTitle")).put("Thumbnail", ShopBackend.thumbnail(product))
				.put("ProductType", b.isSecond(product) ? "ProductSecond" : "ProductVirtua").put("ProductServicerID", b.servicerId(product))
				.put("SinglePrice", num(single)).put("OrderPrice", money(total)).put("DoorPrice", money(door))
				.put("CardDiscountPrice", money(card)).put("QuanPrice", money(quan))
				.put("QuanDescription", coupon == null || quan == 0 ? "" : coupon.optString("Description")).put("PayPrice", money(pay));
	}

	private void log(JSONObject order, String text) throws JSONException {
		if (!order.has("Logistice")) {
			order.put("Logistice", new JSONArray());
		}
		order.getJSONArray("Logistice").put(new JSONObject().put("Description", text).put("CreateTime", ShopBackend.now()));
	}

	/** Quotes a new order. */
	private JSONObject submitOrder(JSONObject r) throws Exception {
		JSONObject customer = b.customer(r);
		JSONObject product = product(need(r, "ProductID", "缺少商品"));
		checkBuyable(product, customer.getString("CustomerID"));
		int n = quantity(str(r, "ProductNumber"), product, b);
		double single = product.optDouble("ProductPrice", 0);
		double total = round(single * n);
		double discount = discount(product, customer);
		return ok().put("TotalPrice", money(total)).put("PriceDescription", "￥" + num(single) + " × " + n)
				.put("DoorPrice", money(b.isSecond(product) ? 0 : settings().optDouble("DoorPrice", 0)))
				.put("CustomerLevelName", customer.optString("LevelName")).put("MemberDiscount", num(discount))
				.put("CardDiscountPrice", money(round(total * (1 - discount))))
				.put("CustomerBalance", money(b.balance(customer.getString("CustomerID"))))
				.put("DeliverPrompt", deliverPrompt(product)).put("PayTerm", b.isSecond(product) ? settings().optString("PayTerm") : "")
				.put("DeliverData", deliverData(product));
	}

	/** Takes a coupon for an order, or refuses it. */
	private JSONObject coupon(String number, String customerId, JSONObject product, double total) throws Exception {
		JSONObject coupon = b.find("Quans", "QuanNumber", number);
		if (coupon == null || !b.usable(coupon, customerId, product, total)) {
			throw new Refused("该优惠券不能用于此订单");
		}
		return coupon;
	}

	/** Pays an order from the balance, or refuses when the balance is short. */
	private void payFromBalance(JSONObject order, String customerId) throws Exception {
		double pay = Double.parseDouble(order.getString("PayPrice"));
		if (b.balance(customerId) < pay) {
			throw new Refused("您的余额不足，请选择其他方式支付");
		}
		if (pay > 0) {
			b.record(customerId, "余额支付", -pay);
		}
		order.put("OrderStateID", "3").put("PayType", "2").put("PayTime", ShopBackend.now());
		log(order, "已使用余额支付￥" + order.getString("PayPrice"));
		JSONObject product = b.product(order.getString("ProductID"));
		if (product != null && b.isSecond(product)) {
			product.put("ProductStateID", "08").put("PaymentTime", ShopBackend.now());
		}
		b.message(customerId, "您的订单" + order.getString("OrderNumber") + "已支付成功，我们会尽快为您处理");
	}

	/** Creates an order with its coupon; the balance pays it at once, Alipay and WeChat leave it unpaid. */
	private JSONObject payOrder(JSONObject r) throws Exception {
		JSONObject customer = b.customer(r);
		String customerId = customer.getString("CustomerID");
		JSONObject product = product(need(r, "ProductID", "缺少商品"));
		checkBuyable(product, customerId);
		int n = quantity(str(r, "BookingNum"), product, b);
		String way = str(r, "DeliverTypeID");
		if (deliverName(product, way) == null) {
			throw new Refused("请选择取送货方式");
		}
		if (way.equals("2") && b.find("Departments", "DepartmentID", str(r, "DepartmentID")) == null) {
			throw new Refused("请选择自送门店");
		}
		need(r, "DetailAddress", "请选择地址");
		if (!way.equals("1")) {
			need(r, "AppointmentTime", "请选择预约时间");
		}
		String payType = str(r, "PayType");
		if (!payType.equals("0") && !payType.equals("1") && !payType.equals("2")) {
			throw new Refused("请选择支付方式");
		}
		String orderId = b.nextId("OrderID", "Orders");
		JSONObject order = new JSONObject().put("OrderID", orderId)
				.put("OrderNumber", "SPH" + LocalDate.now().toString().replace("-", "") + String.format("%04d", Integer.parseInt(orderId)))
				.put("CustomerID", customerId).put("ProductID", product.getString("ProductID")).put("BookingNum", n)
				.put("DeliverTypeID", way).put("DepartmentID", str(r, "DepartmentID")).put("Consignee", str(r, "Consignee"))
				.put("Phone", str(r, "Phone")).put("DetailAddress", str(r, "DetailAddress")).put("AppointmentTime", str(r, "AppointmentTime"))
				.put("OrderTime", ShopBackend.now()).put("PayType", payType).put("QuanNumber", "");
		JSONObject coupon = null;
		if (!str(r, "QuanNumber").isEmpty()) {
			coupon = coupon(str(r, "QuanNumber"), customerId, product, round(product.optDouble("ProductPrice", 0) * n));
			order.put("QuanNumber", coupon.getString("QuanNumber"));
		}
		price(order);
		boolean free = product.optDouble("ProductPrice", 0) <= 0;
		if (payType.equals("2") && !free) {
			log(order, "订单已提交");
			payFromBalance(order, customerId);
		} else {
			order.put("OrderStateID", free ? "1" : "2");
			log(order, free ? "订单已提交，等待工程师确认" : "订单已提交，等待付款");
		}
		if (coupon != null) {
			coupon.put("IsUsed", "1");
		}
		b.add("Orders", order);
		return ok().put("OrderID", orderId).put("OrderNumber", order.getString("OrderNumber"));
	}

	private JSONObject order(String number, String customerId) throws Exception {
		JSONObject order = b.find("Orders", "OrderNumber", number);
		if (order == null || !customerId.isEmpty() && !order.optString("CustomerID").equals(customerId)) {
			throw new Refused("订单不存在");
		}
		return order;
	}

	/** Pays an unpaid order, taking a coupon if it has none yet. */
	private JSONObject payOrderDetails(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		JSONObject order = order(str(r, "OrderNumber"), customerId);
		if (!order.optString("OrderStateID").equals("2")) {
			throw new Refused("该订单当前无需支付");
		}
		JSONObject product = product(order.getString("ProductID"));
		if (b.isSecond(product)) {
			checkBuyable(product, customerId);
		}
		String payType = str(r, "PayType");
		if (!payType.equals("0") && !payType.equals("1") && !payType.equals("2")) {
			throw new Refused("请选择支付方式");
		}
		JSONObject coupon = null;
		if (order.optString("QuanNumber").isEmpty() && !str(r, "QuanNumber").isEmpty()) {
			coupon = coupon(str(r, "QuanNumber"), customerId, product, Double.parseDouble(order.getString("OrderPrice")));
			order.put("QuanNumber", coupon.getString("QuanNumber"));
			price(order);
		}
		try {
			if (payType.equals("2")) {
				payFromBalance(order, customerId);
			} else {
				order.put("PayType", payType);
			}
		} catch (Refused e) {
			if (coupon != null) {
				order.put("QuanNumber", "");
				price(order);
			}
			throw e;
		}
		if (coupon != null) {
			coupon.put("IsUsed", "1");
		}
		return ok().put("OrderID", order.getString("OrderID")).put("OrderNumber", order.getString("OrderNumber"));
	}

	/** Cancels an order not yet paid; its coupon can be used again. */
	private JSONObject cancelOrder(JSONObject r) throws Exception {
		JSONObject order = order(str(r, "OrderNubmer"), "");
		String state = order.optString("OrderStateID");
		if (!state.equals("1") && !state.equals("2")) {
			throw new Refused("当前订单状态不能取消");
		}
		order.put("OrderStateID", "5");
		log(order, "订单已取消");
		JSONObject coupon = b.find("Quans", "QuanNumber", order.optString("QuanNumber"));
		if (coupon != null && !order.optString("QuanNumber").isEmpty()) {
			coupon.put("IsUsed", "0");
		}
		return ok();
	}

	/** Confirms receipt of a sent order: the seller of a customer's item is paid, a promotion coupon is given. */
	private JSONObject orderComplete(JSONObject r) throws Exception {
		JSONObject order = order(str(r, "OrderNubmer"), "");
		if (!order.optString("OrderStateID").equals("6")) {
			throw new Refused("订单尚未发货，不能确认收货");
		}
		order.put("OrderStateID", "4");
		log(order, "已确认收货，交易完成");
		JSONObject product = b.product(order.getString("ProductID"));
		if (product != null && b.isSecond(product)) {
			JSONObject seller = b.find("Customers", "CustomerID", product.optString("SellerID"));
			if (seller != null) {
				b.record(seller.getString("CustomerID"), "出售闲置", Double.parseDouble(order.getString("OrderPrice")));
				b.message(seller.getString("CustomerID"), "您的闲置“" + product.optString("ProductTitle") + "”已成交，货款"
						+ order.getString("OrderPrice") + "元已转入您的收益");
			}
			JSONObject service = b.find("Services", "ProductID", product.optString("PromotionProductID"));
			if (service != null) {
				b.add("Quans", new JSONObject().put("QuanID", b.nextId("QuanID", "Quans"))
						.put("QuanNumber", "SPHQ" + String.format("%04d", Integer.parseInt(b.nextId("QuanID", "Quans"))))
						.put("CustomerID", order.getString("CustomerID")).put("QuanMoney", service.optDouble("ProductPrice", 0)).put("MinMoney", 0)
						.put("ProductID", service.getString("ProductID")).put("SourceType", "购买闲置赠送").put("QuanTypeName", "服务券")
						.put("Description", service.getString("ProductTitle") + "免费券").put("EndTime", LocalDate.now().plusDays(90).toString())
						.put("IsUsed", "0"));
			}
		}
		return ok();
	}

	private JSONObject orderDetails(JSONObject r) throws Exception {
		JSONObject order = order(str(r, "OrderNubmer"), str(r, "CustomerID"));
		JSONObject product = product(order.getString("ProductID"));
		JSONObject customer = b.find("Customers", "CustomerID", order.optString("CustomerID"));
		JSONObject answer = ok().put("OrderNumber", order.getString("OrderNumber")).put("OrderDate", order.optString("OrderTime"))
				.put("OrderStateID", order.optString("OrderStateID")).put("OrderState", stateName(order.optString("OrderStateID")))
				.put("ServiceName", order.optString("ProductTitle")).put("ProductID", order.getString("ProductID"))
				.put("ProductServicerID", order.optString("ProductServicerID")).put("Thumbnail", order.optString("Thumbnail"))
				.put("ProductNumber", String.valueOf(order.optInt("BookingNum", 1))).put("SinglePrice", order.optString("SinglePrice"))
				.put("PriceDescription", "￥" + order.optString("SinglePrice") + " × " + order.optInt("BookingNum", 1))
				.put("DeliverTypeID", order.optString("DeliverTypeID")).put("DeliverTypeName", deliverName(product, order.optString("DeliverTypeID")))
				.put("DeliverPrompt", deliverPrompt(product)).put("DeliverDescription", deliverPrompt(product))
				.put("AppointmentTime", order.optString("AppointmentTime")).put("DetailAddress", order.optString("DetailAddress"))
				.put("Consignee", order.optString("Consignee")).put("Phone", order.optString("Phone"))
				.put("CustomerLevelName", customer == null ? "" : customer.optString("LevelName"))
				.put("CustomerBalance", money(b.balance(order.optString("CustomerID"))));
		for (String key : new String[] {"OrderPrice", "DoorPrice", "CardDiscountPrice", "QuanPrice", "QuanNumber", "QuanDescription", "PayPrice"}) {
			answer.put(key, order.optString(key));
		}
		answer.put("Logistice", order.optJSONArray("Logistice") == null ? new JSONArray() : order.getJSONArray("Logistice"));
		return answer;
	}

	/**
	 * A customer's orders of one kind (ProductType) and group (OrderType 1 all, 2 unpaid, 3 paid,
	 * 4 completed), newest first. PageCount is the count on this page, OrderCount the count from
	 * this page on (so "more than 20" means another page follows).
	 */
	private JSONObject orderList(JSONObject r) throws Exception {
		String customerId = b.customer(r).getString("CustomerID");
		String kind = str(r, "ProductType");
		String group = str(r, "OrderType");
		List<JSONObject> orders = new ArrayList<>();
		for (JSONObject order : b.all("Orders")) {
			String state = order.optString("OrderStateID");
			boolean inGroup = group.equals("2") ? state.equals("1") || state.equals("2")
					: group.equals("3") ? state.equals("3") || state.equals("6") : group.equals("4") ? state.equals("4") : true;
			if (order.optString("CustomerID").equals(customerId) && inGroup && (kind.isEmpty() || kind.equals(order.optString("ProductType")))) {
				orders.add(order);
			}
		}
		orders.sort(Comparator.comparing((JSONObject o) -> o.optString("OrderTime")).reversed());
		int index = pageIndex(r);
		List<JSONObject> shown = page(orders, index);
		JSONArray data = new JSONArray();
		for (JSONObject order : shown) {
			JSONObject product = product(order.getString("ProductID"));
			data.put(new JSONObject().put("OrderID", order.getString("OrderID")).put("OrderNumber", order.getString("OrderNumber"))
					.put("OrderStateID", order.optString("OrderStateID")).put("OrderStateName", stateName(order.optString("OrderStateID")))
					.put("OrderTypeName", b.isSecond(product) ? "闲置订单" : "养护订单").put("OrderPrice", order.optString("OrderPrice"))
					.put("ProductTitle", order.optString("ProductTitle")).put("Thumbnail", order.optString("Thumbnail"))
					.put("OrderTime", order.optString("OrderTime")).put("BookingNum", String.valueOf(order.optInt("BookingNum", 1)))
					.put("ProductServicerID", order.optString("ProductServicerID"))
					.put("DeliverTypeName", deliverName(product, order.optString("DeliverTypeID"))));
		}
		return ok().put("data", data).put("PageCount", String.valueOf(shown.size()))
				.put("OrderCount", String.valueOf(Math.max(0, orders.size() - (index - 1) * ShopBackend.PAGE)));
	}
}
