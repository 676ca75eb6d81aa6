/*
 * Shows a pull-to-refresh list of information titles under a fixed header view, loading it when
 * the activity is created and again on each pull. initdata fetches on a new thread through
 * URLServer, which reports back to handler. handler ends the refresh animation and parses the
 * reply; when the code is "0" it replaces mList and tells SpareAdapter to redraw. A tapped row
 * opens InfoDetailActivity with the item's content URL and reports a read for that item on another
 * thread.
 */
package com.landavia.suizhen.android.patient.info;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.service.URLServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment implements OnItemClickListener,OnRefreshListener<ListView>{

	/**
	 * Replaced whole by each successful load; SpareAdapter reads this field on every call, so it
	 * sees the new list after notifyDataSetChanged.
	 */
	private List<InfoVO> mList = new ArrayList<InfoVO>();

	private SpareAdapter adapter;

	private PullToRefreshListView lv_tabdetail_list;

	private View topNews;	

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is the PullToRefreshListView itself, which is why the inflated view
		// can be cast and returned directly.
		lv_tabdetail_list = (PullToRefreshListView) View.inflate(getActivity(),R.layout.fragment_info, null);
		return lv_tabdetail_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		topNews = View.inflate(getActivity(), R.layout.fragment_info_topview, null);
		// Added before setAdapter; this header becomes row position 1, after the pull-to-refresh
		// header at position 0.
		lv_tabdetail_list.getRefreshableView().addHeaderView(topNews);
		adapter = new SpareAdapter();
		lv_tabdetail_list.setAdapter(adapter);
		lv_tabdetail_list.setOnItemClickListener(this);
		lv_tabdetail_list.setOnRefreshListener(this);
		initdata();
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The refresh is ended first, so the spinner stops even when parsing fails or the code
			// is not "0"; in those cases the old list stays.
			lv_tabdetail_list.onRefreshComplete();
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if(resultJson.get("code").toString().equals("0")){
					String infoList = resultJson.getJSONObject("result").getString("infoList");
					Gson gson = new Gson();
					// The TypeToken gives Gson the element type, so it builds InfoVO objects from
					// the infoList JSON string.
					mList =  gson.fromJson(infoList, new TypeToken<List<InfoVO>>(){}.getType());
					adapter.notifyDataSetChanged();				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};


	public void initdata() {
		new Thread(){
			public void run() {
				URLServer urlServer = new URLServer(handler);
				urlServer.getInfoList(AppToolKit.token);
			};
		}.start();
	}

	public class SpareAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			TextView textView;
			// Rows are recycled: a new row stores its TextView as its tag, so a reused row skips
			// findViewById.
			if(null==convertView){
				convertView = View.inflate(getActivity(), R.layout.fragment_info_item, null);
				textView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(textView);
			}else{
				textView = (TextView) convertView.getTag();
			}
			InfoVO info = mList.get(position);
			textView.setText(info.getTitle());
			return convertView;
		}

	}	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the first two rows are the pull-to-refresh header and the top news header
		if (position > 1){
			Intent intent = new Intent();
			intent.setClass(getActivity(), InfoDetailActivity.class);
			// Subtracting 2 skips the two header rows, so position 5 reads mList item 3.
			intent.putExtra("url",mList.get(position - 2).getContentUrl());
			startActivity(intent);
			addReadCount(mList.get(position - 2).getId());
		}

	}

	/**
	 * Sends the read-count request off the main thread; no handler is passed, so no reply is
	 * handled here.
	 */
	private void addReadCount(final int id){
		new Thread(){
			public void run() {
				URLServer urlServer = new URLServer();
				urlServer.perusalCount(AppToolKit.token, id);
			};
		}.start();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull repeats the full load, and handler ends the refresh when the reply arrives.
		initdata();		
	}
}
