/*
 * Backend replacement, catalogue: the app version, the home and second-hand adverts, the
 * second-hand lists (sorted, filtered, paged), an item's page, the care-service lists and a
 * service's page.
 */
package backend;

import static backend.ShopBackend.num;
import static backend.ShopBackend.ok;
import static backend.ShopBackend.page;
import static backend.ShopBackend.pageIndex;
import static backend.ShopBackend.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers one handler per ApiKey path with b.serve, and each handler builds its
 * answer from the lists that b.all and b.find return. The list handlers narrow items by
 * ProductStateID through shown, sort them, cut one page with page and pageIndex, and share list
 * and brief for the output shape. Unknown ids in secondInfo and serviceDetails throw
 * ShopBackend.Refused instead of returning an answer. secondInfo adds one to the item's
 * BrowseNumber, which homeSecondList's SortType 3 sorts by.
 */
class CatalogApis {

	/** Upper bounds of the price menu of SecondHand_ListAct: 全部, 2000以下, 2000-5000, 5000-10000, 10000以上. */
	private static final double[] PRICE_BOUNDS = {0, 2000, 5000, 10000, Double.MAX_VALUE};

	private final ShopBackend b;

	CatalogApis(ShopBackend backend) {
		b = backend;
		b.serve("ApiConfig/GetAppVersion", r -> new JSONObject(b.data.getJSONObject("AppVersion").toString()).put("Success", true));
		b.serve("HomePage/HomeAdvert", this::homeAdvert);
		b.serve("ProductSecond/GetHomeSecondList", this::homeSecondList);
		b.serve("ProductSecond/GetSearchModel", this::searchModel);
		b.serve("ProductSecond/GetProdectPublishList", this::publishList);
		b.serve("ProductSecond/GetSecondAdvertList", this::advertList);
		b.serve("ProductSecond/GetProductSecondInfo", this::secondInfo);
		b.serve("ProductVirtua/GetServiceVirtuaList", this::serviceList);
		b.serve("ProductVirtua/GetProductVirtuaDetails", this::serviceDetails);
	}

	/**
	 * The adverts of one place, in seed order: HomeType 1 the home tab (ModularType 1 banner, 2 the
	 * row of two, 3 the block of six, 4 the mixed block of five), 2 the second-hand tab's banner.
	 */
	private JSONObject homeAdvert(JSONObject r) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject advert : b.all("Adverts")) {
			if (advert.optString("HomeType").equals(str(r, "HomeType"))) {
				data.put(new JSONObject().put("ImageUrl", advert.optString("ImageUrl")).put("HomeDescription", advert.optString("HomeDescription"))
						.put("Parameter", advert.optString("Parameter")).put("AdvertType", advert.optString("AdvertType"))
						.put("ModularType", advert.optString("ModularType")));
			}
		}
		return ok().put("data", data);
	}

	/** On sale ("04", fast "10") and, where shown, sold ("08"). */
	private List<JSONObject> shown(boolean withSold) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject product : b.all("SecondProducts")) {
			String state = product.optString("ProductStateID");
			if (state.equals("04") || state.equals("10") || withSold && state.equals("08")) {
				items.add(product);
			}
		}
		return items;
	}

	private static Comparator<JSONObject> newest() {
		return Comparator.comparing((JSONObject p) -> p.optString("PublishTime")).reversed();
	}

	/** The second-hand tab: SortType 1 newest, 2 recommended, 3 most viewed; PageCount is the count on this page. */
	private JSONObject homeSecondList(JSONObject r) throws Exception {
		List<JSONObject> items = shown(true);
		switch (str(r, "SortType")) {
		case "2":
			items.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("Recommend")).reversed().thenComparing(newest()));
			break;
		case "3":
			items.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("BrowseNumber")).reversed().thenComparing(newest()));
			break;
		default:
			items.sort(newest());
		}
		return list(page(items, pageIndex(r)));
	}

	private JSONObject list(List<JSONObject> items) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject product : items) {
			data.put(brief(product));
		}
		return ok().put("PageCount", items.size()).put("data", data);
	}

	private JSONObject brief(JSONObject product) throws JSONException {
		return new JSONObject().put("ProductID", product.getString("ProductID")).put("ProductStateID", product.optString("ProductStateID"))
				.put("ProductStateName", ShopBackend.stateName(product.optString("ProductStateID")))
				.put("ProductTitle", product.optString("ProductTitle")).put("ProductPrice", num(product.optDouble("ProductPrice", 0)))
				.put("Thumbnail", ShopBackend.thumbnail(product)).put("OldDegree", b.oldDegree(product));
	}

	/** The filter menus; each starts with 全部 (id "0"). */
	private JSONObject searchModel(JSONObject r) throws Exception {
		JSONArray categories = new JSONArray().put(new JSONObject().put("CategoryID", "0").put("CategoryName", "全部"));
		for (JSONObject category : b.all("Categories")) {
			categories.put(category);
		}
		JSONArray brands = new JSONArray().put(new JSONObject().put("BrandID", "0").put("BrandName", "全部").put("BrandImage", ""));
		for (JSONObject brand : b.all("Brands")) {
			brands.put(brand);
		}
		return ok().put("CategoryData", categories).put("BrandData", brands);
	}

	/** Items on sale filtered by BrandID, CategoryID ("0" all) and PriceRange (menu position), sorted by Sort (0 newest, 1 price up, 2 price down). */
	private JSONObject publishList(JSONObject r) throws Exception {
		String brand = str(r, "BrandID");
		String category = str(r, "CategoryID");
		int range = 0;
		try {
			range = Integer.parseInt(str(r, "PriceRange"));
		} catch (NumberFormatException e) {
			// no range: all prices
		}
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject product : shown(false)) {
			double price = product.optDouble("ProductPrice", 0);
			if ((brand.isEmpty() || brand.equals("0") || brand.equals(product.optString("BrandID")))
					&& (category.isEmpty() || category.equals("0") || category.equals(product.optString("CategoryID")))
					&& (range <= 0 || range >= PRICE_BOUNDS.length || price >= PRICE_BOUNDS[range - 1] && price < PRICE_BOUNDS[range])) {
				items.add(product);
			}
		}
		Comparator<JSONObject> byPrice = Comparator.comparingDouble(p -> p.optDouble("ProductPrice", 0));
		items.sort(str(r, "Sort").equals("1") ? byPrice : str(r, "Sort").equals("2") ? byPrice.reversed() : newest());
		return list(page(items, pageIndex(r)));
	}

	/** An advert's list: Parameter holds "key=value" pairs joined by "|" (BrandID, CategoryID, Keyword); sold items come last. */
	private JSONObject advertList(JSONObject r) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject product : shown(true)) {
			boolean match = true;
			for (String pair : str(r, "Parameter").split("\\|")) {
				String[] kv = pair.split("=", 2);
				if (kv.length < 2) {
					continue;
				}
				if (kv[0].equals("Keyword")) {
					match &= product.optString("ProductTitle").toLowerCase().contains(kv[1].toLowerCase());
				} else if (kv[0].equals("BrandID") || kv[0].equals("CategoryID")) {
					match &= kv[1].equals("0") || kv[1].equals(product.optString(kv[0]));
				}
			}
			if (match) {
				items.add(product);
			}
		}
		items.sort(Comparator.comparing((JSONObject p) -> p.optString("ProductStateID").equals("08")).thenComparing(newest()));
		return list(page(items, pageIndex(r)));
	}

	/** An item's page; each call counts as one view. */
	private JSONObject secondInfo(JSONObject r) throws Exception {
		JSONObject p = b.find("SecondProducts", "ProductID", str(r, "ProductID"));
		if (p == null) {
			throw new ShopBackend.Refused("该商品不存在或已删除");
		}
		p.put("BrowseNumber", p.optInt("BrowseNumber") + 1);
		JSONObject answer = ok().put("ProductID", p.getString("ProductID")).put("ProductStateID", p.optString("ProductStateID"))
				.put("ProductTitle", p.optString("ProductTitle")).put("ProductPrice", num(p.optDouble("ProductPrice", 0)))
				.put("OldDegree", b.oldDegree(p)).put("ChengSeUrl", b.data.optString("ChengSeUrl"))
				.put("ProductServicerID", "5").put("Thumbnail", ShopBackend.thumbnail(p)).put("NumberOf", "1");
		if (p.has("OriginalPrice")) {
			answer.put("OriginalPrice", num(p.getDouble("OriginalPrice")));
		}
		JSONObject brand = b.find("Brands", "BrandID", p.optString("BrandID"));
		if (brand != null) {
			answer.put("BrandName", brand.getString("BrandName"));
		}
		JSONObject category = b.find("Categories", "CategoryID", p.optString("CategoryID"));
		if (category != null) {
			answer.put("CategoryName", category.getString("CategoryName"));
		}
		for (String key : new String[] {"Color", "ProductOrigin", "OriginalTime", "ProductSize", "Characteristic", "SellerDescription",
				"ExpertDescription", "Accessories", "ReferencePrice"}) {
			if (!p.optString(key).isEmpty()) {
				answer.put(key, p.getString(key));
			}
		}
		JSONArray images = new JSONArray();
		JSONArray own = p.optJSONArray("Images");
		for (int i = 0; own != null && i < own.length(); i++) {
			images.put(new JSONObject().put("ImageUrl", own.getString(i)));
		}
		answer.put("data", images);
		JSONObject seller = b.find("Customers", "CustomerID", p.optString("SellerID"));
		if (seller == null) {
			JSONObject official = b.data.getJSONObject("Official");
			answer.put("SellerName", official.optString("SellerName")).put("SellerHead", official.optString("SellerHead"))
					.put("EasemobID", official.optString("EasemobID")).put("SoldCustomerID", "0");
		} else {
			answer.put("SellerName", seller.optString("NickName")).put("SellerHead", seller.optString("HeadImage"))
					.put("EasemobID", seller.optString("EasemobID")).put("SoldCustomerID", seller.getString("CustomerID"));
		}
		JSONArray sold = new JSONArray();
		for (JSONObject other : b.all("SecondProducts")) {
			if (sold.length() < 4 && other != p && other.optString("ProductStateID").equals("08")
					&& other.optString("BrandID").equals(p.optString("BrandID"))) {
				sold.put(new JSONObject().put("ProductID", other.getString("ProductID"))
						.put("ProductPrice", num(other.optDouble("ProductPrice", 0))).put("Thumbnail", ShopBackend.thumbnail(other)));
			}
		}
		if (sold.length() > 0) {
			answer.put("SoldBrandData", sold);
		}
		JSONObject promotion = b.find("Services", "ProductID", p.optString("PromotionProductID"));
		if (promotion != null) {
			answer.put("PromotionServiceName", "赠" + promotion.getString("ProductTitle") + "优惠券")
					.put("PromotionProductID", promotion.getString("ProductID"));
		}
		return answer;
	}

	/** The three kinds of care service: ProductTypeID 1 cleaning (data), 2 maintenance, 3 repair. */
	private JSONObject serviceList(JSONObject r) throws Exception {
		JSONArray[] kinds = {new JSONArray(), new JSONArray(), new JSONArray()};
		for (JSONObject s : b.all("Services")) {
			int kind = s.optInt("ProductTypeID") - 1;
			if (kind >= 0 && kind < kinds.length) {
				kinds[kind].put(new JSONObject().put("ProductID", s.getString("ProductID")).put("ProductTitle", s.optString("ProductTitle"))
						.put("ProductPrice", num(s.optDouble("ProductPrice", 0))).put("Thumbnail", ShopBackend.thumbnail(s))
						.put("Description", s.optString("Description")).put("ProductLable", s.optString("ProductLable")));
			}
		}
		return ok().put("data", kinds[0]).put("MaintainData", kinds[1]).put("RepairData", kinds[2]);
	}

	private JSONObject serviceDetails(JSONObject r) throws Exception {
		JSONObject s = b.find("Services", "ProductID", str(r, "ProductID"));
		if (s == null) {
			throw new ShopBackend.Refused("该服务不存在或已下架");
		}
		JSONArray images = new JSONArray();
		JSONArray own = s.optJSONArray("Images");
		for (int i = 0; own != null && i < own.length(); i++) {
			images.put(new JSONObject().put("ImageUrl", own.getString(i)));
		}
		return ok().put("ProductID", s.getString("ProductID")).put("ProductServerID", b.servicerId(s)).put("ProductTypeID", s.optString("ProductTypeID"))
				.put("ProductTitle", s.optString("ProductTitle")).put("ProductPrice", num(s.optDouble("ProductPrice", 0)))
				.put("Description", s.optString("Description")).put("Characteristic", s.optString("Characteristic"))
				.put("OriginalPrice", s.optString("OriginalPrice")).put("ProductLable", s.optString("ProductLable"))
				.put("Thumbnail", ShopBackend.thumbnail(s)).put("ProductImage", s.optString("ProductImage"))
				.put("ProductPromotion", s.optString("ProductPromotion")).put("data", images);
	}
}
