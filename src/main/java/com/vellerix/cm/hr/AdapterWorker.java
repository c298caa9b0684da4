/*
 * Adapts a list of BeanWorker to rows showing each worker's mark, name, job label and average
 * score. The list is held by reference, so changes to it show once the adapter is notified. Row
 * views are reused through a ViewHolder stored in the view's tag.
 */
package com.vellerix.cm.hr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.cm.R;

import java.util.List;

/** 员工列表适配器 */
final class AdapterWorker extends BaseAdapter {

	/** 员工列表数据 */
	private List<BeanWorker> workerList;
	private Context context;
	/**
	 * The unit suffix is loaded once in the constructor and appended to every non-zero score.
	 */
	private String scoreUnit;

	AdapterWorker(Context context, List<BeanWorker> workerList) {
		this.context = context;
		this.workerList = workerList;
		scoreUnit = context.getResources().getString(R.string.haw_tv_score);
	}

	@Override
	public int getCount() {
		return workerList.size();
	}

	@Override
	public Object getItem(int position) {
		return workerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since no worker id is used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only when there is no recycled row, and caches them in
		// the tag for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hr_item_worker, null);

			holder = new ViewHolder();
			holder.tvMark = (TextView) convertView.findViewById(R.id.iw_mark);
			holder.tvName = (TextView) convertView.findViewById(R.id.id_iw_name);
			holder.tvJob = (TextView) convertView.findViewById(R.id.id_iw_job);
			holder.tvScore = (TextView) convertView.findViewById(R.id.iw_tv_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BeanWorker beanWorker = workerList.get(position);
		holder.tvMark.setText(Integer.toString(beanWorker.getMark()));
		holder.tvName.setText(beanWorker.getName());
		// getJobResid maps JOB_OWNER and unknown jobs to the empty string.
		holder.tvJob.setText(BeanWorker.getJobResid(beanWorker.getJob()));
		// A score of 0 shows blank; BeanWorker computes 0 for workers with no scores.
		if(beanWorker.getScore() == 0){
			holder.tvScore.setText("");
		}else{
			holder.tvScore.setText(new StringBuilder().append(beanWorker.getScore()).append(scoreUnit));
		}
		return convertView;
	}

	private class ViewHolder {
		/** mark */
		TextView tvMark;
		/** name */
		TextView tvName;
		/** job标志 */
		TextView tvJob;
		/** 员工平均考核得分 */
		TextView tvScore;
	}

}
