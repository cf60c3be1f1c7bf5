/*
 * Creates a circle through its two creation pages, running as the accounts that Circles manages. A
 * name held by another user is made first, so the name field must show the server's refusal before
 * a free name is accepted. The icon upload is called directly, the next step picks a tag, and
 * finishing must open the new circle showing its name. Circles.await polls each value until it is
 * non-null and returns it, which fetches the page and waits at once.
 */
package com.velrivex.common.circle;

import android.widget.EditText;

import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 创建圈子：名字（重名被服务器拒绝）、头像、简介，下一步选分类，完成后进入新圈子 */
@RunWith(RobolectricTestRunner.class)
public class CircleCreateTest {

	@Test
	public void takenNameIsRefusedAndAFreeOneMakesTheCircle() throws Exception {
		XAlien app = Circles.start("圈主");
		String[] me = Circles.me();
		// The name is registered below by another account, so typing it later should be refused.
		final String taken = Circles.name("旅行");
		Circles.user("别人");
		Circles.circle(taken, false);
		// Switches back to the first account, which creates the circle through the UI.
		Circles.use(me);

		app.openCirclePage();
		final CirclePageV120 home = Circles.await(() -> Pages.page(app, CirclePageV120.class));
		// Creation is only offered once the home page has loaded canCreate as 1.
		Circles.await(() -> (Integer) Pages.field(home, "canCreate") == 1);
		Pages.text(home, "创建").performClick();
		final CircleEstablishV120 create = Circles.await(() -> Pages.page(app, CircleEstablishV120.class));

		EditText name = Pages.field(create, "mCircleName");
		name.setText(taken);
		Circles.await(() -> Pages.text(create, "圈子名字已存在，请换一个试试"));
		final String free = Circles.name("旅行");
		name.setText(free);
		// Once a free name is typed, the hint about the creation limit replaces the refusal.
		Circles.await(() -> Pages.text(create, "目前您只能创建1个圈子，请好好珍惜哟"));

		// 选好、裁好的头像交给页面上传（选图和裁剪页之后的那一步）
		Method upload = CircleEstablishV120.class.getDeclaredMethod("upLoadCircleIcon", String.class, int.class);
		upload.setAccessible(true);
		upload.invoke(create, Circles.picture(), 1);
		Circles.await(() -> Pages.field(create, "mCircleIconUrl"));

		Circles.click(Pages.field(create, "mBtnNext"));
		final CircleEstablishChooseTagPage tags = Circles.await(() -> Pages.page(app, CircleEstablishChooseTagPage.class));
		Circles.click(Circles.await(() -> Pages.text(tags, "兴趣")));
		Pages.text(tags, "完成").performClick();

		final CircleInfoAndThreadListV140 circle = Circles.await(() -> Pages.page(app, CircleInfoAndThreadListV140.class));
		// The new circle's page shows the free name, confirming the created circle was opened.
		Circles.await(() -> Pages.text(circle, free));
	}
}
