/*
 * Shows the same check items as read-only rows. getView reuses a row's ViewHolder, stored as the
 * row's tag, and copies each entity field into plain TextViews, with no listeners and no writes
 * back to the list. The second judge value decides whether the duty views are shown, and
 * notifyPositionChange shows them and sets the unit text to "N" for a row that is on screen.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

public class PartCheckAdapterAdd extends BaseAdapter {
	/**
	 * Held by reference, so the rows reflect the caller's entities as they are at each bind.
	 */
	private List<CheckItemEntity> list;
	private Context context;

	public PartCheckAdapterAdd(Context context, List<CheckItemEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever items move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only for new rows; reused rows take them from the holder in their
		// tag.
		if ((convertView == null)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_part_check_add, null);
			holder = new ViewHolder();

			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.tv_main = (TextView) convertView.findViewById(R.id.tv_main);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			holder.second_judge = (TextView) convertView.findViewById(R.id.second_judge);
			holder.data_unit = (TextView) convertView.findViewById(R.id.data_unit);
			holder.duty_unit = (TextView) convertView.findViewById(R.id.duty_unit);
			holder.duty_grade = (TextView) convertView.findViewById(R.id.duty_grade);
			holder.et_data = (TextView) convertView.findViewById(R.id.et_data);
			holder.et_remark = (TextView) convertView.findViewById(R.id.et_remark);
			holder.bt_photo1 = (TextView) convertView.findViewById(R.id.bt_photo1);
			holder.bt_photo2 = (TextView) convertView.findViewById(R.id.bt_photo2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Logs every bind, unlike the editable adapter, which logs every fiftieth.
		LogModel.i(TAG, "position:" + position);
		CheckItemEntity childEntity = list.get(position);

		String main_item = childEntity.getMain_item();
		if (TextUtils.isEmpty(main_item)) {
			holder.tv_main.setText("");
		} else {
			holder.tv_main.setText(main_item);
		}

		String second_judge = childEntity.getSecond_judge();
		// An empty second judge shows "Y" and hides the duty views as "Y" does.
		if (TextUtils.isEmpty(second_judge)) {
			holder.second_judge.setText("Y");
			holder.duty_unit.setVisibility(View.INVISIBLE);
			holder.duty_grade.setVisibility(View.INVISIBLE);
		} else {
			holder.second_judge.setText(second_judge);
			if ("N".equals(second_judge)) {
				holder.duty_unit.setText("N");
				holder.duty_unit.setVisibility(View.VISIBLE);
				holder.duty_grade.setVisibility(View.VISIBLE);

			} else {
				holder.duty_unit.setVisibility(View.INVISIBLE);
				holder.duty_grade.setVisibility(View.INVISIBLE);
			}
		}
		// Empty values become empty text so a reused row does not keep the previous item's code.
		String bad_coder = childEntity.getBad_coder();
		if (TextUtils.isEmpty(bad_coder)) {
			holder.tv_code.setText("");
		} else {
			holder.tv_code.setText(bad_coder);
		}
		String bad_item = childEntity.getBad_item();
		if (TextUtils.isEmpty(bad_item)) {
			holder.tv_content.setText("");
		} else {
			holder.tv_content.setText(bad_item);
		}

		String tempUnit = childEntity.getData_unit();
		if (TextUtils.isEmpty(tempUnit)) {
			holder.data_unit.setText("");
			holder.et_data.setVisibility(View.INVISIBLE);
		} else {
			holder.data_unit.setText(tempUnit);
			holder.et_data.setVisibility(View.VISIBLE);
			// The data text is only refreshed when a unit exists; otherwise the view stays
			// invisible and keeps whatever text the reused row had.
			if (TextUtils.isEmpty(childEntity.getData())) {
				holder.et_data.setText("");
			} else {
				holder.et_data.setText(childEntity.getData());
			}
		}

		String temp_duty_grade = childEntity.getDuty_grade();
		if (TextUtils.isEmpty(temp_duty_grade)) {
			holder.duty_grade.setText("");
		} else {
			holder.duty_grade.setText(temp_duty_grade);
		}
		// This runs after the second-judge block, so the unit text ends as the entity's duty unit,
		// or empty, in place of the "N" set there.
		String temp_duty_unit = childEntity.getDuty_unit();
		if (TextUtils.isEmpty(temp_duty_unit)) {
			holder.duty_unit.setText("");
		} else {
			holder.duty_unit.setText(temp_duty_unit);
		}

		if (TextUtils.isEmpty(childEntity.getRemark())) {
			holder.et_remark.setText("");
		} else {
			holder.et_remark.setText(childEntity.getRemark());
		}

		//照片
		if (TextUtils.isEmpty(childEntity.getPhoto1())) {
			holder.bt_photo1.setText(context.getString(R.string.take_photo1));
		} else {

			holder.bt_photo1.setText(context.getString(R.string.photo_completed));
		}
		if (TextUtils.isEmpty(childEntity.getPhoto2())) {
			holder.bt_photo2.setText(context.getString(R.string.take_photo2));
		} else {

			holder.bt_photo2.setText(context.getString(R.string.photo_completed));
		}
		return convertView;
	}

	public void notifyPositionChange(ListView lv, int position) {
		// Same offset as in the editable adapter: first visible 10 and position 13 read child 3;
		// negative offsets and rows past the last visible child are skipped.
		int first_position = lv.getFirstVisiblePosition();
		if (position - first_position >= 0) {
			View convertView = lv.getChildAt(position - first_position);
			if (convertView == null) {
				return;
			}
			((ViewHolder) convertView.getTag()).duty_grade.setVisibility(View.VISIBLE);
			((ViewHolder) convertView.getTag()).duty_unit.setVisibility(View.VISIBLE);
			((ViewHolder) convertView.getTag()).duty_unit.setText("N");
		}

	}

	/**
	 * One per inflated row, stored as the row's tag; every field is a TextView because nothing in
	 * these rows is edited or clicked.
	 */
	private class ViewHolder {
		LinearLayout ll_item;
		TextView second_judge;

		TextView tv_main, tv_content, tv_code, data_unit;
		TextView duty_grade, duty_unit, bt_photo1, bt_photo2;

		TextView et_data, et_remark;

	}

	/**
	 * Log tag used by getView.
	 */
	private static final String TAG = "YT**PartCheckAdapterAdd";
}
