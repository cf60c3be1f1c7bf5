/*
 * Shows one location on an AMap map: the intent extras supply a name, an address and coordinates,
 * which fill two text views and move the camera and a single marker to that point. initMapView
 * must run before getIntentInfo, because getIntentInfo uses the map and marker that initMapView
 * creates. As the map's location source, the activity answers later activation calls with a
 * one-off fix from LocationReader that re-centres the camera and marker. It forwards its lifecycle
 * calls to the MapView.
 */
package com.velrivex.common.gaode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.R;

public class GaoDeMap extends Activity implements LocationSource{
	AMap aMap;
    MapView mMapView;
    /**
     * Zoom level used both for the initial camera and for every re-centre.
     */
    int mZoom = 20;
    TextView point_name , point_address;
    ImageView back;
    ProgressDialog dialog;
    /**
     * isLock is true while a request from DoLocation is pending, so activate never starts a second
     * one; isFirstLocation lets the first activate call pass without a request.
     */
    boolean isLock = false;
    boolean isFirstLocation = true;
    private Marker geoMarker; 
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaodemap);
		
	    back = (ImageView)findViewById(R.id.back);
	    back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
		point_name = (TextView)findViewById(R.id.point_name);
		point_address = (TextView)findViewById(R.id.point_address);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView has to receive onCreate before initMapView calls getMap on it.
		mMapView.onCreate(savedInstanceState);
		initMapView();
		getIntentInfo();
	}
	
	private void getIntentInfo(){
		Intent data = getIntent();
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			String name = bundle.getString("getBuildingName");
			String address = bundle.getString("getAddress");
			if(name != null){
				point_name.setText(name);
			}
			// The literal text "null" counts as no address, and the name is shown in both views
			// instead, e.g. name "X" with address "null" shows "X" twice.
			if(address != null && !"null".equals(address)){
				point_address.setText(address);
			}else if(name != null){
				point_address.setText(name);
			}
			
			// Bundle.getDouble returns 0.0 for a missing key, so absent coordinates put the camera
			// and marker at 0,0.
			mLat = bundle.getDouble("getLatitude");
			mLon = bundle.getDouble("getLongitude");
			aMap.animateCamera(CameraUpdateFactory
					.newLatLngZoom(new LatLng(mLat, mLon), mZoom));
			geoMarker.setPosition(new LatLng(mLat, mLon));
		}
	}
	
	private void initMapView() {
		// The null check makes repeated calls do nothing, so only one marker and one set of
		// listeners exist.
		if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnMarkerClickListener(markerClickListener);
            geoMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(240)));
            setUpMap();
        }
	}
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setScaleControlsEnabled(false);// 设置地图默认的比例尺是否显示
		aMap.getUiSettings().setLogoPosition(2);
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置地图默认的缩放按钮是否显示
		aMap.getUiSettings().setZoomInByScreenCenter(true);// 设置缩放按钮在屏幕中心进行缩放
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.moveCamera(CameraUpdateFactory.zoomTo(mZoom));
	}

	
	// 定位监听
	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// The first activation is skipped, which leaves the camera on the intent's point; each
		// later one starts a fix unless one is already pending.
		if (isFirstLocation) {
			isFirstLocation = false;
		}else if (!isLock) {
			isLock =true;
			DoLocation();
		}
	}
	
	private void DoLocation() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取当前位置...");
		dialog.setCancelable(false);
		dialog.show();
		LocationReader lr = new LocationReader();
		lr.getLocation(this, new LocationReader.OnLocationListenerVerCity() {
			@Override
			public void onComplete(double lon, double lat,String city, int errorCode) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (errorCode==0) {
					mLon = lon;
					mLat = lat;
					aMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(mLat, mLon), mZoom));
					geoMarker.setPosition(new LatLng(mLat, mLon));
				}else {
					DialogUtils.showToast(GaoDeMap.this, "定位失败", 0, 0);
				}
				// Cleared on success and failure alike, so the next activation can request again.
				isLock = false;
			}
		});

	}
	
	/**
	 * Point currently shown: it comes from the intent at start and from the latest successful fix
	 * after that.
	 */
	double mLat,mLon;
	@Override
	public void deactivate() {
		
	}
	
	@Override
    protected void onDestroy() {
        // Each lifecycle call is forwarded to the MapView, as the AMap SDK needs for managing its
        // rendering and resources.
        mMapView.onDestroy();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
	}
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
	}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
    
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false leaves the map's default marker-click handling in place.
			return false;
		}
	};
    
}
