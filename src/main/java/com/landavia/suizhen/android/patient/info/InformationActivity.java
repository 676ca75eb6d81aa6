/*
 * Runs the main screen's five-tab bar. A click on a tab layout becomes an index from 0 to 4 and
 * goes to setTabSelection, which grays every tab and hides each fragment already created, then
 * highlights the chosen tab. It then shows that tab's cached fragment, or creates one and adds it
 * under a tag equal to the index. The mFragmentList slots link each tab index to its fragment and
 * are seeded from fragments the system restored by those tags. onCreate must run initViewComponent
 * before the first setTabSelection, since that method reads both the views and the list.
 */
package com.landavia.suizhen.android.patient.info;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.course.CourseFragment;
import com.landavia.suizhen.android.patient.flup.FlupFragment;
import com.landavia.suizhen.android.patient.me.MeFragment;
import com.landavia.suizhen.android.patient.upload.UploadFragment;

import java.util.ArrayList;

public class InformationActivity extends BaseMenuActivity implements OnClickListener{
	/**
	 * Clickable container of each tab, all routed to onClick.
	 */
	private View courseLayout;
	private View flupLayout;
	private View uploadLayout;
	private View infoLayout;
	private View myselfLayout;
	
	/**
	 * Tab icons: clearSelection sets the inactive drawable on all of them, and setTabSelection
	 * sets the active one on the chosen tab.
	 */
	private ImageView imgPatient;
	private ImageView imgFlup;
	private ImageView imgUpload;
	private ImageView imgInfo;
	private ImageView imgMyself;
	
	/**
	 * Tab labels, gray when inactive and blue for the selected tab.
	 */
	private TextView txtPatient;
	private TextView txtFlup;
	private TextView txtUpload;
	private TextView txtInfo;
	private TextView txtMyself;
	
	
	private FragmentManager fragmentManager;
	/**
	 * Slot i holds the fragment for tab i, or null until that tab is first opened.
	 */
	private ArrayList<android.app.Fragment> mFragmentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView installs the content, so this
		// call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		fragmentManager = getFragmentManager();
		
		initViewComponent();
		
		// Opens the course tab on every creation; a restored course fragment is shown rather than
		// added a second time.
		setTabSelection(0);
	}
	
	private void initViewComponent() {
		// Five slots are needed so set(index, ...) in setTabSelection has a slot to write into. The
		// list size must equal the number of tabs. A slot holds the fragment that the system restored
		// under the tab's index when the activity is recreated, else null.
		mFragmentList = new ArrayList<android.app.Fragment>();
		mFragmentList.add(fragmentManager.findFragmentByTag("0"));
		mFragmentList.add(fragmentManager.findFragmentByTag("1"));
		mFragmentList.add(fragmentManager.findFragmentByTag("2"));
		mFragmentList.add(fragmentManager.findFragmentByTag("3"));
		mFragmentList.add(fragmentManager.findFragmentByTag("4"));
		
		courseLayout = findViewById(R.id.course_layout);
		flupLayout = findViewById(R.id.flup_layout);
		uploadLayout = findViewById(R.id.upload_layout);
		infoLayout = findViewById(R.id.info_layout);
		myselfLayout = findViewById(R.id.myself_layout);
		
		imgPatient = (ImageView) findViewById(R.id.imgPatient);
		imgFlup = (ImageView) findViewById(R.id.imgFlup);
		imgUpload = (ImageView) findViewById(R.id.imgUpload);
		imgInfo = (ImageView) findViewById(R.id.imgInfo);
		imgMyself = (ImageView) findViewById(R.id.imgMyself);
		
		txtPatient = (TextView) findViewById(R.id.txtPatient);
		txtFlup = (TextView) findViewById(R.id.txtFlup);
		txtUpload = (TextView) findViewById(R.id.txtUpload);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtMyself = (TextView) findViewById(R.id.txtMyself);
		
		
		courseLayout.setOnClickListener(this);
		flupLayout.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		myselfLayout.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal;
		
		// Only the first down event counts, so holding Back does not raise the alert again on each
		// repeat; returning true consumes the key so the default handling does not close the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			showExitAlert(this);
			
			returnVal = true;
		}
		else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		
		return returnVal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_layout:
			setTabSelection(0);
			break;
		case R.id.flup_layout:
			setTabSelection(1);
			break;
		case R.id.upload_layout:
			setTabSelection(2);
			break;
		case R.id.info_layout:
			setTabSelection(3);
			break;
		case R.id.myself_layout:
			setTabSelection(4);
			break;
		default:
			break;
		}
	}
		

	private void setTabSelection(int index) {
		// All icons and labels go back to inactive first, so only the case below leaves one tab
		// highlighted.
		clearSelection();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		// Hiding runs before the switch, while the list still holds only earlier fragments, so a
		// fragment the switch adds is not hidden in this same transaction.
		hideFragments(trans);
		switch (index) {
		// Index 0 and any value outside 1 to 4 land here and open the course tab; the slot is
		// fixed at 0, so an index of 7 still writes slot 0 instead of calling set(7) on a
		// five-element list.
		default:
			imgPatient.setImageResource(R.drawable.patient1);
			txtPatient.setTextColor(getResources().getColor(R.color.sysblue));	
			
			// A null slot fails instanceof, so a tab's first visit creates its fragment; a slot
			// already holding the right type is only shown.
			if (!(mFragmentList.get(0) instanceof CourseFragment)) {
				mFragmentList.set(0, new CourseFragment());
				trans.add(R.id.content, mFragmentList.get(0), "0");
			} else {
				trans.show(mFragmentList.get(0));
			}
				
			break;
		case 1:
			imgFlup.setImageResource(R.drawable.flup1);
			txtFlup.setTextColor(getResources().getColor(R.color.sysblue));
			
			if (!(mFragmentList.get(index) instanceof FlupFragment)) {
				mFragmentList.set(index, new FlupFragment());
				// The tag equals the index so that findFragmentByTag in initViewComponent can put
				// this fragment back in its slot after the activity is recreated.
				trans.add(R.id.content, mFragmentList.get(index), String.valueOf(index));
			} else {
				trans.show(mFragmentList.get(index));
			}
			
			break;
		case 2:
			imgUpload.setImageResource(R.drawable.upload1);
			txtUpload.setTextColor(getResources().getColor(R.color.sysblue));
			
			if (!(mFragmentList.get(index) instanceof UploadFragment)) {
				mFragmentList.set(index, new UploadFragment());
				trans.add(R.id.content, mFragmentList.get(index), String.valueOf(index));
			} else {
				trans.show(mFragmentList.get(index));
			}
			
			break;
		case 3:
			imgInfo.setImageResource(R.drawable.news1);
			txtInfo.setTextColor(getResources().getColor(R.color.sysblue));
			
			if (!(mFragmentList.get(index) instanceof InformationFragment)) {
				mFragmentList.set(index, new InformationFragment());
				trans.add(R.id.content, mFragmentList.get(index), String.valueOf(index));
			} else {
				trans.show(mFragmentList.get(index));
			}
			
			break;
		case 4:
			imgMyself.setImageResource(R.drawable.me1);
			txtMyself.setTextColor(getResources().getColor(R.color.sysblue));
			
			if (!(mFragmentList.get(index) instanceof MeFragment)) {
				mFragmentList.set(index, new MeFragment());
				trans.add(R.id.content, mFragmentList.get(index), String.valueOf(index));
			} else {
				trans.show(mFragmentList.get(index));
			}
			
			break;
		}
		
		// The hides, shows and adds queued above take effect together only once the transaction is
		// committed.
		trans.commit();
	}
	
	/**
	 * Resets all five tabs to their inactive drawables and gray text.
	 */
	private void clearSelection() {
		imgPatient.setImageResource(R.drawable.patient0);
		txtPatient.setTextColor(getResources().getColor(R.color.sysgray));	
		
		imgFlup.setImageResource(R.drawable.flup0);
		txtFlup.setTextColor(getResources().getColor(R.color.sysgray));
		
		imgUpload.setImageResource(R.drawable.upload0);
		txtUpload.setTextColor(getResources().getColor(R.color.sysgray));
		
		imgInfo.setImageResource(R.drawable.news0);
		txtInfo.setTextColor(getResources().getColor(R.color.sysgray));
		
		imgMyself.setImageResource(R.drawable.me0);
		txtMyself.setTextColor(getResources().getColor(R.color.sysgray));
	}
	
	/**
	 * Queues a hide for every fragment created so far; null slots are tabs never opened and are
	 * skipped.
	 */
	public void hideFragments(FragmentTransaction transaction) {
		for (android.app.Fragment fragment : mFragmentList) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
	}
}
