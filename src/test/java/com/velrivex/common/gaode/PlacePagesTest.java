package com.velrivex.common.gaode;

import static com.velrivex.common.friendbytag.People.*;
import static com.velrivex.common.login.Pages.field;
import static com.velrivex.common.login.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.FriendOpusListPage;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.IPage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Places near me (1280010001) and the keyword search it opens (1280010002), as the show publisher picks a place; a show's place on the map (GaoDeMap). */
@RunWith(RobolectricTestRunner.class)
public class PlacePagesTest {
	XAlien app;
	final String[] picked = new String[1];

	@Before
	public void up() throws Exception {
		app = Pages.start();
		user("阿杰");
		gps(31.2324, 121.4716);
	}

	IPage nearPage() {
		IPage near = open(app, 1280010001);
		near.callMethod("setCallBackListener", new GetAddressInfoListener() {
			@Override
			public void OnComplete(double lat, double lon, String name, String address, int errorCode) {
				picked[0] = name + "|" + address;
			}
		});
		return near;
	}

	/** The places around the device's fix, nearest first after the current-city row; a tap hands the place back. */
	@Test
	public void nearbyPlacesAreListedAndPicked() throws Exception {
		IPage near = nearPage();
		until(() -> ((List<?>) field(near, "mLists")).size() > 2);
		List<PoiItem> places = field(near, "mLists");
		assertEquals("人民广场", places.get(1).getTitle());
		ListView list = field(near, "listView");
		list.performItemClick(null, 1, 1);
		assertEquals("人民广场|上海市黄浦区人民大道", picked[0]);
		until(() -> page(app, SearchNearPage.class) == null);
	}

	/** The keyword page finds places by name; its pick goes to the publisher and both pages close. */
	@Test
	public void keywordSearchFindsAndPicksAPlace() throws Exception {
		IPage near = nearPage();
		until(() -> ((List<?>) field(near, "mLists")).size() > 2);
		((SearchNearPage) near).findViewById(R.id.search_topbtn).performClick();
		SearchKeyWordPage words = shown(app, SearchKeyWordPage.class);
		((EditText) words.findViewById(R.id.search_keyword_edit)).setText("咖啡");
		until(() -> ((List<?>) field(words, "mLists")).size() == 1);
		ListView list = words.findViewById(R.id.search_keyword_list);
		list.performItemClick(null, 0, 0);
		assertEquals("广场咖啡馆|上海市黄浦区西藏中路268号", picked[0]);
		until(() -> page(app, SearchKeyWordPage.class) == null && page(app, SearchNearPage.class) == null);
	}

	/** A show's place (its comment page's location) opens on the map, with its name, address and marker. */
	@Test
	public void showsPlaceOpensOnTheMap() throws Exception {
		String[] author = user("阿美");
		ReqData.subNewOpus(null, "喝咖啡", Backend.url("/show/img/cover.png"), 16, 16, 0, "31.2318", "121.4735", "广场咖啡馆", "西藏中路268号");
		ReqData.reqAddFollow(user("阿明")[0], author[0]);
		Configure.setKOL("0");	// as the login page keeps it
		app.openFriendPage();
		Pages.idle();
		FriendOpusListPage feed = Pages.find(page(app, FriendPage1.class), FriendOpusListPage.class);
		until(() -> ((List<?>) field(feed, "datas")).size() == 1);
		((View) field(((LoadMoreRecyclerView) field(feed, "mRecyclerView")).getChildAt(1), "llayout1")).performClick();
		CommentPage show = shown(app, CommentPage.class);
		until(() -> field(show, "mCurOpusInfo") != null);
		((View) field(field(show, "mCmtHead"), "mLocationFloatView")).findViewById(R.id.location_float_text_layout).performClick();
		GaoDeMap map = Robolectric.buildActivity(GaoDeMap.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("广场咖啡馆", ((TextView) map.findViewById(R.id.point_name)).getText().toString());
		assertEquals("西藏中路268号", ((TextView) map.findViewById(R.id.point_address)).getText().toString());
		assertEquals(31.2318, ((Marker) field(map, "geoMarker")).getPosition().latitude, 1e-6);

		// the location button with the device's location off: the lookup fails and its wait dialog goes
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		map.activate(null);
		ProgressDialog wait = field(map, "dialog");
		Pages.until(() -> !wait.isShowing());
	}
}
