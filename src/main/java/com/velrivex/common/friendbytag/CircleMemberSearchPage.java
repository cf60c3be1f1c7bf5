/*
 * Search overlay that filters a circle's member list by name. The caller passes the full list in
 * through setAllMemberList. On each edit the watcher empties temCircleMemberContainer.infos and
 * refills it with the matching members, and the adapter is bound to that same container, so
 * notifyDataSetChanged redraws the results. The constructor only inflates the layout and slides
 * the search bar in; init, which creates the adapter and attaches the watcher and list, runs when
 * that animation ends. Cancel and back both run downanimation, which slides the bar out and closes
 * the page when the animation ends.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.circle.CircleInfo.CircleMemberContainer;
import com.velrivex.common.circle.CircleInfo.CircleMemberInfo;
import com.velrivex.common.circle.CircleMemberListV151Adapter;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberSearchPage extends BasePage {
	private LayoutInflater inflater;
	private LinearLayout layout;
	/**
	 * Lets onBack start the closing animation only once; later back presses are still consumed but
	 * do nothing.
	 */
	boolean isfinsh = true; 
    private Context mContext;
    private EditText searchText;
    private TextView cancelBtn;
    private ListView listView;
    /**
     * Read by init when it creates the adapter, so setAllMemberList has to be called before the
     * slide-in animation ends for the id to reach the adapter.
     */
    private String Qid;
    private String defaultText = "搜索圈子成员";
    private SearchData searchDatas;
    private CircleMemberListV151Adapter adapter;
    private List<CircleMemberInfo> infos;
    private LinearLayout listlayout;
    private Mylistener mylistener;
    private LinearLayout searchbar;
    private ImageView clearText;
    private OnClickCancelListener onClickCancelListener;
    private OnClickManagerListener onClickManagerListener;
    
  //普通圈子所有成员， 共CircleMemberContainer -> List<CircleMemberInfo>
  	private CircleMemberContainer circleMemberContainer;
  	//搜索到的符合条件的圈子成员
  	private CircleMemberContainer temCircleMemberContainer;
  	
  	private List<CircleMemberInfo> searchMemberList;
    
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Results are rebuilt from scratch on every change: the temporary list is emptied in
			// place, keeping the same list object the adapter holds.
			if(temCircleMemberContainer.infos != null){
				temCircleMemberContainer.infos.removeAll(temCircleMemberContainer.infos);
				adapter.notifyDataSetChanged();
			}
				// Matching is a case-sensitive substring test on the trimmed query. For example,
				// with members "Anna", "Ann" and "Bob", the query " Ann " lists Anna and Ann. A
				// query of only spaces trims to "", which matches every member, while empty text
				// leaves the results empty.
				if (s.length() > 0 ) {
					String text = s.toString().trim();
 					for(int i = 0; i < circleMemberContainer.infos.size(); i++){
 						if(circleMemberContainer.infos.get(i).name.contains(text)){
 							CircleMemberInfo tem = circleMemberContainer.infos.get(i);
							temCircleMemberContainer.infos.add(tem);
 						}
 					}
 				adapter.notifyDataSetChanged();
				} 
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	// 按下时半透明，抬起或取消时恢复
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				v.setAlpha(1.0f);
				break;
			}
			return false;
		}
	};

	/**
	 * 
	 * @param context
	 *            主上下文 无默认值
	 */
	public CircleMemberSearchPage(Context context) {
		// Only the layout and the slide-in animation are set up here. listView and adapter stay
		// null until the animation ends and init runs.
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(context);
		layout = (LinearLayout) inflater.inflate(R.layout.search_all, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams);
 			searchMemberList = new ArrayList<CircleMemberInfo>();
		// Both containers start with empty lists, so the watcher and the adapter never see null
		// infos before setAllMemberList supplies the real list.
		circleMemberContainer = new CircleMemberContainer();
		circleMemberContainer.infos = new ArrayList<CircleInfo.CircleMemberInfo>(); 
		temCircleMemberContainer = new CircleMemberContainer();
		temCircleMemberContainer.infos = new ArrayList<CircleInfo.CircleMemberInfo>();
		mylistener = new Mylistener();

		searchbar = (LinearLayout) layout.findViewById(R.id.searchbar);

		searchText = (EditText) layout.findViewById(R.id.searchText);
		clearText = (ImageView) layout.findViewById(R.id.clearText); 
		clearText.setOnClickListener(mylistener);
		// Slides the search bar down from 150 scaled pixels above its place over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
				-Utils.getRealPixel2(150), 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(false);
		searchbar.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				init();

			}
		});

	}
	
	void init() {
 		// The adapter reads the temporary container, so any change to the search results shows
 		// after notifyDataSetChanged.
 		adapter = new CircleMemberListV151Adapter(mContext, temCircleMemberContainer, Qid);
  		searchDatas = new SearchData();
		searchText.addTextChangedListener(watcher);  
 		listView = (ListView) layout.findViewById(R.id.search_list);
		cancelBtn = (TextView)layout.findViewById(R.id.cancelBtn);
 		Utils.showInput(searchText);
		listView.setAdapter(adapter);
 		cancelBtn.setOnClickListener(mylistener);
		listlayout =(LinearLayout) inflater.inflate(R.layout.search_list_top, null);
		// Manager actions are forwarded to the outside listener with the member at that position
		// before any local change is made.
		adapter.setOnClickManagerListener(new CircleMemberListV151Adapter.OnClickManagerListener() {
			
			@Override
			public void onClick(int pos, int operator, int type) {
				
				if (onClickManagerListener != null) {
					onClickManagerListener.onClick(temCircleMemberContainer.infos.get(pos), operator, type);
				}
				
				// Operator 2 removes the member from both lists. The full list is updated first,
				// by object, because the same instance sits in the temporary list; it is looked up
				// there by index before that index is removed.
				if (operator == 2) {
					circleMemberContainer.infos.remove(temCircleMemberContainer.infos.get(pos));
					temCircleMemberContainer.infos.remove(pos);
					adapter.notifyDataSetChanged();
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the keyboard.
				Utils.hideInput(AppContext.activity());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		}
	
		/**
		 * Sets the hint and swaps in the caller's full member list; the next edit filters against
		 * this new list.
		 */
		public void setAllMemberList(
				CircleMemberContainer circleMemberContainer,String QuanId) {
			this.searchText.setHint(""+defaultText);
			this.circleMemberContainer = circleMemberContainer;
			this.Qid = QuanId;
		}
	

	/**
	 * Click handler shared by the clear icon and the cancel button.
	 */
	class Mylistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
  			case R.id.clearText:
				// Clearing the text fires the watcher, which empties the results.
				searchText.setText("");
				break;
 			// Notifies the caller, hides the keyboard and the list, and then starts the slide-out
 			// animation that closes the page.
 			case R.id.cancelBtn:
 				if (onClickCancelListener != null) {
					onClickCancelListener.onClick();
				}
 				Utils.hideInput(AppContext.activity());
				listView.setVisibility(View.INVISIBLE);
				downanimation();
				break;
			}

		}

	}
	@Override
	public void onClose() {

		super.onClose();
	}
	/**
	 * Slides the search bar up by 150 scaled pixels over 300 ms and closes the page when the
	 * animation ends.
	 */
	void downanimation() {

		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
				0.0f, -Utils.getRealPixel2(150));
		animation.setDuration(300);
		animation.setFillAfter(false);
		searchbar.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AppContext.close(CircleMemberSearchPage.this);
			}
		});
	}
    @Override
    public boolean onBack() {
    	// listView is null if back is pressed before the slide-in animation has finished.
    	if(listView!=null){
			listView.setVisibility(View.INVISIBLE);
		} 
        if(isfinsh){
                downanimation();
                isfinsh=false;
       
        }


        return true;
    }
    
    public void setOnClickManagerListener(OnClickManagerListener l) {
    	onClickManagerListener = l;
    }

    public void setOnClickCancelListener(OnClickCancelListener l) {
    	onClickCancelListener = l;
    }
    
	public interface OnClickManagerListener{
		void onClick(CircleMemberInfo memberInfo, int operator, int type);
	}
	
	public interface OnClickCancelListener{
		void onClick();
	}
	
}
