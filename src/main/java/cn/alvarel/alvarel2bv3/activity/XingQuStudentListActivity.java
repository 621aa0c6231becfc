/*
 * Shows the students of one interest class in a read-only mode and an edit mode, picked by the
 * intent's "type" extra (default 3). In mode 3 the activity loads the class details from the
 * server and lists each student's grade label. If marking is allowed, it opens an edit activity
 * with type 2 and the loaded model, for result 102. In mode 2 the model comes from the intent, and
 * each row has pass/fail toggles plus a batch action sheet. Submitting posts the marks, then
 * returns the updated model under result code 102, which the view-mode screen reloads.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingQuStudentListModel;
import cn.alvarel.alvarel2bv3.response.XingquStudentListPostModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_xingqu_studentlist)
public class XingQuStudentListActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	@ViewById(R.id.xq_student_list)
	MultiStateView stateView;

	@ViewById(R.id.xq_student_list_rv)
	RecyclerView studentRecycler;
	@ViewById(R.id.xq_student_list_class)
	TextView classNameView;
	@ViewById(R.id.xq_student_list_allmark)
	TextView allMarkView;
	@ViewById(R.id.xq_refresh)
	MaterialRefreshLayout refreshLayout;

	private String className;
	private String classId, title;
	private int type;

	/**
	 * Holds the student list that every adapter, mark toggle and submit reads and mutates in
	 * place; stays null in mode 3 until the first fetch succeeds.
	 */
	private XingQuStudentListModel model;

	/**
	 * Built lazily on the first batch-mark click and reused afterwards.
	 */
	private ActionSheet.ActionSheetBuilder actionSheet;

	/**
	 * Intent extras must be read before initTopBar and setupContent, because both branch on type
	 * and, in mode 2, on the model passed in.
	 */
	@AfterViews
	public void initViews() {
		// Refresh pulls always call onRetry, so pulling in either mode re-fetches the class
		// details and replaces the model.
		setTheme(R.style.ActionSheetStyleIOS7);
		setErrorRetry(stateView);
		IconTextView iconView = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
		iconView.setVisibility(View.GONE);
		TextView descView = (TextView) stateView.findViewById(R.id.empty_text);
		descView.setText("暂无学生选择");
		classId = getIntent().getStringExtra("class_id");
		title = getIntent().getStringExtra("title");
		className = getIntent().getStringExtra("class_name");
		type = getIntent().getIntExtra("type", 3);
		if (type == 2) {
			model = (XingQuStudentListModel) getIntent().getSerializableExtra("model");
		}
		initTopBar();
		setupContent();
		refreshLayout.setLoadMore(false);
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				XingQuStudentListActivity.this.onRetry();
			}
		});
	}

	/**
	 * Falls back to a count of 0 when the model or its list is missing, so the header never shows
	 * a stale count.
	 */
	private void updateClassTitle() {
		if (model != null && model.getList() != null) {
			classNameView.setText(className + "  共" + model.getList().size() + "名学生");
		} else {
			classNameView.setText(className + "  共0名学生");
		}
	}

	/**
	 * In mode 3 the right button appears only after a fetch reports allow_mark == 1; otherwise it
	 * is hidden but keeps its space. Any other type always shows submit/cancel.
	 */
	private void updateMarkButtons() {
		if (type == 3) {
			if ((model != null && model.getAllow_mark() == 1)) {
				getRightIcon().setText("录入成绩");
				getRightIcon().setVisibility(View.VISIBLE);
				getLeftIcon().setText(getString(R.string.icon_back));
				getRightIcon().setOnClickListener(this);

			} else {
				getRightIcon().setVisibility(View.INVISIBLE);
			}
		} else {
			getRightIcon().setVisibility(View.VISIBLE);
			getRightIcon().setText("提交");
			getLeftIcon().setText("取消");
			getRightIcon().setOnClickListener(this);
		}
	}

	/**
	 * Mode 3 shows the loading state and fetches; other modes render straight from the model
	 * received through the intent.
	 */
	private void setupContent() {
		updateAllMarkVisibility();
		if (type == 3) {
			stateView.setViewState(MultiStateView.ViewState.LOADING);
			onRetry();
		} else {
			refreshList();
		}
	}

	/**
	 * Returns early while the model is null, which is always the case in mode 3 at startup. The
	 * header keeps its layout visibility until some later call.
	 */
	private void updateAllMarkVisibility() {
		if (model == null) {
			return;
		}
		if (type == 3) {
			allMarkView.setVisibility(View.GONE);
		} else {
			allMarkView.setVisibility(View.VISIBLE);
			allMarkView.setOnClickListener(this);
		}
	}

	@Override
	public void onRetry() {
		super.onRetry();
		RequestFactory.createRoutedRequestNoConvert(this, "16/", "interest/class_details")
				.addParams("class_id", classId)
				.addHeader("k12av", "1.1")
				.with(this)
				.execute(new NormalCallBack<BaseModel<XingQuStudentListModel>>() {
					@Override
					public void onSuccess(BaseModel<XingQuStudentListModel> o) {
						handleClassDetails(o);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						XingQuStudentListActivity.this.updateClassTitle();
						XingQuStudentListActivity.this.refreshLayout.finishRefresh();
					}

					@Override
					public void onFail(ws_ret ret) {
						stateView.setViewState(MultiStateView.ViewState.ERROR);
					}

					// Must store the model before updateMarkButtons, because that method reads
					// allow_mark from it.
					public void handleClassDetails(BaseModel<XingQuStudentListModel> ret) {
						stateView.setViewState(MultiStateView.ViewState.CONTENT);
						model = ret.getData();
						XingQuStudentListActivity.this.updateMarkButtons();
						XingQuStudentListActivity.this.refreshList();
					}

					@Override
					public void onNoData(ws_ret ret) {
						stateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				});
	}

	/**
	 * An empty or missing list shows the empty state; otherwise the adapter is rebuilt from
	 * scratch for the current mode.
	 */
	private void refreshList() {
		if (model == null || model.getList() == null || model.getList().size() <= 0) {
			stateView.setViewState(MultiStateView.ViewState.EMPTY);
		} else {
			if (type == 3) {
				setupStateAdapter();
			} else {
				setupCheckAdapter();
			}
		}
	}

	/**
	 * Recomputes the title here because mode 2 does not go through the fetch callback that
	 * normally updates it.
	 */
	private void setupCheckAdapter() {
		updateClassTitle();
		studentRecycler.setLayoutManager(new LinearLayoutManager(XingQuStudentListActivity.this, LinearLayoutManager.VERTICAL, false));
		studentRecycler.setAdapter(new BaseAdapter() {
			@Override
			protected void bindItem(BaseViewHolder holder, final int position) {
				XingQuStudentListModel.ListEntity entity = model.getList().get(position);
				TextView nameView = (TextView) holder.getView(R.id.item_xq_stu_list_name);
				TextView classView = (TextView) holder.getView(R.id.item_xq_stu_list_gradle);
				TextView successView = (TextView) holder.getView(R.id.item_xq_stu_list_hege);
				TextView failView = (TextView) holder.getView(R.id.item_xq_stu_list_buhege);
				LinearLayout root = (LinearLayout) holder.getView(R.id.item_xq_student_list_edit_root);
				// Alternates row colors: even positions get white, odd ones the tinted color (for
				// example position 3 gives 3 % 2 = 1, tinted).
				root.setBackgroundColor(stripeColor(position % 2));

				nameView.setText(entity.getStudent_name());
				classView.setText(entity.getClass_name());
				// A mark of 1 highlights the pass cell and 2 highlights the fail cell; 0 leaves
				// both neutral.
				successView.setBackground(passBackground(entity.getMark()));
				failView.setBackground(failBackground(entity.getMark()));
				successView.setClickable(true);
				failView.setClickable(true);
				successView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position captured at bind time indexes straight into the model list.
						// The list is never reordered here, so the index stays valid.
						markPassed(position);
					}
				});
				failView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						markFailed(position);
					}
				});
			}

			@Override
			public int getItemCount() {
				return model.getList().size();
			}

			@Override
			protected int getViewType(int position) {
				return R.layout.item_xingqu_student_list_edit;
			}
		});
	}

	/**
	 * Writing mark 2 and redrawing the single row is skipped when the row is already failed,
	 * avoiding a pointless rebind.
	 */
	private void markFailed(int position) {
		if (model.getList().get(position).getMark() == 2) {
			return;
		} else {
			model.getList().get(position).setMark(2);
			studentRecycler.getAdapter().notifyItemChanged(position);
		}
	}

	/**
	 * Same as markFailed but with mark 1 for a pass.
	 */
	private void markPassed(int position) {
		if (model.getList().get(position).getMark() == 1) {
			return;
		} else {
			model.getList().get(position).setMark(1);
			studentRecycler.getAdapter().notifyItemChanged(position);
		}
	}

	/**
	 * Any mark other than 1 gets the neutral drawable, including 0 and 2.
	 */
	private Drawable passBackground(int mark) {
		switch (mark) {
			case 1:
				return getResources().getDrawable(R.drawable.xingqu_corner_textview_hege);
			default:
				return getResources().getDrawable(R.drawable.xingqu_corner_textview_normal);
		}
	}

	/**
	 * Any mark other than 2 gets the neutral drawable.
	 */
	private Drawable failBackground(int mark) {
		switch (mark) {
			case 2:
				return getResources().getDrawable(R.drawable.xingqu_corner_textview_buhege);
			default:
				return getResources().getDrawable(R.drawable.xingqu_corner_textview_normal);
		}
	}

	private void setupStateAdapter() {
		studentRecycler.setLayoutManager(new LinearLayoutManager(XingQuStudentListActivity.this, LinearLayoutManager.VERTICAL, false));
		studentRecycler.setAdapter(new BaseAdapter() {
			@Override
			protected void bindItem(BaseViewHolder holder, int position) {
				XingQuStudentListModel.ListEntity entity = model.getList().get(position);
				TextView nameView = (TextView) holder.getView(R.id.item_xq_stu_list_name);
				TextView classView = (TextView) holder.getView(R.id.item_xq_stu_list_gradle);
				TextView stateView = (TextView) holder.getView(R.id.item_xq_stu_list_state);
				LinearLayout root = (LinearLayout) holder.getView(R.id.item_xq_student_list_root);
				root.setBackgroundColor(stripeColor(position % 2));

				nameView.setText(entity.getStudent_name());
				classView.setText(entity.getClass_name());
				// The grade helper returns a pair: the first element is shown as text and the
				// second is parsed as a color string.
				stateView.setText(Utils.getGradeLabel(entity.getMark())[0]);
				stateView.setTextColor(Color.parseColor(Utils.getGradeLabel(entity.getMark())[1]));
			}

			@Override
			public int getItemCount() {
				return model.getList().size();
			}

			@Override
			protected int getViewType(int position) {
				return R.layout.item_xingqu_student_list;
			}
		});
	}

	private int stripeColor(int i) {
		if (i == 1) {
			return getResources().getColor(R.color.relativelayout);
		} else {
			return getResources().getColor(R.color.white);
		}
	}

	/**
	 * Mode 3 leaves the right button alone here, because its visibility depends on allow_mark,
	 * which is only known after the fetch.
	 */
	private void initTopBar() {
		getTitleView().setText(title);
		getRightIcon().setClickable(true);
		if (type != 3) {
			updateMarkButtons();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// In mode 3 the top-right button opens the editor with the current model; in edit mode
			// it submits.
			case R.id.topbar_right_icon:
				if (type == 3) {
					XingQuStudentListActivityEdit_.intent(XingQuStudentListActivity.this).extra("title", title)
							.extra("class_id", classId).extra("class_name", className).extra("type", 2).extra("model", model)
							.startForResult(102);
				} else {
					submit();
				}
				break;
			case R.id.xq_student_list_allmark:
				if (actionSheet == null) {
					actionSheet = ActionSheet.createBuilder(XingQuStudentListActivity.this, getFragmentManager())
							.setCancelButtonTitle(getString(R.string.cancel))
							.setOtherButtonTitles("全部合格", "全部不合格")
							.setCancelableOnTouchOutside(true)
							.setListener(XingQuStudentListActivity.this);
				}
				actionSheet.show();
				break;
			default:
				break;
		}
	}

	/**
	 * After a batch choice every row holds a non-zero mark, so the completeness check is skipped.
	 * Without one, any row still at 0 only shows the reminder dialog and nothing is sent.
	 */
	private void submit() {
		if (batchMark == 0) {
			if (allMarked()) {
				submitScores();
			} else {
				showConfirmDialog();
			}
		} else {
			submitScores();
		}
	}

	private void submitScores() {
		String data = buildPostData();
		// The waiting indicator is dismissed in onAfter, so it closes on both success and failure.
		showWaiting();
		RequestFactory.createRoutedRequest(this, "16/", "interest/submit_score")
				.addParams("class_id", classId)
				.addHeader("k12av", "1.1")
				.addParams("student_data", data)
				.execute(new NormalCallBack<ws_ret>() {
					@Override
					public void onSuccess(ws_ret o) {
						handleSubmitResult(o);
					}

					@Override
					public void onAfter() {
						super.onAfter();
						XingQuStudentListActivity.this.dismissProgress();
					}

					// The response body is not inspected; any success returns the locally edited
					// model to the caller with result code 102 and closes this screen.
					public void handleSubmitResult(ws_ret ret) {
						Intent intent = new Intent();
						intent.putExtra("model", model);
						XingQuStudentListActivity.this.setResult(102, intent);
						XingQuStudentListActivity.this.finish();
					}

					@Override
					public void onFail(ws_ret ret) {
						XingQuStudentListActivity.this.showMessage(studentRecycler, ret.getMsg());
					}
				});
	}

	/**
	 * Serializes one {mark, student_id} entry per row, in list order, to a JSON string with the
	 * shared Gson instance; the result is sent as the student_data parameter.
	 */
	private String buildPostData() {
		List<XingquStudentListPostModel> postModels = new ArrayList<>();
		for (int i = 0; i < model.getList().size(); i++) {
			XingquStudentListPostModel postModel = new XingquStudentListPostModel();
			postModel.setMark(model.getList().get(i).getMark());
			postModel.setStudent_id(model.getList().get(i).getStudent_id());
			postModels.add(postModel);
		}
		String data = OkHttpTask.getInstance().getmGson().toJson(postModels);
		AppLogger.logError(data);
		return data;
	}

	/**
	 * The dialog only dismisses itself, so the user must finish marking and press submit again.
	 */
	private void showConfirmDialog() {
		final MessageDialog dialog = new MessageDialog(XingQuStudentListActivity.this);
		dialog.setMessage("请确认完成所有学生的成绩录入后提交")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * An empty or missing list counts as not fully marked, so submit never posts an empty list
	 * without a batch choice.
	 */
	private boolean allMarked() {
		if (model == null || model.getList() == null || model.getList().size() <= 0) {
			return false;
		}
		for (int i = 0; i < model.getList().size(); i++) {
			if (model.getList().get(i).getMark() == 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires both the request code and the result code to be 102. The returned model
		// replaces the fetched one without another server call.
		if (requestCode == 102 && resultCode == 102) {
			model = (XingQuStudentListModel) data.getSerializableExtra("model");
			refreshList();
		}
	}

	/**
	 * 0 means no batch action has been chosen; 1 and 2 are the last batch choice (all pass / all
	 * fail) and stay set even after single rows are changed later.
	 */
	private int batchMark = 0;

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int position) {
		if (position == 0) {
			batchMark = 1;
			markAll();
		} else if (position == 1) {
			batchMark = 2;
			markAll();
		}
	}

	/**
	 * Overwrites every row's mark with batchMark and redraws the whole list at once.
	 */
	private void markAll() {
		if (model == null || model.getList() == null || model.getList().size() <= 0) {
			return;
		}
		for (int i = 0; i < model.getList().size(); i++) {
			model.getList().get(i).setMark(batchMark);
		}
		studentRecycler.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onSheetDismissed(ActionSheet actionSheet, boolean b) {

	}
}
