/*
 * Shows the user's score summary in a list header: avatar, number, name, overall and this-semester
 * GPA, and the size of the division list. The division courses appear as rows below it. onCreate
 * reads a cached ScoreOverviewParser keyed by the user's PID. onActivityCreated then either starts
 * an OverviewLoader when nothing was cached or fills the UI from the cache. The loader requests
 * the overview for the year and semester from SCNUCalendar. On success it replaces parser, caches
 * it, swaps courseTypes and calls updateUI. Pulling down reruns the loader, and tapping a row
 * opens ScoreDetailActivity with the rows and the index.
 */
package com.bravinix.app.activity.campus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravinix.app.activity.R;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.ScoreOverviewParser;
import com.bravinix.app.types.CourseType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ImageUtil;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.SCNUCalendar;

import java.util.ArrayList;

public class ScoreOverviewFragment extends ScoreQueryFragment {

	private PullToRefreshListView pTRLViewOverview;
	private View headView;
	private ImageView iViewAvatar;
	private TextView tViewGpaAll, tViewGpaThisSemester, tViewNoPassCount,
			tViewSchoolNumber, tViewName;
	private PreferencesHelper cacheHelper;
	/**
	 * One entry per user, in the same "score_app" preferences file that ScoreListFragment writes
	 * to, but under a different key.
	 */
	private String cacheName;
	/**
	 * Last overview, from the cache or a successful load. Null means nothing is loaded yet, which
	 * makes onActivityCreated start a load.
	 */
	private ScoreOverviewParser parser;
	/**
	 * Holds parser.division when present; otherwise it keeps its previous value.
	 */
	private ArrayList<CourseType> courseTypes = new ArrayList<CourseType>();
	private OverviewBaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheName = Service.getInstance().currentUserPID + "scoreOverview";
		cacheHelper = new PreferencesHelper(getActivity(),
				"score_app");
		// Only sets fields; the views do not exist yet, so updateUI waits for onActivityCreated.
		initFromCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewRoot = null;
		if (container != null) {
			viewRoot = View.inflate(getActivity(),
					R.layout.fragment_score_ovreview, null);
			initListView(viewRoot);
		}
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached data is shown without a network request; after that, only pull-to-refresh updates
		// it.
		if (parser == null) {
			new OverviewLoader().execute();
		} else {
			updateUI();
		}
	}

	private void initListView(View root) {
		pTRLViewOverview = (PullToRefreshListView) root
				.findViewById(R.id.pTRLView_overview);
		pTRLViewOverview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pTRLViewOverview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						new OverviewLoader().execute();
					}
				});
		// The summary header is added before setAdapter, which older ListView versions require.
		headView = View.inflate(getActivity(), R.layout.adatper_head_view, null);
		headView.setClickable(true);
		iViewAvatar = (ImageView) headView.findViewById(R.id.iView_avatar);
		tViewGpaAll = (TextView) headView.findViewById(R.id.tView_gpa_all);
		tViewGpaThisSemester = (TextView) headView
				.findViewById(R.id.tView_gpa_this_semester);
		tViewNoPassCount = (TextView) headView
				.findViewById(R.id.tView_no_pass_count);
		tViewSchoolNumber = (TextView) headView
				.findViewById(R.id.tView_school_number);
		tViewName = (TextView) headView.findViewById(R.id.tView_name);
		pTRLViewOverview.getRefreshableView().addHeaderView(headView);
		pTRLViewOverview.getRefreshableView().setHeaderDividersEnabled(false);
		adapter = new OverviewBaseAdapter();
		pTRLViewOverview.setAdapter(adapter);
		pTRLViewOverview.getRefreshableView().setDivider(null);
		pTRLViewOverview.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));
		pTRLViewOverview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts every header, including the summary view; if that is the only header,
				// the first course arrives as position 1 and becomes index 0.
				position = position
						- ((ListView) pTRLViewOverview.getRefreshableView())
								.getHeaderViewsCount();
				selectItem(position);
			}
		});
	}

	private void selectItem(int position) {
		Intent intent = new Intent(getActivity(), ScoreDetailActivity.class);
		// courseTypes is the list the adapter shows, so the index matches the rows shown.
		intent.putParcelableArrayListExtra("courseTypes", courseTypes);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	private void cacheData() {
		// Serializes the whole parser, summary and division together, so initFromCache can restore
		// both.
		cacheHelper.setString(cacheName, ImuJson.toJson(parser));
	}

	private void initFromCache() {
		String jsonStr = cacheHelper.getString(cacheName, null);
		if (jsonStr != null) {
			parser = (ScoreOverviewParser) ImuJson.fromJson(
					cacheHelper.getString(cacheName, null),
					ScoreOverviewParser.class);
			// Replaces the rows only when the cached overview carries a division list.
			if (parser.division != null) {
				courseTypes = parser.division;
			}
		}
	}

	private void updateUI() {
		ImageLoader.getInstance().displayImage(parser.avatar, iViewAvatar,
				ImageUtil.optionCommonLoadHeadImage);
		tViewSchoolNumber.setText(parser.number);
		tViewName.setText(parser.name);
		// Concatenating with "" passes text to setText; an int passed alone would be read as a
		// resource id.
		tViewGpaAll.setText("" + parser.getShortAllGPA());
		tViewGpaThisSemester.setText("" + parser.getShortThisGPA());
		// A missing division list shows "0" instead of failing on size().
		tViewNoPassCount.setText(parser.division == null ? "0"
				: "" + parser.division.size());
		adapter.notifyDataSetChanged();
	}

	class OverviewBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courseTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.adapter_score_item2, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CourseType cType = courseTypes.get(position);
			holder.tViewGradle.setText(cType.getGradeDescribe());
			holder.tViewGradle.setBackgroundColor(getResources().getColor(
					cType.getItemColorId()));
			holder.tViewCourseName.setText(cType.course_name);
			holder.tViewTeacherName.setText(cType.teacher_name);
			return convertView;
		}

		class ViewHolder {
			public TextView tViewGradle, tViewCourseName, tViewTeacherName;

			public ViewHolder(View parent) {
				tViewGradle = (TextView) parent.findViewById(R.id.tView_gradle);
				tViewCourseName = (TextView) parent
						.findViewById(R.id.tView_course_name);
				tViewTeacherName = (TextView) parent
						.findViewById(R.id.tView_teacher_name);
			}
		}

	}

	class OverviewLoader extends AsyncTask<Integer, Integer, Integer> {
		private ScoreOverviewParser loaded;

		@Override
		protected Integer doInBackground(Integer... params) {
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("campus-api.example"));
			// Supplies the school year and semester sent with the request.
			final SCNUCalendar sc = new SCNUCalendar();
			System.out.println(sc.getSchoolYear() + "--------" + sc.getSemester());
			String result = iEasy.userScoreOverview(Service.getInstance()
					.currentUserPID, sc.getSchoolYear(), sc.getSemester());
			System.out.println(result);
			loaded = (ScoreOverviewParser) ImuJson.fromJson(result, ScoreOverviewParser.class);
			// A response that cannot be parsed counts as a failure.
			if (loaded == null) {
				return -1;
			}
			// Sets code to 1 before isSucceed() is checked, so that check sees code 1 for every
			// response carrying a division list.
			if (loaded.division != null) {
				loaded.code = 1;
			}

			return loaded.isSucceed() ? 1
					: -1;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			switch (integer) {
			case -1:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.refresh_fail,
							Toast.LENGTH_LONG).show();
				}
				break;

			case 1:
				// The loaded result is adopted only on success, so a failed refresh keeps the
				// earlier summary and rows.
				parser = loaded;
				cacheData();
				// When division is null, the old rows stay while the header count shows "0".
				if (parser.division != null) {
					courseTypes = parser.division;
				}
				updateUI();
				break;
			}
			super.onPostExecute(integer);
			// Runs for both outcomes, so the pull-to-refresh indicator always stops.
			pTRLViewOverview.onRefreshComplete();
		}
	}
}
