/*
 * Binds a list of check items to rows with judge, duty and photo buttons and two text fields, and
 * reports every tap or edit to one registered callback as the view plus a Bundle keyed by the
 * item's code or main item. getView reuses a row's ViewHolder, retags its fields with the current
 * position, drops the previous bind's callback watchers, lets refreshView fill the views from the
 * entity, and then wires fresh listeners. Each text field carries two watchers: one added when the
 * row is created, which writes typed text back into the list entity found by the field's tag, and
 * one per bind, which forwards the text to the callback. notifyPositionChange shows the duty
 * buttons of a row that is on screen.
 */
package com.example.ytqcwork.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ytqcwork.R;
import com.example.ytqcwork.entity.CheckItemEntity;
import com.example.ytqcwork.models.LogModel;

import java.util.List;

/**
 * <pre>
 *     desc  : 零件检查的adapter
 * </pre>
 */
public class PartCheckAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and to read the photo button strings.
	 */
	private final Context context;
	/**
	 * Held by reference, so the index watchers' writes to its entities are visible to whoever
	 * passed the list in.
	 */
	private final List<CheckItemEntity> list;
	/**
	 * May stay null; every listener checks it when the event fires, so taps and edits before a
	 * callback is set are dropped.
	 */
	private OnClickCallBack onClickCallBack;

	/**
	 * Listeners read the field at event time rather than at bind time, so a callback set after
	 * rows are shown still receives their events.
	 */
	public void setOnClickCallBack(OnClickCallBack onClickCallBack) {
		this.onClickCallBack = onClickCallBack;
	}

	public PartCheckAdapter(Context context, Bundle bundle, List<CheckItemEntity> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only newly inflated rows get the index watchers, so each EditText has exactly one for
		// its whole life however often the row is reused.
		if ((convertView == null)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_part_check, null);
			holder = new ViewHolder();

			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
			holder.tv_main = (TextView) convertView.findViewById(R.id.tv_main);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			holder.first_judge = (Button) convertView.findViewById(R.id.first_judge);
			holder.second_judge = (Button) convertView.findViewById(R.id.second_judge);
			holder.data_unit = (TextView) convertView.findViewById(R.id.data_unit);
			holder.duty_unit = (Button) convertView.findViewById(R.id.duty_unit);
			holder.duty_grade = (Button) convertView.findViewById(R.id.duty_grade);
			holder.et_data = (EditText) convertView.findViewById(R.id.et_data);

			// The index watcher reads this tag at edit time; the reuse branch rewrites it for each
			// new position.
			holder.et_data.setTag(Integer.valueOf(position));
			final ViewHolder holder1 = holder;
			holder.et_data.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Reading the tag rather than a captured position makes a reused row write
					// into the item it currently shows.
					int p = (int) holder1.et_data.getTag();
					CheckItemEntity temp = list.get(p);
					temp.setData(editable.toString());
					list.set(p, temp);
				}
			});
			holder.et_remark = (EditText) convertView.findViewById(R.id.et_remark);
			holder.et_remark.setTag(Integer.valueOf(position));
			holder.et_remark.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					int p = (int) holder1.et_remark.getTag();
					CheckItemEntity temp = list.get(p);
					temp.setRemark(editable.toString());
					list.set(p, temp);
				}
			});
			holder.bt_photo1 = (Button) convertView.findViewById(R.id.bt_photo1);
			holder.bt_photo2 = (Button) convertView.findViewById(R.id.bt_photo2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Retagging happens before refreshView because its setText calls fire the index
			// watchers; if a row that showed item 3 is rebound to item 20, the tag is already 20,
			// so item 20's text is written back to item 20 and not into item 3.
			holder.et_data.setTag(Integer.valueOf(position));
			holder.et_remark.setTag(Integer.valueOf(position));
			// The previous bind's callback watchers carry that item's bad code: drop them.
			holder.et_data.removeTextChangedListener(holder.dataWatcher);
			holder.et_remark.removeTextChangedListener(holder.remarkWatcher);
		}
		// Logs only every fiftieth position: 0, 50, 100 and so on.
		if (position % 50 == 0) LogModel.i(TAG, "position:" + position);
		CheckItemEntity childEntity = list.get(position);

		// Flag 0 shows the main-item text and first judge and hides the child area; flag 1 shows
		// the second judge and child area. Any other value changes no visibility, so the row keeps
		// what its last bind set.
		int color_flag = childEntity.getColor_flag();
		switch (color_flag) {
		case 0:
			holder.ll_item.setBackgroundResource(R.color.bg03);
			holder.tv_main.setVisibility(View.VISIBLE);
			holder.first_judge.setVisibility(View.VISIBLE);
			holder.second_judge.setVisibility(View.GONE);
			holder.ll_child.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.ll_item.setBackgroundResource(R.color.bg01);
			holder.tv_main.setVisibility(View.INVISIBLE);
			holder.first_judge.setVisibility(View.GONE);
			holder.second_judge.setVisibility(View.VISIBLE);
			holder.ll_child.setVisibility(View.VISIBLE);
			break;
		}

		final String main_item = childEntity.getMain_item();
		if (TextUtils.isEmpty(main_item)) {
			holder.tv_main.setText("");
		} else {
			holder.tv_main.setText(main_item);
		}
		String first_Judge = childEntity.getFirst_judge();
		if(TextUtils.isEmpty(first_Judge)){
			// An empty first judge is shown as "Y".
			holder.first_judge.setText("Y");
		}else{
			holder.first_judge.setText(first_Judge);
		}
		final ViewHolder holder1 = holder;
		holder.first_judge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("main_item", main_item);
				if (onClickCallBack != null) {
					onClickCallBack.onClick(holder1.first_judge, b);
				}
			}
		});

		final String bad_coder = childEntity.getBad_coder();
		if (TextUtils.isEmpty(bad_coder)) {
			holder.tv_code.setText("");
		} else {
			holder.tv_code.setText(bad_coder);
		}

		// Fills the remaining fields; it must run before the callback watchers below are added so
		// its setText calls do not reach the callback.
		refreshView(holder, childEntity);

		try {
			// setOnClickListener replaces any earlier listener, so this is the listener the button
			// keeps.
			holder.first_judge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("main_item", main_item);
					if (onClickCallBack != null) {
						onClickCallBack.onClick(holder1.first_judge, b);
					}
				}
			});

			holder.bt_photo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("bad_coder", bad_coder);
					if (onClickCallBack != null) {
						onClickCallBack.onClick(holder1.bt_photo1, b);
					}
				}
			});
			holder.bt_photo2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("bad_coder", bad_coder);
					if (onClickCallBack != null) {
						onClickCallBack.onClick(holder1.bt_photo2, b);
					}
				}
			});

			holder.second_judge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// Sends the adapter position, the same value notifyPositionChange takes, along
					// with the item's code.
					b.putInt("second_position", position);
					b.putString("bad_coder", bad_coder);
					if (onClickCallBack != null) {
						onClickCallBack.onClick(holder1.second_judge, b);
					}
				}
			});
			holder.duty_grade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("bad_coder", bad_coder);
					if (onClickCallBack != null) {
						onClickCallBack.onClick(holder1.duty_grade, b);
					}
				}
			});
			holder.duty_unit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("bad_coder", bad_coder);
					if (onClickCallBack != null) {
						onClickCallBack.onClick(holder1.duty_unit, b);
					}
				}
			});
			// Kept in the holder so the next bind can remove it, which leaves each field with at
			// most one callback watcher at a time.
			holder.et_data.addTextChangedListener(holder.dataWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Added after refreshView, so it fires on the user's edits of this bind's item. The
					// callback sees the code and the full current text under "data_value".
					if (onClickCallBack != null) {
						Bundle b = new Bundle();
						b.putString("bad_coder", bad_coder);
						b.putString("data_value", editable.toString());
						onClickCallBack.onClick(holder1.et_data, b);
					}
				}
			});
			holder.et_remark.addTextChangedListener(holder.remarkWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Fires on every change with the full current text, under "remark_value"
					// beside the item's code.
					if (onClickCallBack != null) {
						Bundle b = new Bundle();
						b.putString("bad_coder", bad_coder);
						b.putString("remark_value", editable.toString());
						onClickCallBack.onClick(holder1.et_remark, b);
					}
				}
			});
		} catch (Exception e) {
			// An exception while wiring is only logged; the row is still returned, possibly with
			// some listeners missing.
			LogModel.printLog(TAG, e);
		}
		return convertView;
	}

	/**
	 * 显示指定item的责任单位和责任等级
	 *
	 * @param lv
	 * @param position
	 */
	public void notifyPositionChange(ListView lv, int position) {
		// The child index is the offset from the first visible row: with first visible 10 and
		// position 13 it reads child 3. A position above the visible range gives a negative offset
		// and nothing happens.
		int first_position = lv.getFirstVisiblePosition();
		if (position - first_position >= 0) {
			View convertView = lv.getChildAt(position - first_position);
			// getChildAt returns null when the position lies past the last visible row.
			if (convertView == null) {
				return;
			}
			((ViewHolder) convertView.getTag()).duty_grade.setVisibility(View.VISIBLE);
			((ViewHolder) convertView.getTag()).duty_unit.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 填充item的显示内容
	 *
	 * @param holder
	 * @param childEntity
	 */
	private void refreshView(final ViewHolder holder, CheckItemEntity childEntity) {
		final String main_item = childEntity.getMain_item();
		if (TextUtils.isEmpty(main_item)) {
			holder.tv_main.setText("");
		} else {
			holder.tv_main.setText(main_item);
		}
		String first_Judge = childEntity.getFirst_judge();
		if (TextUtils.isEmpty(first_Judge)) {
			holder.first_judge.setText("Y");
		} else {
			holder.first_judge.setText(first_Judge);
		}
		final String bad_coder = childEntity.getBad_coder();
		if (TextUtils.isEmpty(bad_coder)) {
			holder.tv_code.setText("");
		} else {
			holder.tv_code.setText(bad_coder);
		}
		// Empty shows "Y" but leaves the duty buttons' visibility unchanged; "N" shows them and
		// any other value hides them.
		String second_judge = childEntity.getSecond_judge();
		if (TextUtils.isEmpty(second_judge)) {
			holder.second_judge.setText("Y");
		} else {
			holder.second_judge.setText(second_judge);
			if ("N".equals(second_judge)) {
				holder.duty_unit.setVisibility(View.VISIBLE);
				holder.duty_grade.setVisibility(View.VISIBLE);
			} else {
				holder.duty_unit.setVisibility(View.INVISIBLE);
				holder.duty_grade.setVisibility(View.INVISIBLE);
			}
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
			// INVISIBLE keeps the field's space in the layout, unlike GONE.
			holder.et_data.setVisibility(View.INVISIBLE);
		} else {
			holder.data_unit.setText(tempUnit);
			holder.et_data.setVisibility(View.VISIBLE);
		}
		String temp_duty_grade = childEntity.getDuty_grade();
		if (TextUtils.isEmpty(temp_duty_grade)) {
			holder.duty_grade.setText("");
		} else {
			holder.duty_grade.setText(temp_duty_grade);
		}
		String temp_duty_unit = childEntity.getDuty_unit();
		if (TextUtils.isEmpty(temp_duty_unit)) {
			holder.duty_unit.setText("");
		} else {
			holder.duty_unit.setText(temp_duty_unit);
		}

		String remark = childEntity.getRemark();
		// This setText also runs the row's index watcher, which writes the value back into the
		// same entity.
		if ((remark != null) && (remark.length() > 0)) {
			holder.et_remark.setText(remark);
		} else {
			holder.et_remark.setText("");
		}

		// Like the remark, this setText runs the index watcher and writes the same value back to
		// the entity.
		String data = childEntity.getData();
		if ((data != null) && (data.length() > 0)) {
			holder.et_data.setText(childEntity.getData());
		} else {
			holder.et_data.setText("");
		}

		//照片
		if (TextUtils.isEmpty(childEntity.getPhoto1())) {
			// A photo button shows the take-photo text until the entity has a photo value, then
			// the completed text.
			holder.bt_photo1.setText(context.getString(R.string.take_photo1));
		} else {

			holder.bt_photo1.setText(context.getString(R.string.photo_completed));
		}
		if (TextUtils.isEmpty(childEntity.getPhoto2())) {
			holder.bt_photo2.setText(context.getString(R.string.take_photo2));
		} else {

			holder.bt_photo2.setText(context.getString(R.string.photo_completed));
		}
	}


	/**
	 * One per inflated row, stored as the row's tag and read back when the row is reused.
	 */
	private class ViewHolder {
		LinearLayout ll_item, ll_main, ll_child;
		TextView tv_main, tv_content, tv_code, data_unit;
		Button first_judge, duty_grade, duty_unit, second_judge, bt_photo1, bt_photo2;
		EditText et_data, et_remark;
		/**
		 * The callback watchers from the row's latest bind, kept only so the next bind can remove
		 * them.
		 */
		TextWatcher dataWatcher, remarkWatcher;
	}

	/**
	 * 接口回调方法
	 */
	public interface OnClickCallBack {
		/**
		 * 点击事件的回调接口
		 *
		 * @param v      被点击的view
		 * @param bundle 需要返回的数据
		 */
		void onClick(View v, Bundle bundle);
	}

	/**
	 * Log tag used by both getView and the exception handler.
	 */
	private static final String TAG = "YT**PartCheckAdapter";
}
