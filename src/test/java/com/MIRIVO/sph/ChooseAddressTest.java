/*
 * Robolectric tests of the address screens: the saved-address list, the new-address form with its
 * three-level area picker, the form's checks, and the shop list. Every test starts signed in on
 * seeded backend data, and the expected counts and names come from that seed. Screens are chained
 * with OrderSupport's next, which fetches the activity a screen started. answer hands a finished
 * screen's result back to its opener by hand, which is why results are answered from the innermost
 * screen outward.
 */
package com.MIRIVO.sph;

import static com.MIRIVO.sph.OrderSupport.answer;
import static com.MIRIVO.sph.OrderSupport.click;
import static com.MIRIVO.sph.OrderSupport.next;
import static com.MIRIVO.sph.OrderSupport.start;
import static com.MIRIVO.sph.OrderSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.bean.AddrBean;

/** Addresses with the area picker, and the shops. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAddressTest {

	@Before
	public void setUp() throws Exception {
		// The seed supplies the two saved addresses, the five provinces and the shops that the
		// assertions below expect.
		OrderSupport.signedInOnSeed();
	}

	private static ChooseAddress addressList() {
		ChooseAddress list = start(ChooseAddress.class, new Intent());
		// The list view is read only once it turns visible, which the screen does after its
		// addresses load.
		TestSupport.await(() -> list.findViewById(R.id.choose_address_listView).getVisibility() == View.VISIBLE);
		return list;
	}

	/** The names an area level lists, after tapping the one named. */
	private static List<String> pick(AddAreaAct level, String name) {
		// Collects every name at this level and taps the last row whose name matches. With no
		// match, at stays -1 and the click goes to position -1, so the next level would not open.
		ListView list = (ListView) level.findViewById(R.id.activity_add_areaListView);
		List<String> names = new ArrayList<String>();
		int at = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((AddrBean) list.getAdapter().getItem(i)).getName());
			if (names.get(i).equals(name)) {
				at = i;
			}
		}
		list.performItemClick(null, at, at);
		return names;
	}

	private static void fill(AddNewAddress form, String name, String phone, String detail) {
		((EditText) form.findViewById(R.id.add_new_address_item1_right)).setText(name);
		((EditText) form.findViewById(R.id.add_new_address_item2_right)).setText(phone);
		((EditText) form.findViewById(R.id.add_new_address_item4_right)).setText(detail);
	}

	@Test
	public void addressesAreListedAndOneIsAddedWithTheAreaPickerThenReturned() throws Exception {
		ChooseAddress list = addressList();
		ListView lv = (ListView) list.findViewById(R.id.choose_address_listView);
		// Two seeded addresses plus one more row, which the list counts beside the addresses.
		assertEquals(2 + 1, lv.getCount());
		// populateItems lays out the rows so getChildAt can reach them; before that the list has
		// no children.
		shadowOf(lv).populateItems();
		assertEquals("张江路200号公司前台", ((TextView) lv.getChildAt(0).findViewById(R.id.choose_address_item_address)).getText().toString());

		click(list, R.id.choose_address_list_foot_addBtn);
		AddNewAddress form = next(list, AddNewAddress.class);
		click(form, R.id.add_new_address_item3_right);
		AddAreaAct provinces = next(form, AddAreaAct.class);
		assertEquals(Arrays.asList("北京市", "广东省", "江苏省", "上海市", "浙江省"), pick(provinces, "广东省"));
		AddAreaAct cities = next(provinces, AddAreaAct.class);
		// The city level's title repeats the chosen province with a leading space.
		assertEquals(" 广东省", text(cities, R.id.item_text_choose_addr_tv));
		assertEquals(Arrays.asList("广州市", "深圳市"), pick(cities, "深圳市"));
		AddAreaAct districts = next(cities, AddAreaAct.class);
		assertEquals(Arrays.asList("福田区", "罗湖区", "南山区"), pick(districts, "南山区"));
		// Results go back innermost first, district to city to province to form, so each level
		// passes the area it built up to the screen that opened it.
		answer(districts, cities);
		answer(cities, provinces);
		answer(provinces, form);
		// trim is needed because the form's area text may begin with a space, as the next test
		// sets it.
		assertEquals("广东省 深圳市 南山区", text(form, R.id.add_new_address_item3_right).trim());

		fill(form, "李华", "13900000009", "科技园路1号");
		click(form, R.id.add_new_address_saveBtn);
		TestSupport.await(() -> form.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		answer(form, list);
		assertTrue(list.isFinishing());
		assertEquals(ChooseAddress.ADDRESS, shadowOf(list).getResultCode());
		// The returned address joins area and detail with no space between them: "广东省 深圳市 南山区" +
		// "科技园路1号".
		assertEquals(Arrays.asList("李华", "13900000009", "广东省 深圳市 南山区科技园路1号"),
				shadowOf(list).getResultIntent().getStringArrayListExtra("item_data"));
		// The new address comes back first in the backend's list, ahead of the two seeded ones.
		JSONObject added = OrderSupport.addresses().getJSONObject(0);
		assertEquals("广东省 深圳市 南山区", added.getString("City"));
		assertEquals("13900000009", added.getString("Phone"));
	}

	@Test
	public void anEmptyFieldOrAPhoneNumberNotOfElevenDigitsIsRefusedAndNothingIsSaved() throws Exception {
		AddNewAddress form = start(AddNewAddress.class, new Intent());
		((TextView) form.findViewById(R.id.add_new_address_item3_right)).setText(" 上海市 上海市 徐汇区");
		fill(form, "", "13900000009", "漕溪北路1号");
		click(form, R.id.add_new_address_saveBtn);
		assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
		// A lone space counts as an empty detail, so the form trims before checking.
		fill(form, "李华", "13900000009", " ");
		click(form, R.id.add_new_address_saveBtn);
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		// Seven digits pass the backend's own check; the form asks for a mobile number.
		fill(form, "李华", "6000000", "漕溪北路1号");
		click(form, R.id.add_new_address_saveBtn);
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		// Still the two seeded addresses: none of the three refused saves reached the backend.
		assertEquals(2, OrderSupport.addresses().length());
		assertFalse(form.isFinishing());
	}

	@Test
	public void theFormsBackButtonReturnsToTheListThatOpenedIt() {
		ChooseAddress list = addressList();
		click(list, R.id.choose_address_list_foot_addBtn);
		AddNewAddress form = next(list, AddNewAddress.class);
		click(form, R.id.top_bar_backBtn);
		assertTrue(form.isFinishing());
		// Back only finishes the form and starts no other screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void shopsAreListedAndThePickedOneIsReturned() {
		ChooseShopAdress shops = start(ChooseShopAdress.class, new Intent());
		// The shop list is found by android.R.id.list, but its visibility is waited on through the
		// screen's own list view id.
		ListView list = (ListView) shops.findViewById(android.R.id.list);
		TestSupport.await(() -> shops.findViewById(R.id.choose_shop_adress_listView).getVisibility() == View.VISIBLE);
		shadowOf(list).populateItems();
		assertEquals("奢品汇徐汇店", ((TextView) list.getChildAt(2).findViewById(R.id.choose_shop_item_name)).getText().toString());
		// A click at position 2 picks the shop whose row was checked above, and the result carries
		// shop id "2" with its address and phone.
		list.performItemClick(null, 2, 0);
		assertTrue(shops.isFinishing());
		assertEquals(ChooseShopAdress.SHOPADRESS, shadowOf(shops).getResultCode());
		Intent shop = shadowOf(shops).getResultIntent();
		assertEquals("上海市徐汇区淮海中路999号", shop.getStringExtra("shop_address"));
		assertEquals("2", shop.getStringExtra("shop_id"));
		assertEquals("021-60000002", shop.getStringExtra("phone"));
	}
}
