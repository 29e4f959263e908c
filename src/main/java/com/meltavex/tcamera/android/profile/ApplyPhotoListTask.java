/*
 * Applies one page of the photo-list answer to ProfileMainFragment through the fragment's runOnUi.
 * It stores the server's total count, shows or hides the empty tip, and turns each entry of
 * "photo_list" into a ProfileItem appended to the fragment's items. The fragment's pageNo then
 * decides whether the items go to the adapter as a fresh first page or as a loaded-more page. It
 * writes the fragment's totalCount, items, isRefreshing and isLoadingMore, and it relies on pageNo
 * and pageSize being set before the request was sent. A failed answer only ends a pending
 * load-more.
 */
package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonArray;

class ApplyPhotoListTask implements Runnable
{
	final PhotoListResponseListener listener;
	final JsonApiResponse response;
	final ApiRequest request;

	ApplyPhotoListTask(PhotoListResponseListener listener, JsonApiResponse response, ApiRequest request)
	{
		this.listener = listener;
		this.response = response;
		this.request = request;
	}

	@Override
	public void run()
	{
		// A null response skips AppUtils.isSuccess entirely. On failure, only a page beyond the
		// first has a load-more to finish, as the final else shows.
		if ((this.response != null) && (AppUtils.isSuccess(this.request, this.response)))
		{
			// The server's total over all pages, narrowed to an int.
			int count = (int)this.response.getNum("count");
			this.listener.fragment.totalCount = count;

			if (count > 0)
				this.listener.fragment.emptyTipLayout.setVisibility(View.GONE);
			else {
				this.listener.fragment.emptyTipLayout.setVisibility(View.VISIBLE);
			}
			if (this.response.has("photo_list"))
			{
				JsonArray array = this.response.getJsonArray("photo_list");
				if ((array != null) && (array.size() > 0))
					for (int i = 0; i < array.size(); i++)
					{
						JsonApiResponse jsonResponse = (JsonApiResponse)array.get(i);
						ProfileItem profileItem = new ProfileItem();
						profileItem.id = jsonResponse.getNum("id");
						profileItem.mainUrl = jsonResponse.getString("img_main");
						profileItem.largeUrl = jsonResponse.getString("img_large");

						profileItem.largeUrlHeight = (int)jsonResponse.getNum("img_large_height");
						profileItem.largeUrlWidth = (int)jsonResponse.getNum("img_large_width");
						this.listener.fragment.items.add(profileItem);
					}
			}
			// A pageNo of 1 marks a first-page load and a higher one a load-more. A pageNo of 0 or
			// below sets neither flag, so both keep their earlier values.
			if (this.listener.fragment.pageNo == 1)
			{
				this.listener.fragment.isRefreshing = true;
				this.listener.fragment.isLoadingMore = false;
			}
			if (this.listener.fragment.pageNo > 1)
			{
				this.listener.fragment.isLoadingMore = true;
				this.listener.fragment.isRefreshing = false;
				// Example: count 40, pageSize 18, pageNo 2 gives 40 - 36 = 4 > 0, so auto
				// load-more stays on. At pageNo 3, 40 - 54 is negative and the list is marked as
				// having no more.
				boolean hasMoreItems = count - this.listener.fragment.pageSize * this.listener.fragment.pageNo > 0;
				if ((hasMoreItems) && (this.listener.fragment.pageNo > 1))
					this.listener.fragment.pullListView.setAutoLoadMore(true);
				else {
					this.listener.fragment.pullListView.markNoMoreData();
				}
			}
			if (this.listener.fragment.isRefreshing)
			{
				if (this.listener.fragment.items.size() == 0)
					this.listener.fragment.pullListView.markNoMoreData();
				else if (this.listener.fragment.items.size() > 0)
				{
					this.listener.fragment.adapter.setItems(this.listener.fragment.items);
					this.listener.fragment.adapter.refreshItems(this.listener.fragment.items);
					this.listener.fragment.pullListView.setAutoLoadMore(true);
					// A first page shorter than pageSize is taken as the whole list, so no further
					// load-more is offered.
					if (this.listener.fragment.items.size() < this.listener.fragment.pageSize)
						this.listener.fragment.pullListView.markNoMoreData();
				}
			}
			else if (this.listener.fragment.isLoadingMore)
			{
				this.listener.fragment.adapter.addItems(this.listener.fragment.items);
				this.listener.fragment.adapter.updateItems(this.listener.fragment.items);
				this.listener.fragment.pullListView.finishLoadMore();
			}
		}
		else if (this.listener.fragment.pageNo > 1)
			this.listener.fragment.pullListView.finishLoadMore();
	}
}
