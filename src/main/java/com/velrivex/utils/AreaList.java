/*
 * Builds the region picker's JSON strings from one static table, creating fresh JSON on every
 * call. Province ids come straight from the table, and city ids are derived from each city's
 * position in its comma list.
 */
package com.velrivex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市数据（选择地区用）。省份 id 为两位行政区划代码，城市 id 为省份 id 加两位序号。
 * getProvinceData: [{"id":11,"value":"北京"},...]
 * getCityData: {"11":[{"id":"1101","value":"东城区"},...],...}
 */
public class AreaList
{
	/**
	 * Each row holds a province id, a province name and comma-separated cities; reordering the
	 * cities changes their derived ids.
	 */
	private static final Object[][] AREAS = {
		{11, "北京", "东城区,西城区,朝阳区,海淀区,丰台区"},
		{12, "天津", "和平区,河西区,南开区,滨海新区"},
		{13, "河北", "石家庄,唐山,保定,邯郸,秦皇岛"},
		{14, "山西", "太原,大同,运城,长治"},
		{15, "内蒙古", "呼和浩特,包头,鄂尔多斯,赤峰"},
		{21, "辽宁", "沈阳,大连,鞍山,锦州"},
		{22, "吉林", "长春,吉林,四平,延边"},
		{23, "黑龙江", "哈尔滨,齐齐哈尔,大庆,牡丹江"},
		{31, "上海", "黄浦区,徐汇区,浦东新区,闵行区"},
		{32, "江苏", "南京,苏州,无锡,常州,南通"},
		{33, "浙江", "杭州,宁波,温州,绍兴,金华"},
		{34, "安徽", "合肥,芜湖,蚌埠,安庆"},
		{35, "福建", "福州,厦门,泉州,漳州"},
		{36, "江西", "南昌,赣州,九江,上饶"},
		{37, "山东", "济南,青岛,烟台,潍坊,临沂"},
		{41, "河南", "郑州,洛阳,开封,南阳"},
		{42, "湖北", "武汉,宜昌,襄阳,荆州"},
		{43, "湖南", "长沙,株洲,湘潭,岳阳"},
		{44, "广东", "广州,深圳,珠海,佛山,东莞"},
		{45, "广西", "南宁,柳州,桂林,北海"},
		{46, "海南", "海口,三亚,儋州"},
		{50, "重庆", "渝中区,江北区,南岸区,万州区"},
		{51, "四川", "成都,绵阳,德阳,宜宾"},
		{52, "贵州", "贵阳,遵义,六盘水,安顺"},
		{53, "云南", "昆明,大理,丽江,曲靖"},
		{54, "西藏", "拉萨,日喀则,林芝"},
		{61, "陕西", "西安,宝鸡,咸阳,延安"},
		{62, "甘肃", "兰州,天水,酒泉,张掖"},
		{63, "青海", "西宁,海东,格尔木"},
		{64, "宁夏", "银川,石嘴山,吴忠"},
		{65, "新疆", "乌鲁木齐,克拉玛依,喀什,伊犁"},
		{71, "台湾", "台北,高雄,台中"},
		{81, "香港", "香港岛,九龙,新界"},
		{82, "澳门", "澳门半岛,氹仔,路环"},
	};

	public String getProvinceData()
	{
		JSONArray arr = new JSONArray();
		try
		{
			for(Object[] area : AREAS)
			{
				JSONObject p = new JSONObject();
				// The id is stored as a number here, whereas city ids are strings.
				p.put("id", area[0]);
				p.put("value", area[1]);
				arr.put(p);
			}
		}
		catch(JSONException e)
		{
		}
		return arr.toString();
	}

	public String getCityData()
	{
		JSONObject all = new JSONObject();
		try
		{
			for(Object[] area : AREAS)
			{
				JSONArray cities = new JSONArray();
				String[] names = ((String)area[2]).split(",");
				for(int i = 0; i < names.length; i++)
				{
					JSONObject c = new JSONObject();
					// The province id joined with the one-based index padded to two digits: the
					// fifth city of 13 becomes "1305" and the tenth "1310".
					c.put("id", area[0] + String.format("%02d", i + 1));
					c.put("value", names[i]);
					cities.put(c);
				}
				// Keys are province ids as strings, with one array per province.
				all.put(String.valueOf(area[0]), cities);
			}
		}
		catch(JSONException e)
		{
		}
		return all.toString();
	}
}
