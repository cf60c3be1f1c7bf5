/*
 * Builds a read-only list of credit detail rows from IntegrationManager's current list when the
 * view is created, and shows a centered text in its place when that list is empty.
 */
package com.elnenor.integration.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenor.integration.bean.DetailIntegrationBean;
import com.elnenor.integration.manager.IntegrationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细：每条一行“说明 时间 变化值”，取自 IntegrationManager；没有明细时显示提示。
 */
public class IntegrationFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		List<String> rows = new ArrayList<String>();
		for(DetailIntegrationBean.DataBean item : IntegrationManager.getInstance().getDetails())
		{
			int value = item.getChangeCreditValue();
			// A positive change gets an explicit plus, a negative one already prints its minus,
			// and zero shows as "0": 5 becomes "+5", -3 stays "-3".
			rows.add(item.getShowCommon() + "  " + item.getFormatAddTime() + "  " + (value > 0 ? "+" : "") + value);
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		TextView empty = new TextView(getActivity());
		empty.setText("暂无积分明细");
		empty.setGravity(Gravity.CENTER);
		ViewGroup root = new FrameLayout(getActivity());
		root.addView(list);
		root.addView(empty);
		// The empty text is added to the frame first so setEmptyView can switch between it and the
		// list; the rows are read only once, so later changes to the details need a new view.
		list.setEmptyView(empty);
		return root;
	}
}
