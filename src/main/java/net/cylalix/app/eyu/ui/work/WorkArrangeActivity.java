/*
 * Shows a menu of homework arrangement options and sends each tapped row to its next screen,
 * closing this one as it goes. initView finds the rows in the inflated layout and attaches a
 * listener to each. Three rows open the course chooser, each with a different "type" extra, and
 * one opens the independent creation screen. A touch listener on the content root stores where a
 * gesture starts and where it last moved, and onTouch reads these when the finger lifts.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HeadCode;

public class WorkArrangeActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {
	private RelativeLayout mPreviewLayout;
	private RelativeLayout mAfterLayout;
	private RelativeLayout mTongbuLayout;
	private RelativeLayout mTestLayout;
	private RelativeLayout mAnwserSheet;
	private ImageView mCloseImg;

	private float mPosX;
	private float mPosY;
	private float mCurPosX;
	private float mCurPosY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrange_list_view);
		// initView has to run after setContentView, because every findViewById in it searches the
		// inflated layout.
		initView();
	}

	private void initView() {
		mPreviewLayout = findViewById(R.id.homework_preview_root);
		mAfterLayout = findViewById(R.id.homework_after_root);
		mTongbuLayout = findViewById(R.id.homework_tongbu_root);
		mTestLayout = findViewById(R.id.homework_test_root);
		mAnwserSheet = findViewById(R.id.answer_sheet_root);
		// The answer sheet row is made visible only when this constant equals "chenghua";
		// otherwise it keeps the visibility the layout gives it.
		if ("chenghua".equals(HeadCode.HEADCODE_NINGXIA)) {
			mAnwserSheet.setVisibility(View.VISIBLE);
		}

		mPreviewLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkArrangeActivity.this,
						WorkChooseCourseActivity.class);
				// The course chooser receives 1 here, 2 from the test row and 3 from the answer
				// sheet row, and this number is the only thing that tells it which row was tapped.
				intent.putExtra("type", 1);
				startActivity(intent);
				// Finishing right after the next screen starts removes this menu from the back
				// stack, so pressing back there does not return here.
				finish();
			}
		});

		mAfterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkArrangeActivity.this,
						WorkIndependentCreateWorkActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mTongbuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mTestLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkArrangeActivity.this,
						WorkChooseCourseActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				finish();
			}
		});

		mAnwserSheet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkArrangeActivity.this,
						WorkChooseCourseActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				finish();
			}
		});

		// The listener is on the whole content view, so a swipe anywhere on the screen counts.
		findViewById(android.R.id.content).setOnTouchListener(this);

		mCloseImg = findViewById(R.id.close_icon);

		mCloseImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// A downward swipe of more than 25 pixels closes the screen
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mPosX = event.getX();
			mPosY = event.getY();
		}
			break;
		case MotionEvent.ACTION_UP: {
			// Only move events update mCurPosY. For example, a press at y 100 whose last move
			// reached y 140 gives 40, which passes both tests.
			if (mCurPosY - mPosY > 0 && (Math.abs(mCurPosY - mPosY) > 25)) {
				finish();
			} else if (mCurPosY - mPosY < 0
					&& (Math.abs(mCurPosY - mPosY) > 25)) {

			}

		}
			break;
		case MotionEvent.ACTION_MOVE: {

			mCurPosX = event.getX();
			mCurPosY = event.getY();

		}
			break;
		}
		// Returning true for every action, including the down event, keeps the rest of the gesture
		// coming to this listener.
		return true;
	}

}
