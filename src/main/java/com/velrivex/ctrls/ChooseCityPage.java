/*
 * Provides a two-step province and city picker on top of ChoicePage in arrow mode, with row 0
 * holding the province name and its id as data, and row 1 the city name and its id. Province names
 * and ids are parsed once from AreaList's province JSON into parallel arrays, while the city JSON
 * is parsed again each time a city list is needed. Tapping row 0 opens a single-choice sub-page
 * that fills row 0 and clears row 1, and tapping row 1 opens the city list only once row 0 holds a
 * province. The confirm button checks both rows, then passes the two names and the city id to
 * OnChooseCityListener before closing the page. setLocationId fills both rows from a city id.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velrivex.utils.AreaList;
import com.garnefen.circle.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市选择页面
 */
public class ChooseCityPage extends ChoicePage {
    /**
     * Has no field initializer, so initialize creates it; the city lookups use it afterwards.
     */
    private AreaList mAreaList;
    /**
     * Parallel to mProvinceIDs by index; both can hold null entries when a JSON object lacks
     * "value" or "id".
     */
    private String[] mProvinces;
    private String[] mProvinceIDs;
    /**
     * Receives the final choice from the confirm button, or the cancel notice from a back press.
     */
    private OnChooseCityListener mOnChooseCityListener;

    public ChooseCityPage(Context context) {
        super(context);
        // This runs after ChoicePage's own private initialize, so the dialog views already exist
        // when rows and buttons are set here.
        initialize(context);
    }

    /**
     * 创建选择省市条目布局
     */
    private void initialize(Context context) {
        // 读取省份
        if (mAreaList == null) mAreaList = new AreaList();
        // If the JSON fails to parse, the exception is printed and the province arrays stay null
        // or partly filled.
        String str = mAreaList.getProvinceData();
        try {
            JSONArray provinces = new JSONArray(str);
            // Arrays are sized from the JSON array, so an entry without "id" or "value" leaves a
            // null at its index.
            mProvinces = new String[provinces.length()];
            mProvinceIDs = new String[provinces.length()];
            for (int i = 0; i < provinces.length(); ++i) {
                JSONObject json = provinces.getJSONObject(i);
                if (json != null) {
                    // Ids are read as ints and stored as strings, so they can be compared with the
                    // string keys of the city JSON.
                    if(json.has("id")) mProvinceIDs[i] = "" + json.getInt("id");
                    if(json.has("value")) mProvinces[i] = json.getString("value");
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        // Both rows start with empty text so that their hints show until a choice is made.
        String province = "";
        String city = "";

        String pid = null;
        String cid = null;

        setTitle("选择地区");

        String[] items = { province, city };
        String[] hints = {"请选择省份","请选择城市"};
        // Row 0 opens the province list; row 1 opens the city list for the province id stored on
        // row 0.
        setArrowItems(items, hints, new OnChoiceClickListener() {
            @Override
            public void onClick(View view, int which) {
                switch (which){
                    case 0:
                        chooseProvince();
                        break;
                    case 1:
                        String provinceID = (String) getItemData(0);
                        // Both the province text and its id must be present; the id is null until
                        // a province has been chosen or setLocationId has found a match.
                        if (getItemText(0).length()==0 || provinceID == null || provinceID.length() == 0){
                            Toast.makeText(getContext(),"请先选择省份",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        chooseCity(provinceID);
                        break;
                }
            }
        });
        // Row data must be set after setArrowItems, because updateItems replaces the rows and any
        // tags set earlier.
        setItemData(0, pid);
        setItemData(1, cid);

        // Cancel routes through the Activity's back press, which leads to onBack and so to the
        // cancel listener below.
        setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(View page) {
                if (mOnChooseCityListener != null) mOnChooseCityListener.onCancel();
            }
        });

        // Validates the province first, then the city, showing one message at a time; the page
        // closes only when both are present.
        setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View view) {
                String province = getItemText(0);
                String city = getItemText(1);
                if (TextUtils.isEmpty(province)) {
                    Toast.makeText(getContext(), "请选择省份", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(city)) {
                    Toast.makeText(getContext(), "请选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the city id is passed on; the province id stays on row 0.
                    if (mOnChooseCityListener != null)
                        mOnChooseCityListener.onChoose(province, city, (String) getItemData(1));
                    AppContext.close(ChooseCityPage.this);
                }
            }
        });
    }

    /**
     * 设置城市ID
     */
    public void setLocationId(String id) {
        String province = "";
        String city = "";

        String pid = null;
        String cid = null;

        // An unknown or null id yields null, which resets both rows to empty text and null data.
        String[] result = getCityById(id);
        if (result != null) {
            province = result[0];
            city = result[1];
            pid = result[2];
            cid = result[3];
        }

        setItemText(0, province);
        setItemText(1, city);

        setItemData(0, pid);
        setItemData(1, cid);
    }

    /**
     * 选择城市回调
     */
    public static interface OnChooseCityListener {
        public void onChoose(String province, String city, String cityId);

        public void onCancel();
    }

    /**
     * 设置选择城市回调
     */
    public void setOnChooseCityListener(OnChooseCityListener l) {
        mOnChooseCityListener = l;
    }

    /**
     * 通过ID得到城市信息
     * @return String[] {省份, 城市, 省份ID, 城市ID}
     */
    private String[] getCityById(String id) {
        // Returns {province name, city name, province id, city id}, or null when the id is null,
        // matches nothing or the JSON fails.
        if (id != null) {
            String str = mAreaList.getCityData();
            JSONObject cityNodes;
            try {
                cityNodes = new JSONObject(str);
                JSONArray names = cityNodes.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); ++i) {
                        String pid = names.getString(i);
                        // A province key is chosen when the city id starts with it, e.g. city id
                        // "1203" matches key "12", and only that province's cities are then
                        // searched.
                        if (id.startsWith(pid)) {
                            JSONArray cityArray = cityNodes
                                    .getJSONArray(pid);
                            for (int j = 0; j < cityArray.length(); ++j) {
                                JSONObject cityNode = cityArray
                                        .getJSONObject(j);
                                String cid = cityNode.getString("id");
                                if (cid != null && cid.equals(id)) {
                                    return new String[] {
                                            getProvinceById(pid),
                                            cityNode.getString("value"),
                                            pid,
                                            id};
                                }
                            }
                            // The search stops after the first key that is a prefix of the id,
                            // even if none of its cities matched.
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 通过省份id得到省份信息
     */
    private String getProvinceById(String id) {
        if (mProvinces != null && mProvinceIDs != null) {
            for (int i = 0; i < mProvinceIDs.length; ++i) {
                // Linear scan of the parallel arrays; an id with no match returns null.
                if (mProvinceIDs[i].equals(id)) {
                    return mProvinces[i];
                }
            }
        }
        return null;
    }

    /**
     * 选择省份信息
     */
    private void chooseProvince() {
        final ChoicePage provinceChoicePage = new ChoicePage(getContext());
        provinceChoicePage.setTitle("选择省份");
        // With -1 no province starts checked; the tapped index indexes mProvinces and mProvinceIDs
        // directly.
        provinceChoicePage.setSingleChoiceItems(mProvinces, -1,
                new OnChoiceClickListener() {
                    @Override
                    public void onClick(View view, int index) {
                        // The city row is cleared first, so a city can never stay paired with a
                        // different province.
                        setItemText(1, "");
                        setItemData(1, null);

                        // An empty or missing province name leaves row 0 as it was, while the city
                        // row stays cleared.
                        if (!TextUtils.isEmpty(mProvinces[index])) {
                            setItemText(0, mProvinces[index]);
                            setItemData(0, mProvinceIDs[index]);
                        }
                        AppContext.close(provinceChoicePage);
                    }
                });
        AppContext.popup(provinceChoicePage);
    }

    /**
     * 选择城市信息
     * @param provinceID
     */
    private void chooseCity(String provinceID) {
        // The caller already checks the province id, so this guard only repeats that rule.
        if (provinceID != null && provinceID.length() != 0) {
            final ChoicePage cityChoicePage = new ChoicePage(getContext());
            cityChoicePage.setTitle("选择城市");

            String str = mAreaList.getCityData();
            JSONObject citysObject;
            try {
                citysObject = new JSONObject(str);
                // The province id is the key into the city JSON object.
                JSONArray cityArray = citysObject.getJSONArray(provinceID);
                final String[] citys = new String[cityArray.length()];
                final String[] citysID = new String[cityArray.length()];
                for (int j = 0; j < cityArray.length(); ++j) {
                    JSONObject cityObject = cityArray.getJSONObject(j);
                    if (cityObject != null) {
                        if(cityObject.has("value")) citys[j] = cityObject.getString("value");
                        if(cityObject.has("id")) citysID[j] = "" + cityObject.getInt("id");
                    }
                }
                // The city names and ids are captured by the listener, so the tapped index maps
                // straight to them.
                cityChoicePage.setSingleChoiceItems(citys, -1, new OnChoiceClickListener() {
                    @Override
                    public void onClick(View view, int index) {
                        setItemText(1, citys[index]);
                        setItemData(1, citysID[index]);
                        AppContext.close(cityChoicePage);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The sub-page is shown after the try block, so it is popped up even when parsing the
            // city JSON failed.
            AppContext.popup(cityChoicePage);
        }

    }
}
