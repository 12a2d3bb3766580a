/*
 * Lists the player's album photos three to a row. update() asks the API for the album; on success
 * it switches to an empty-state layout or to a list whose adapter is filled with rows holding up
 * to three photos and their indexes in the profile photo list. Each thumbnail carries its index as
 * a tag, and onClickSelect passes that index and the list size to PhotoDetailActivity. Pull to
 * refresh runs update() again.
 */
package com.valvirio.dqxtools_core.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest.OnApiResult;
import main.Data.Photo;
import main.GlobalData;

public class PhotoActivity extends ActivityBase
{
	/**
	 * One list row: photo1 is always set, while photo2 and photo3 are null when the list runs out,
	 * and their positions are then 0 and unused.
	 */
	class ListItem
	{
		Photo m_photo1;
		Photo m_photo2;
		Photo m_photo3;
		int m_pos1;
		int m_pos2;
		int m_pos3;

		ListItem(
			Photo photo1,
			Photo photo2,
			Photo photo3,
			int pos1,
			int pos2,
			int pos3)
		{
			m_photo1 = photo1;
			m_photo2 = photo2;
			m_photo3 = photo3;

			m_pos1 = pos1;
			m_pos2 = pos2;
			m_pos3 = pos3;
		}
	}

	class ListItemArrayAdapter extends ArrayAdapter<ListItem> implements OnItemClickListener
	{
		Context m_context;

		public ListItemArrayAdapter(Context context)
		{
			super(context, 0, new ArrayList<ListItem>());

			m_context = context;
		}

		@Override
		public View getView(
			int position,
			View convertView,
			ViewGroup parent)
		{
			ListItem item = this.getItem(position);

			if (convertView == null)
			{
				LayoutInflater inflater= LayoutInflater.from(getContext());

				convertView = inflater.inflate(R.layout.table_photo_list, null);
			}

			{
				UrlImageView uiv1 = (UrlImageView)convertView.findViewById(R.id.urlImageView1);
				uiv1.setCacheTime(300);
				uiv1.setLoadingResource(R.drawable.kara);
				uiv1.setUrlImage(item.m_photo1.m_smallurl);
				// The tag is the index into the profile photo list, which onClickSelect reads
				// back.
				uiv1.setTag(item.m_pos1);
			}

			{
				UrlImageView uiv2 = (UrlImageView)convertView.findViewById(R.id.urlImageView2);
				uiv2.setCacheTime(300);
				uiv2.setLoadingResource(R.drawable.kara);

				// Rows are recycled, so a slot hidden for a short row must be made visible and
				// enabled again here.
				if (item.m_photo2 != null)
				{
					uiv2.setUrlImage(item.m_photo2.m_smallurl);
					uiv2.setTag(item.m_pos2);
					uiv2.setEnabled(true);
					uiv2.setVisibility(View.VISIBLE);
				}
				else
				{
					uiv2.setVisibility(View.INVISIBLE);
					uiv2.setEnabled(false);
				}
			}

			{
				UrlImageView uiv3 = (UrlImageView)convertView.findViewById(R.id.urlImageView3);
				uiv3.setCacheTime(300);
				uiv3.setLoadingResource(R.drawable.kara);

				if (item.m_photo3 != null)
				{
					uiv3.setUrlImage(item.m_photo3.m_smallurl);
					uiv3.setTag(item.m_pos3);
					uiv3.setEnabled(true);
					uiv3.setVisibility(View.VISIBLE);
				}
				else
				{
					uiv3.setVisibility(View.INVISIBLE);
					uiv3.setEnabled(false);
				}
			}

			return convertView;
		}

		@Override
		public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			long id)
		{
		}
	}

	ListItemArrayAdapter m_adapter;

	public void onClickSelect(View view)
	{
		if (setClicked(true))
		{
			return;
		}

		{
			// Relies on the tag set in getView; a view without that tag would throw when the null
			// Integer is unboxed.
			final int pos = (Integer)view.getTag();

			Intent intent = new Intent(this, PhotoDetailActivity.class);
			intent.putExtra("photo", pos);
			// The count lets the detail screen enable or disable its next button and show the page
			// number.
			intent.putExtra("count", GlobalData.inst().getMyCharaProfile().m_PhotoList.size());
			startActivityForResult(intent, 0);
		}
	}

	private void update()
	{
		m_Api.getOmoideAlbum(new OnApiResult()
		{
			public void onResult(
				int statusCode)
			{
				// Back is turned on again whatever the status; on a non-zero status the current
				// layout is left as it is.
				setBackEnabled(true);

				if (statusCode != 0)
				{
					return;
				}

				{
					int count = GlobalData.inst().getMyCharaProfile().m_PhotoList.size();

					if (count == 0)
					{
						setContentView(R.layout.activity_photo_null);
						return;
					}

					setContentView(R.layout.activity_photo_listview);

					m_adapter = new ListItemArrayAdapter(PhotoActivity.this);

					ListView listView = (ListView)findViewById(R.id.listView1);
					listView.setAdapter(m_adapter);
					listView.setOnItemClickListener(m_adapter);

					// i advances by up to three per row: for count 5 the rows are (0,1,2) and
					// (3,4), with photo3 null and pos3 0.
					for (int i = 0; i < count;)
					{
						Photo photo1 = null;
						Photo photo2 = null;
						Photo photo3 = null;

						int pos1 = i++;
						photo1 = GlobalData.inst().getMyCharaProfile().m_PhotoList.get(pos1);

						int pos2 = 0;
						if (i < count)
						{
							photo2 = GlobalData.inst().getMyCharaProfile().m_PhotoList.get(pos2 = i++);
						}

						int pos3 = 0;
						if (i < count)
						{
							photo3 = GlobalData.inst().getMyCharaProfile().m_PhotoList.get(pos3 = i++);
						}

						m_adapter.add(new ListItem(
							photo1,
							photo2,
							photo3,
							pos1,
							pos2,
							pos3));
					}
				}
			}
		});
	}

	@Override
	public void onCreate(
		Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (RebootCheck())
		{
			return;
		}

		this.setSlideMenuEnabled(true);

		{
			openTutorial();
		}

		////////////////////////////////////////////
		// 画面作成
		setContentView(R.layout.activity_listview);

		// The activity_listview layout stays on screen until the API result replaces it.
		update();
	}

	@Override
	protected void onPullToRefresh()
	{
		super.onPullToRefresh();

		// Each refresh builds a new layout and adapter instead of adding rows to the old ones.
		update();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

        if (isRebootCheck())
        {
            return;
        }
	}
}
