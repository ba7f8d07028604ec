/*
 * Lists saved location searches (TrafficInfo records in FinalDb) for one end of a transfer route,
 * followed by a trailing row that clears them all. update reloads the records from the database,
 * reverses their order and trims the list to ten, deleting the surplus from storage too. Tapping
 * an entry broadcasts it together with the start-or-end flag, then closes TransferChooseActivity
 * after 100 ms. The delete icon on each row removes that single record.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.areabusassistant.activity.TransferChooseActivity;
import com.belmedor.areabusassistant.base.ActivityStackControlUtil;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HisLocationInfoAdapter extends BaseAdapter
{

	private Context context;
	private List<TrafficInfo> list;
	LayoutInflater inflater;
	private FinalDb finalDb;

	/**
	 * Passed back in the broadcast so the receiver knows which end of the route the chosen place
	 * fills.
	 */
	private int startOrEnd;

	public HisLocationInfoAdapter(Context context, int startOrEnd)
	{
		this.context = context;
		this.startOrEnd = startOrEnd;

		finalDb = FinalDb.create(context);

		update();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		// Adds one row for the clear button when there is history. For example, 4 entries give 5
		// rows, while an empty list gives 0 rows, so no clear row appears.
		return list.size() > 0 ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{

		// A position equal to list.size() is the extra last row, e.g. position 4 when there are 4
		// entries.
		if (position == list.size())
		{
			view = inflater.inflate(R.layout.clear_view, null);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					for (TrafficInfo info : list)
					{
						// Every listed record is deleted from the database, then update reloads
						// the now-empty list and refreshes the view.
						finalDb.delete(info);
					}

					update();
				}
			});
		}
		else
		{
			// 不复用convertView，每次重新创建
			view = null;
			ViewHolder holder = null;
			if (view == null)
			{
				view = inflater.inflate(R.layout.adapter_historyinfo, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
				holder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
				holder.icon = (ImageView) view.findViewById(R.id.image_icon);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			holder.icon.setImageResource(R.drawable.icon_search);
			holder.tvTitle.setText(list.get(position).getName());
			holder.tvMessage.setVisibility(View.GONE);

			holder.imagDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Deletes the record at the captured position, then removes the same index
					// from the in-memory list so the two stay aligned.
					finalDb.delete(list.get(position));
					list.remove(position);
					notifyDataSetChanged();
				}
			});

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The extras name busChangeFragment as the target, pass startOrEnd, and carry
					// the TrafficInfo itself under "name".
					Intent intent = new Intent(Constants.updateBroadcast);

					intent.putExtra("fragmenttag", "busChangeFragment");
					intent.putExtra("startorend", startOrEnd);
					intent.putExtra("name", list.get(position));

					context.sendBroadcast(intent);

					// 延迟0.1S
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(TransferChooseActivity.class);
						}
					}, 100);
				}
			});
		}

		return view;
	}

	public void update()
	{
		list = finalDb.findAll(TrafficInfo.class);

		// 倒序
		Collections.reverse(list);

		// 只保留10条
		while (list.size() > 10)
		{
			finalDb.delete(list.get(list.size() - 1));
			list.remove(list.size() - 1);
		}

		notifyDataSetChanged();
	}

	class ViewHolder
	{
		public ImageView icon;
		public ImageView imagDelete;
		TextView tvTitle;
		TextView tvMessage;
	}
}
