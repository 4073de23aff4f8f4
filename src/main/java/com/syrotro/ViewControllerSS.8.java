package com.syrotro;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrotro.ui.device.TouchFeedback;
import com.report.ReportHelper;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ViewControllerSS extends ViewControllerBase {

	/**
	 * Top-level formula page that lists formula groups and opens the function-name list for the
	 * group the user taps.
	 */
	private class SsFormulaOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
		private OptionGroupRecyclerView detailView;

		SsFormulaOption() {
			super(true);
			detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_formula, null);

			detailView.setCallback(this);
			detailView.setData(R.array.yozo_ui_option_group_ss_formula_group);
		}

		@Override
		void setViewState(Object obj) {
		}

		@Override
		public View getView() {
			return detailView;
		}


		@Override
		public void onGroupCheckedChanged(OptionGroupRecyclerView view, int position, int row) {

		}

		@Override
		public void onItemCheckedChanged(OptionGroupRecyclerView view, int position, boolean isChecked) {

		}

		@Override
		public void onItemClicked(OptionGroupRecyclerView view, int position) {
			ReportHelper.reportSevenNine();
			// The clicked group position is passed on as the state for the name-list page.
			showOption(R.id.yozo_ui_ss_option_id_formula_name_list, position);
		}

		@Override
		public void onQuickOptionClicked(int id) {
			quickClickAction(id);
		}

		@Override
		public int getQuickOptionRes(boolean right) {
			return 0;
		}
	}

	private class SsFormulaNameListOption extends OptionAbstract implements AdapterView.OnItemClickListener {
		public static final String TYPE_RECENT = "最近使用";
		public static final String TYPE_AUTOSUM = "自动求和";
		public static final String TYPE_FINANCE = "财务";
		public static final String TYPE_LOGIC = "逻辑";
		public static final String TYPE_TEXT = "文本";
		public static final String TYPE_TIME = "日期与时间";
		public static final String TYPE_SEARCH = "查找";
		public static final String TYPE_STATISTICS = "统计";
		public static final String TYPE_PROJECT = "工程";
		public static final String TYPE_DATABASE = "数据库";
		public static final String TYPE_INFORMATION = "信息";
		public static final String TYPE_ALL = "所有";
		public static final String TYPE_TRIGONOMETRIC = "数学与三角函数";
		private ListView detailView;

		private GetResource mFunctionResource;


		/**
		 * The text before the last "." of the raw function resource feeds GetResource. If the text
		 * has no ".", substring(0, -1) throws StringIndexOutOfBoundsException.
		 */
		SsFormulaNameListOption() {
			String function = activity.getResources().getText(com.syrotro.upgrade.R.raw.function_ch).toString();
			function = function.substring(0, function.lastIndexOf("."));
			mFunctionResource = new GetResource(function);

			detailView = (ListView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_formula_name_list, null);

			detailView.setOnItemClickListener(this);
		}

		@Override
		void setViewState(Object obj) {

			// A null state leaves the current title and list as they are.
			if (obj == null) {
				return;
			}
			int id = (Integer) obj;

			// An id that matches no branch keeps the previous mFormulaType and sets an empty
			// title.
			String title = "";
			if (id == R.id.yozo_ui_ss_option_id_formula_sum) {
				mFormulaType = TYPE_AUTOSUM;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_sum);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_recent) {
				mFormulaType = TYPE_RECENT;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_recent);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_maths_triangle) {
				mFormulaType = TYPE_TRIGONOMETRIC;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_maths_triangle);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_finance) {
				mFormulaType = TYPE_FINANCE;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_finance);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_logic) {
				mFormulaType = TYPE_LOGIC;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_logic);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_text) {
				mFormulaType = TYPE_TEXT;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_text);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_date_time) {
				mFormulaType = TYPE_TIME;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_date_time);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_lookup_quote) {
				mFormulaType = TYPE_SEARCH;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_lookup_quote);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_statistics) {
				mFormulaType = TYPE_STATISTICS;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_statistics);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_project) {
				mFormulaType = TYPE_PROJECT;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_project);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_database) {
				mFormulaType = TYPE_DATABASE;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_database);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_information) {
				mFormulaType = TYPE_INFORMATION;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_information);
			} else if (id == R.id.yozo_ui_ss_option_id_formula_all) {
				mFormulaType = TYPE_ALL;
				title = detailView.getResources().getString(R.string.yozo_ui_ss_option_text_formula_all);
			}

			setTitle(title);

			if (TYPE_AUTOSUM.equals(mFormulaType)) {
				mFunctionNames = detailView.getResources().getStringArray(R.array.yozo_ui_option_group_ss_formula_auto_sum_text);
			} else if (TYPE_RECENT.equals(mFormulaType)) {
				// If reading the recent list fails, the built-in defaults are shown instead.
				try {
					mFunctionNames = getRencentFunction();
				} catch (IOException e) {
					mFunctionNames = DEFAULT_RECENT;
				}
			} else if (TYPE_ALL.equals(mFormulaType)) {
				mFunctionNames = getAllFunctions();
			} else {
				mFunctionNames = getFunctions(mFormulaType);
			}

			// A new adapter is made on every call, so the list always matches the group chosen
			// last.
			FormulaListAdapter adapter = new FormulaListAdapter(mFormulaType, mFunctionNames);
			detailView.setAdapter(adapter);
		}

		@Override
		public View getView() {
			return detailView;
		}


		private String mFormulaType;
		private String[] mFunctionNames;

		/**
		 * This has 11 entries, so the first selection already trims the saved list down to 10.
		 */
		private final String[] DEFAULT_RECENT = new String[]{"SUM", "COUNT", "IF", "AVERAGE",
				"CHAR", "MAX", "MIN", "DATE", "DB", "TIME", "RANGE"};

		/**
		 * In auto-sum mode a row position indexes this array, not the displayed texts. Its order
		 * must match the auto-sum string array resource.
		 */
		private final String[] AUTO_SUM = {"SUM", "AVERAGE", "COUNT", "MAX", "MIN"};

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String name;
			if (TYPE_AUTOSUM.equals(mFormulaType)) {
				name = AUTO_SUM[position];
			} else {
				name = mFunctionNames[position];
			}
			String[] recentFormula = null;
			try {
				// Reread from the file so that selections made under any group add to the same
				// list.
				recentFormula = getRencentFunction();
			} catch (IOException e) {
				recentFormula = DEFAULT_RECENT;
			}
			// Move the chosen function to the front and keep at most 10 entries
			List<String> a = new ArrayList<>(Arrays.asList(recentFormula));
			int index = a.indexOf(name);
			if (index >= 0) {
				a.remove(index);
			}
			a.add(0, name);

			// For example, the 11 defaults plus one new name give 12 entries, and only the first
			// 10 are kept.
			if (a.size() > 10) {
				a = a.subList(0, 10);
			}

			recentFormula = new String[a.size()];
			a.toArray(recentFormula);

			// A failed write is ignored, and the chosen function is still applied below.
			try {
				setRecentFunction(recentFormula);
			} catch (IOException e) {
			}
			performAction(293, name);
		}

		private class FormulaListAdapter extends BaseAdapter {
			private String[] mTexts;
			private String mFormulaType;

			public FormulaListAdapter(String ftype, String[] texts) {
				mTexts = texts;
				mFormulaType = ftype;
			}

			@Override
			public int getCount() {
				return mTexts != null ? mTexts.length : 0;
			}

			@Override
			public Object getItem(int position) {
				return mTexts[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(parent.getContext(), R.layout.yozo_ui_option_page_layout_ss_formula_name_item, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.yozo_ui_ss_option_id_formula_info);
					holder.text = (TextView) convertView.findViewById(R.id.yozo_ui_ss_option_id_formula_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The click listener is set again on every bind, so a recycled row opens info for
				// its current position.
				holder.text.setText(mTexts[position]);
				// Auto-sum entries have no info page, so their info icon is hidden.
				if (TYPE_AUTOSUM.equals(mFormulaType)) {
					holder.icon.setVisibility(View.GONE);
				} else {
					holder.icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showOption(R.id.yozo_ui_ss_option_id_formula_info, mTexts[position]);
						}
					});
				}
				TouchFeedback.setListBackground(convertView.getContext(), convertView);
				return convertView;
			}

			private class ViewHolder {
				ImageView icon;
				TextView text;
			}
		}

		/**
		 * Collects the functions of every type listed under "FunctionType" and sorts them by
		 * natural String order. Types with no list are skipped. A name that appears in several
		 * types appears more than once.
		 */
		private String[] getAllFunctions() {
			String[] functionTypes = mFunctionResource.getStringOne("FunctionType");
			ArrayList<String> funs = new ArrayList<>();
			for (String ftype : functionTypes) {
				String[] f = getFunctions(ftype);
				if (f != null) {
					funs.addAll(Arrays.asList(f));
				}
			}

			Collections.sort(funs);
			String[] allFunctions = new String[funs.size()];
			funs.toArray(allFunctions);

			return allFunctions;
		}

		/**
		 * The key for a type is the type name followed by "_Type".
		 */
		private String[] getFunctions(String ftype) {
			return mFunctionResource.getStringOne(ftype + "_Type");
		}

		// Recently used function names are kept one per line in the "functions" file
		private String[] getRencentFunction() throws IOException {
			File file = new File(activity.getFilesDir(), "functions");
			if (!file.exists()) {
				setRecentFunction(DEFAULT_RECENT);
			}

			BufferedReader br = null;
			String[] recentFormula;
			try {
				ArrayList<String> all = new ArrayList<>();
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					if (!TextUtils.isEmpty(line)) {
						all.add(line);
					}
				}

				recentFormula = new String[all.size()];
				all.toArray(recentFormula);
			} finally {
				if (br != null) {
					br.close();
				}
			}
			return recentFormula;
		}

		/**
		 * Overwrites the file with one name per line and no trailing newline. An empty array
		 * leaves an empty file, which later reads as an empty list.
		 */
		private void setRecentFunction(String[] recentFormula) throws IOException {
			File file = new File(activity.getFilesDir(), "functions");
			file.getParentFile().mkdirs();
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(file));
				for (int i = 0; i < recentFormula.length; i++) {
					if (i > 0) {
						bw.append('\n');
					}
					bw.write(recentFormula[i]);
				}
			} finally {
				if (bw != null) {
					bw.close();
				}
			}
		}
	}

	/**
	 * Shows the name and description of one function. The name arrives as the state object.
	 */
	private class SsFormulaInfoOption extends OptionAbstract {
		private View detailView;
		private TextView formulaNameView;
		private TextView formulaInfoView;
		private ScrollView scrollView;

		SsFormulaInfoOption() {
			detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_formula_info, null);
			formulaNameView = (TextView) detailView.findViewById(R.id.yozo_ui_ss_option_id_formula_name);
			formulaInfoView = (TextView) detailView.findViewById(R.id.yozo_ui_ss_option_id_formula_info);
			scrollView = (ScrollView) detailView.findViewById(R.id.yozo_ui_ss_option_id_formula_info_scroll);
		}

		@Override
		void setViewState(Object obj) {
			if (obj == null) {
				return;
			}
			String name = (String) obj;

			setTitle(name);
			formulaNameView.setText(name);
			// For "ZH", the description is a string resource named after the function and rendered
			// as HTML. If no such resource exists (id 0), the previous description stays on
			// screen.
			if (activity.getResources().getString(com.syrotro.upgrade.R.string.a0000_version).equals("ZH")) {
				int nameId = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
				if (0 < nameId) {
					String data = activity.getResources().getString(nameId);
					formulaInfoView.setText(Html.fromHtml(data));
				}
			} else {
				int resId;
				// "JA" and "TCH" have their own raw function resource. Every other value falls
				// back to English.
				if (activity.getResources().getString(com.syrotro.upgrade.R.string.a0000_version).equals("JA")) {
					resId = com.syrotro.upgrade.R.raw.function_ja;
				} else if (activity.getResources().getString(com.syrotro.upgrade.R.string.a0000_version).equals("TCH")) {
					resId = com.syrotro.upgrade.R.raw.function_tch;
				} else {
					resId = com.syrotro.upgrade.R.raw.function_en;
				}
				String function = activity.getResources().getText(resId).toString();
				function = function.substring(0, function.lastIndexOf("."));
				GetResource mFunctionResource = new GetResource(function);

				// Comment paragraphs are stored under the function name plus "_Comment" and joined
				// with a blank line between them.
				String[] infos = mFunctionResource.getStringOne(name + "_Comment");
				StringBuilder info = new StringBuilder();
				for (int i = 0; i < infos.length; i++) {
					info.append(infos[i]);
					if (i < infos.length - 1) {
						info.append("\n\n");
					}
				}
				formulaInfoView.setText(info);
			}
			// Reset the scroll so a new description starts at the top.
			scrollView.scrollTo(0, 0);
		}

		@Override
		public View getView() {
			return detailView;
		}
	}
	/**
	 * Freeze panes page with three options, of which at most one is checked.
	 */
	private class SsViewSplitOption extends OptionAbstract implements View.OnClickListener {

		private View detailView;
		private ImageView freezeCurrentCheck;
		private ImageView freezeRowCheck;
		private ImageView freezeColumnCheck;

		SsViewSplitOption() {

			detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_view_freeze, null);
			detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_current).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_row).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_column).setOnClickListener(this);
			freezeCurrentCheck = (ImageView) detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_current_check);
			freezeRowCheck = (ImageView) detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_row_check);
			freezeColumnCheck = (ImageView) detailView.findViewById(R.id.yozo_ui_ss_option_id_freeze_column_check);
			CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
		}

		@Override
		public View getView() {
			return detailView;
		}

		@Override
		void setViewState(Object obj) {
			String title = activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze);
			setTitle(title);
			// All checks are cleared each time the page is shown, whatever freeze state the sheet
			// has.
			freezeCurrentCheck.setSelected(false);
			freezeRowCheck.setSelected(false);
			freezeColumnCheck.setSelected(false);
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.yozo_ui_ss_option_id_freeze_current) {
				// The action gets the new state, computed before the check is flipped. Checking
				// one option clears the other two.
				performAction(363, !freezeCurrentCheck.isSelected());
				freezeCurrentCheck.setSelected(!freezeCurrentCheck.isSelected());
				freezeRowCheck.setSelected(false);
				freezeColumnCheck.setSelected(false);
			} else if (id == R.id.yozo_ui_ss_option_id_freeze_row) {
				performAction(364, !freezeRowCheck.isSelected());
				freezeCurrentCheck.setSelected(false);
				freezeRowCheck.setSelected(!freezeRowCheck.isSelected());
				freezeColumnCheck.setSelected(false);
			} else if (id == R.id.yozo_ui_ss_option_id_freeze_column) {
				performAction(365, !freezeColumnCheck.isSelected());
				freezeCurrentCheck.setSelected(false);
				freezeRowCheck.setSelected(false);
				freezeColumnCheck.setSelected(!freezeColumnCheck.isSelected());
			} else {
				// Clicks on other views neither run an action nor enable saving.
				return;
			}
			// Any freeze change marks the document as modified.
			setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, true);
		}
	}
}
