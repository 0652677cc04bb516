/*
 * Binds each order bean to a list row showing its number, title, quantity, price, state name and
 * thumbnail, and sets the row's two buttons from the order's numeric state id. A Listener built
 * for each row maps the clicked button and state to an action: cancelling, opening chat, opening
 * the payment screen, opening the order detail screen, or confirming receipt through a dialog.
 * Cancel and receipt requests go through the NetController tagged FLAG or ORDER_FLAG. onNetResult
 * parses the reply into the shared isSuccess field, and onNetComplete reads whatever value the
 * last onNetResult left there to pick the toast and refresh the fragment lists.
 */
package com.MIRIVO.sph.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.MaintainOrderListActivity;
import com.MIRIVO.sph.OrderMaintainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.UpdateOrder;
import com.MIRIVO.sph.bean.MaintainOrderListBean;
import com.MIRIVO.sph.fragment.MaintainOrderListF1;
import com.MIRIVO.sph.fragment.MaintainOrderListF2;
import com.MIRIVO.sph.fragment.MaintainOrderListF3;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.widget.SPHDialog;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainOrderListAdapter extends FatherBaseAdapter implements OnNetResultListener{
	
	private Context context;
	private List<MaintainOrderListBean> list;
	/**
	 * The code tells only 1 and 0 apart: 1 logs maintain_* analytics events, 0 logs second_*
	 * events, and the value is passed on to the payment screen as the "type" extra.
	 */
	private int producttype; // 二手数码还是维修服务 
	/**
	 * Request tags handed to requestNet and given back to onNetResult and onNetComplete, so one
	 * adapter can tell a cancel reply (291) from a receipt reply (292).
	 */
	private static final int FLAG = 291;
	private static final int ORDER_FLAG= 292;
	private NetController mNetController;
	/**
	 * Carries the parse result from onNetResult to onNetComplete. A reply that fails to parse sets
	 * false.
	 */
	private boolean isSuccess;
	/**
	 * Kept as a field so the dialog's own button listeners and dismissDialog can reach it; each
	 * receipt click replaces it with a new dialog.
	 */
	private SPHDialog dialog;
	

    /**
     * The list is stored by reference, so rows show the caller's list as it is whenever the view
     * next redraws.
     */
    public MaintainOrderListAdapter(NetController mNetController,Context context, List<MaintainOrderListBean> list,int producttype,PullToRefreshListView listView) {
		this.context = context;
		this.list = list;
		this.producttype=producttype;
		this.mNetController=mNetController;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than throwing.
		return list == null ? 0 : list.size();
	}
	
	/**
	 * Swaps in a new list and redraws; passing null empties the view through getCount.
	 */
	public void Refresh(List<MaintainOrderListBean> list){
		this.list=list;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null; with a list, an out-of-range position throws as List.get does.
		return list == null ? null : list.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when there is none to recycle; the holder stored in the tag
		// spares a recycled row the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.maintain_order_list_item, null);

			holder.ordernum = (TextView) convertView.findViewById(R.id.maintain_order_list_item_ordernum);
			holder.title = (TextView) convertView.findViewById(R.id.maintain_order_list_item_title);
			holder.num = (TextView) convertView.findViewById(R.id.maintain_order_list_item_num);
			holder.price = (TextView) convertView.findViewById(R.id.maintain_order_list_item_price);
			holder.state = (TextView) convertView.findViewById(R.id.maintain_order_list_item_state);
			holder.btn = (Button) convertView.findViewById(R.id.maintain_order_list_item_btn);
			holder.btn2 = (Button) convertView.findViewById(R.id.maintain_order_list_item_btn2);
			holder.image=(ImageView) convertView.findViewById(R.id.maintain_order_list_item_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ordernum.setText(list.get(position).getOrderNumber());
		holder.title.setText(list.get(position).getProductTitle());
		holder.num.setText(list.get(position).getBookingNum());
		
		// The price string must parse as a number or parseDouble throws. Example: "199.00" shows
		// "￥199.00" built from the raw string, while "0" or a negative value shows the
		// consultation label instead.
		Double orderPrice= Double.parseDouble(list.get(position).getOrderPrice());
		if(orderPrice>0)
		{
			holder.price.setText("￥"+list.get(position).getOrderPrice());
		}else {
			holder.price.setText("咨询");
		}
		holder.state.setText(list.get(position).getOrderStateName());
		// The image is reloaded only when the URL differs from the one stored in the tag, so a
		// recycled row already showing the same thumbnail is not fetched again.
		if (holder.image.getTag(R.id.home_imageview_tag1) == null
				|| !list.get(position).getThumbnail()
						.equals(holder.image.getTag(R.id.home_imageview_tag1))) {
			holder.image.setTag(R.id.home_imageview_tag1,
					list.get(position).getThumbnail());
			imageLoader.displayImage(list.get(position).getThumbnail(), holder.image, options);
		}


		//btn  btn2 页面按钮状态
		int stateId = Integer.valueOf(list.get(position).getOrderStateID());
		// States 1 and 2 show both buttons with cancel on the first, 6 shows only the
		// confirm-receipt button, and 3, 4 and 5 hide both.
		if (stateId==1) {
			holder.btn2.setVisibility(View.VISIBLE);
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setText("取消订单");
			holder.btn2.setText("咨询");
			holder.btn.setTextColor(convertView.getResources().getColor(android.R.color.black));
			holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.black));
			holder.btn2.setBackgroundResource(R.drawable.btn_round_selector);
		} else if  (stateId==2) {
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn2.setVisibility(View.VISIBLE);
			holder.btn.setText("取消订单");
			holder.btn2.setText("立即支付");
			holder.btn.setTextColor(convertView.getResources().getColor(android.R.color.black));
			holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.white));
			holder.btn2.setBackgroundResource(R.drawable.btn_login_selector);
		} else if (stateId==3) {
			holder.btn.setVisibility(View.GONE);
			holder.btn2.setVisibility(View.GONE);
			holder.btn2.setText("查看物流");
			holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.black));
			holder.btn2.setBackgroundResource(R.drawable.btn_round_selector);
		} else if (stateId==6){
			holder.btn.setVisibility(View.GONE);
			holder.btn2.setText("确认收货");
			holder.btn2.setVisibility(View.VISIBLE);
			holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.black));
			holder.btn2.setBackgroundResource(R.drawable.btn_round_selector);
		} else if (stateId==4){
			holder.btn.setVisibility(View.GONE);
			holder.btn2.setVisibility(View.GONE);
		} else if (stateId==5){
			holder.btn.setVisibility(View.GONE);
			holder.btn2.setVisibility(View.GONE);
		}
		// Fresh listeners are set on every bind so a recycled row's buttons act on this row's
		// state and position.
		holder.btn.setOnClickListener(new Listener(stateId,position));
		holder.btn2.setOnClickListener(new Listener(stateId,position));
		
		return convertView;
	}

	/**
	 * Dispatches on the clicked button's id first, then on the state captured when the row was
	 * bound.
	 */
	class Listener implements View.OnClickListener {

		private int stateId;
		private int position;

		public Listener(int stateId,int position) {
			super();
			this.stateId = stateId;
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.maintain_order_list_item_btn:
				switch (stateId) {
				case 1:
					// The first button only cancels, and only in states 1 and 2.
					CancelOrder(list.get(position).getOrderNumber());
					break;
				case 2://取消订单 目前只有这几个状态有这个按钮
					CancelOrder(list.get(position).getOrderNumber());
				default:
					break;
				}
				break;
				
			case R.id.maintain_order_list_item_btn2:
				switch (stateId) {
				case 1: //咨询
					// An analytics event tagged with this screen as its source is sent before chat
					// opens.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("from", "MaintainOrderList");
					MobclickAgent.onEvent(context, "chat_online",map);
					Intent chatIntent = new Intent(context, ChatActivity.class);
					// Chat opens with this fixed user id; the message list adapter shows a
					// conversation with that same id under the online-service label.
					chatIntent.putExtra("userId", "400-000-0000");
					// The context must be an Activity, because the next line casts it to set the
					// transition animation.
					context.startActivity(chatIntent);
					((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
					break;
				case 2: //立即支付
					if(1==producttype)
					{
					MobclickAgent.onEvent(context, "maintain_order_list_topay");
					}
					else if(producttype==0)
					{
						MobclickAgent.onEvent(context,"second_order_list_topay");	
					}
					// The payment screen gets the product type, flag 1, the title, and the order
					// number under the key "OrderNubmer", spelled exactly as written.
					Intent intent = new Intent(context, UpdateOrder.class);
					intent.putExtra("type", producttype);
					intent.putExtra("flag", 1);
					intent.putExtra("title", list.get(position).getProductTitle());
					intent.putExtra("OrderNubmer", list
							.get(position).getOrderNumber());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
					break;
				case 3://查看物流
					startactivity(position);
					break;
				case 6://确认收货
					// The left button only hides the dialog; the right one sends the receipt
					// request for this row's order and service ids and then hides it.
					dialog = new SPHDialog(context, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.hide();
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							OrderComplete(list.get(position).getOrderNumber(), list.get(position).getProductServiceID());
							dialog.hide();
						}
					});
					dialog.setMessage("确认已收到货物");
					dialog.setBtnCount(2);
					dialog.setleftBtnText("取消");
					dialog.setrightBtnText("确定");
					dialog.show();
				default:
					break;
				}

				break;
			default:
				break;
			}
		}
	}
	
	public void startactivity(int position)
	{
		// The order number goes to the detail screen under "OrderNumber"; the intent uses the
		// activity's static INSTANCE as its context but is started from the adapter's context.
		Intent intent = new Intent(MaintainOrderListActivity.INSTANCE, OrderMaintainActivity.class);
		intent.putExtra("OrderNumber", list.get(position).getOrderNumber());
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
	}
	
	/**
	 * Builds a JSON body from the two key/value arrays and posts it to Order/OrderComplete tagged
	 * ORDER_FLAG. On a JSON or encoding error the trace is printed and requestNet is never called,
	 * so this adapter gets no result for that click.
	 */
	private void OrderComplete(String OrderNubmer, String ProductServicerID) {
		try {
			String params[] = mNetController.getStrArr("OrderNubmer",
					"ProductServicerID");
			String values[] = mNetController.getStrArr(OrderNubmer,
					ProductServicerID);
			String data = mNetController.getJsonStr(params, values);
			mNetController.requestNet("Order/OrderComplete", data, this, ORDER_FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same flow as OrderComplete with the single key "OrderNubmer", posted to Order/CancelOrder
	 * tagged FLAG.
	 */
	public void CancelOrder(String ordernumber)
	{
		try {
			String params[] = mNetController.getStrArr("OrderNubmer");
			String values[] = mNetController.getStrArr(ordernumber);
			String data = mNetController.getJsonStr(params, values);
			mNetController.requestNet("Order/CancelOrder", data, this, FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches one row's views so a recycled row can rebind without lookups.
	 */
	class ViewHolder {
		public TextView ordernum;
		public TextView title;
		public TextView num;
		public TextView price;
		public TextView state;
		public Button btn;
		public Button btn2;
		public ImageView image;
	}

	/**
	 * Both flags are parsed the same way. Only a Success field equal to the string "true" counts;
	 * a missing field, any other value or a reply that can't be parsed sets false.
	 */
	@Override
	public void onNetResult(String jsonResult, int flag) {
		// Reset first so a reply under an unknown flag leaves false.
		isSuccess = false;
		switch (flag) {
		case FLAG:
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
					isSuccess = true;
				}
				else isSuccess=false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ORDER_FLAG:
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
					isSuccess = true;
				}
				else isSuccess=false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A successful cancel refreshes the F1 and F2 lists, and a successful receipt refreshes F1 and
	 * F3 where their views exist (a page two tabs away from the shown one has none).
	 */
	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case FLAG:
			if(isSuccess)
			{
				// After a successful cancel, one analytics event is logged per product type.
				if(1==producttype)
				{
				MobclickAgent.onEvent(context,"maintain_order_list_cancel");
				}
				else if(producttype==0)
				{
					MobclickAgent.onEvent(context,"second_order_list_cancel");	
				}
				SToast.showToast("订单取消成功", context);
				if (MaintainOrderListF1.INSTANCE != null) MaintainOrderListF1.INSTANCE.listView.setRefreshing(true);
				if (MaintainOrderListF2.INSTANCE != null) MaintainOrderListF2.INSTANCE.listView.setRefreshing(true);
			}
			else
			{
				SToast.showToast("由于某种原因，您的订单未能取消成功，请重试", context);
			}
			break;
		case ORDER_FLAG:
			if(isSuccess)
			{
				// Only product type 0 logs a receipt event; type 1 logs none.
				if(producttype==0)
				{
				MobclickAgent.onEvent(context,"second_order_list_got");
				}
				SToast.showToast("确认收货成功", context);
				if (MaintainOrderListF1.INSTANCE != null) MaintainOrderListF1.INSTANCE.listView.setRefreshing(true);
				if (MaintainOrderListF3.INSTANCE != null) MaintainOrderListF3.INSTANCE.listView.setRefreshing(true);
			}
			else
			{
				SToast.showToast("由于某种原因，您的订单未能确认收货成功，请重试", context);
			}
		break;
		}
	}
	
	
	/**
	 * Does nothing when no receipt dialog has been created; otherwise dismisses the most recent
	 * one.
	 */
	public void dismissDialog(){
		if (dialog !=null) {
			dialog.dismiss();
		}
		
	}
}
