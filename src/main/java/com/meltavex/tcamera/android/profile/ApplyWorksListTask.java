/*
 * Applies one works-list answer, with photos and short videos mixed, to ProfileMainFragment
 * through its runOnUi. The listener's isRefresh and isLoadMore flags were fixed when loadData sent
 * the request, and they choose the path. A refresh clears the items and restarts loadedPages at 1.
 * A load-more counts one more page and uses totalCount to decide whether another page remains. The
 * task also overwrites the fragment's video and photo counts, which loadData uses as offsets for
 * the next load-more.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonArray;

class ApplyWorksListTask implements Runnable
{
	final WorksListResponseListener listener;
	final JsonApiResponse response;
	final ApiRequest request;

	ApplyWorksListTask(WorksListResponseListener listener, JsonApiResponse response, ApiRequest request)
	{
		this.listener = listener;
		this.response = response;
		this.request = request;
	}

	@Override
	public void run()
	{
		// A null or failed response leaves all state unchanged, but a load-more is finished so the
		// next scroll to the end asks again.
		if ((this.response != null) && (AppUtils.isSuccess(this.request, this.response)))
		{
			this.listener.fragment.shortVideoCount = (int)this.response.getNum("shortvideoCount");

			this.listener.fragment.photoCount = (int)this.response.getNum("photoCount");

			this.listener.fragment.photoTotalSize = (int)this.response.getNum("photoWholeSize");

			this.listener.fragment.videoTotalSize = (int)this.response.getNum("videoWholeSize");

			// The empty tip depends on the sum of the two whole sizes. The same sum is the total
			// that the load-more test below compares with the pages already loaded.
			this.listener.fragment.totalCount = this.listener.fragment.photoTotalSize + this.listener.fragment.videoTotalSize;
			if (this.listener.fragment.totalCount > 0)
				this.listener.fragment.emptyTipLayout.setVisibility(View.GONE);
			else {
				this.listener.fragment.emptyTipLayout.setVisibility(View.VISIBLE);
			}
			// A refresh shows the first page anew, so the works loaded before are dropped.
			if (this.listener.isRefresh)
			{
				this.listener.fragment.items.clear();
				this.listener.fragment.adapter.refreshItems(this.listener.fragment.items);
			}
			// A missing or empty "list" adds nothing, but the refresh or load-more handling below
			// still runs.
			if (this.response.has("list"))
			{
				JsonArray array = this.response.getJsonArray("list");
				if ((array != null) && (array.size() > 0))
					for (int i = 0; i < array.size(); i++)
					{
						JsonApiResponse jsonResponse = (JsonApiResponse)array.get(i);
						ProfileItem profileItem = new ProfileItem();
						// Type 1 reads the nested "photo" object and type 2 reads the "shortVideo"
						// object. Any other type, or a missing nested object, still adds an item
						// with only its type set.
						profileItem.type = (int)jsonResponse.getNum("type");
						if (profileItem.type == 1) // 类型是图片
						{
							if (jsonResponse.has("photo"))
							{
								JsonApiResponse pic = jsonResponse.getJsonObject("photo");
								profileItem.id = pic.getNum("id");
								profileItem.mainUrl = pic.getString("mainUrl");
								profileItem.largeUrl = pic.getString("largeUrl");
								profileItem.largeUrlWidth = (int)pic.getNum("largeUrlWidth");
								profileItem.largeUrlHeight = (int)pic.getNum("largeUrlHeight");

								profileItem.shareUrl = pic.getString("thirtyShareUrl");
							}

						}
						else if (profileItem.type == 2) // 类型是短视频
						{
							if (jsonResponse.has("shortVideo"))
							{
								JsonApiResponse video = jsonResponse.getJsonObject("shortVideo");
								profileItem.id = video.getNum("id");
								profileItem.vid = video.getString("vid");
								profileItem.mainUrl = video.getString("mainThumbUrl");
								profileItem.largeUrl = video.getString("largeThumbUrl");
								profileItem.status = (int)video.getNum("status");
								profileItem.mp4Url = video.getString("mp4Url");
								profileItem.shareUrl = video.getString("thirtyShareUrl");
							}
						}
						this.listener.fragment.items.add(profileItem);
					}
			}
			if (this.listener.isRefresh)
			{
				// Page counting restarts at 1, so the next load-more's test counts from the first
				// page.
				this.listener.fragment.loadedPages = 1;
				if (this.listener.fragment.items.size() == 0)
					this.listener.fragment.pullListView.markNoMoreData();
				else if ((this.listener.fragment.items.size() > 0) && (this.listener.fragment.items != null))
				{
					this.listener.fragment.adapter.setItems(this.listener.fragment.items);
					this.listener.fragment.adapter.refreshItems(this.listener.fragment.items);
					this.listener.fragment.pullListView.setAutoLoadMore(true);
					// A first page shorter than pageSize is taken as the whole list.
					if (this.listener.fragment.items.size() < this.listener.fragment.pageSize)
						this.listener.fragment.pullListView.markNoMoreData();
				}
			}
			else if (this.listener.isLoadMore)
			{
				this.listener.fragment.loadedPages++;

				// Example: totalCount 40 and pageSize 18. After the second page loadedPages is 2
				// and 40 - 36 = 4 > 0, so auto load-more stays on. After the third page, 40 - 54
				// is negative and the list is marked as having no more.
				boolean hasMoreItems = this.listener.fragment.totalCount - this.listener.fragment.pageSize * this.listener.fragment.loadedPages > 0;
				if (hasMoreItems)
					this.listener.fragment.pullListView.setAutoLoadMore(true);
				else {
					this.listener.fragment.pullListView.markNoMoreData();
				}
				this.listener.fragment.adapter.addItems(this.listener.fragment.items);
				this.listener.fragment.adapter.updateItems(this.listener.fragment.items);
				this.listener.fragment.pullListView.finishLoadMore();
			}
		}
		else if (this.listener.isLoadMore)
			this.listener.fragment.pullListView.finishLoadMore();
	}
}
