/*
 * Shows the signed-in user's achievement cards as a pull-to-refresh list of two-card rows, with a
 * detail overlay for the tapped card, animated share menus and a sticker download-or-use action.
 * onCreateView inflates the layout, asks for the first page, finds the views, binds this fragment
 * as the single click and touch listener, and registers a login receiver. Pages from
 * RequestManager are split into pairs and then set into or appended to the adapter on the UI
 * thread. Selecting a card stores it in currentCard, which the share, use, back and touch handlers
 * then read. Whether the plain or the sticker share menu is used follows currentCard.hasStickers.
 * The state field is set by the sticker menu animators and reset to 0 when the hide sets and the
 * sticker show set end.
 */
package com.meltavex.tcamera.android.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.android.account.ActionConstants;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.FragmentHost;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.data.CardDataManager;
import com.meltavex.tcamera.android.data.CardUploadHelper;
import com.meltavex.tcamera.android.img.ImageFetcher;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.profile.BaseFragment;
import com.meltavex.tcamera.android.publisher.photo.PhotoSelectHelper;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampManager;
import com.meltavex.tcamera.android.publisher.data.StickerDownloader;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.stat.StatLogBuilder;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboShare;
import com.meltavex.tcamera.android.ui.animator.AnimatorHelper;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.view.OnPullDownListener;
import com.meltavex.tcamera.android.view.RenrenPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CardAchievementFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, OnPullDownListener {
    TextView useText;
    LinearLayout shareLayout;
    private ImageView sharePengyouquan;
    private ImageView shareWeixin;
    private ImageView shareQzone;
    private ImageView shareWeibo;
    LinearLayout shareLayoutWithStickers;
    private ImageView sharePengyouquanWithStickers;
    private ImageView shareWeixinWithStickers;
    private ImageView shareQzoneWithStickers;
    private ImageView shareWeiboWithStickers;
    private ImageView starIcon;
    private AnimatorSet showShareAnimator;
    private AnimatorSet hideShareAnimator;
    private AnimatorSet showStickerShareAnimator;
    private AnimatorSet hideStickerShareAnimator;
    /**
     * Animation phase. Set to 5 when a sticker icon's show animator starts and to 6 when a hide
     * animator starts; addSetListener puts it back to 0 at the end of a set unless it holds 7.
     */
    int state;
    RelativeLayout unloginLayout;
    ImageView unloginHeadImg;
    TextView unloginText1;
    TextView unloginText2;
    LinearLayout duringLoginLayout;
    LinearLayout thirdLoginLayout;
    private ImageView registerPhone;
    CardUploadHelper cardUploadHelper;
    StampManager stampManager;
    /**
     * Holds only the latest page, already split into two-card rows; it is replaced on every
     * successful load, while the adapter keeps or appends the full list.
     */
    List cardList;
    private CardDataManager cardDataManager;
    /**
     * Set by cardSelectListener before the detail overlay is made visible. The share, use, back
     * and touch handlers read its fields directly, so they rely on a card having been selected
     * first.
     */
    CardItem currentCard;
    CardAchievementAdapter cardAdapter;
    RenrenPullToRefreshListView achievementList;
    ListView listView;
    List stickerList;
    private RelativeLayout backButton;
    RelativeLayout detailLayout;
    private ImageView detailBackground;
    TextView detailTitle;
    AutoAttachRecyclingImageView detailPic;
    LinearLayout detailStickers;
    AutoAttachRecyclingImageView detailStickers1;
    AutoAttachRecyclingImageView detailStickers2;
    TextView detailDescribe1;
    TextView detailDescribe2;
    private Button shareButton;
    /**
     * Adapter callback for a tapped card. It stores the card, fills the overlay's title and
     * picture (with card_cell_default as the placeholder) and shows the overlay. The sticker row
     * and the use label are refreshed only for cards with stickers; otherwise the row is hidden.
     */
    private CardSelectListener cardSelectListener = new CardSelectListener() {

        @Override
        public void onSelectCard(CardItem cardItem, int position) {
            CardAchievementFragment.this.currentCard = cardItem;
            CardAchievementFragment.this.detailTitle.setText(CardAchievementFragment.this.currentCard.title);
            ImageFetcher.loadInto(CardAchievementFragment.this.detailPic, CardAchievementFragment.this.currentCard.imageUrl, R.drawable.card_cell_default);
            CardAchievementFragment.this.detailLayout.setVisibility(View.VISIBLE);
            if (CardAchievementFragment.this.currentCard.hasStickers) {
                CardAchievementFragment.this.detailStickers.setVisibility(View.VISIBLE);
                CardAchievementFragment.this.showSticker(CardAchievementFragment.this.detailStickers1, CardAchievementFragment.this.detailDescribe1, 0);
                CardAchievementFragment.this.showSticker(CardAchievementFragment.this.detailStickers2, CardAchievementFragment.this.detailDescribe2, 1);
                // Runs only in the sticker branch, because updateUseButtonText reads
                // stickerPackage counts that a card without stickers may not carry.
                CardAchievementFragment.this.updateUseButtonText();
            } else {
                CardAchievementFragment.this.detailStickers.setVisibility(View.GONE);
            }
        }
    };

    /** Shows the card's sticker at index, its icon and name, in the detail's sticker row; hides the place when it has none. */
    private void showSticker(ImageView icon, TextView describe, int index) {
        // The two slots map to sticker indexes 0 and 1. For example, a package with one sticker
        // shows slot 0 and hides slot 1, and an empty package hides both.
        boolean shown = index < this.currentCard.stickerPackage.stickers.size();
        icon.setVisibility(shown ? View.VISIBLE : View.GONE);
        describe.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            DystickerChirdInfo sticker = (DystickerChirdInfo) this.currentCard.stickerPackage.stickers.get(index);
            ImageFetcher.loadInto(icon, sticker.iconUrl, R.drawable.card_cell_default);
            describe.setText(sticker.name);
        }
    }

    /**
     * Registered in onCreateView for ActionConstants.ACTION_LOGIN. A broadcast that arrives while
     * userId is still 0 is ignored. Otherwise it drops the unlogin panel, turns pull-to-refresh
     * back on (initViews disables it for logged-out users) and reloads the first page.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppState.userId != 0L) {
                CardAchievementFragment.this.unloginLayout.setVisibility(View.GONE);
                CardAchievementFragment.this.achievementList.setRefreshEnabled(true);
                CardAchievementFragment.this.refreshLoginState();
            }
        }
    };

    // Groups the cards into rows of two
    private List splitIntoPairs(List list) {
        // Returns an empty list for null or empty input, so the adapter can be given the result
        // without a null check.
        ArrayList rows = new ArrayList();
        if (list != null && list.size() > 0) {
            // Row count rounds up. For example, 5 cards give 5 / 2 + 1 = 3 rows, [0,1], [2,3] and
            // [4], while 4 cards give exactly 2 rows.
            int size = list.size() % 2 == 0 ? list.size() / 2 : (list.size() / 2) + 1;
            int i = 0;
            for (int rowIndex = 0; rowIndex < size; rowIndex++) {
                if (i >= list.size() || i == list.size()) {
                    return rows;
                }
                ArrayList row = new ArrayList();
                int cardsInRow = 0;
                // Fills at most two cards per row and stops at the end of the list, which is why
                // only the last row can hold a single card.
                while (cardsInRow < 2 && i < list.size()) {
                    row.add((CardItem) list.get(i));
                    i++;
                    cardsInRow++;
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Shows showView when the set starts and hides hideView when it ends; either may be null to
     * skip that side. This is how the share containers appear and vanish around their icon
     * animations.
     */
    private void addSetListener(AnimatorSet animatorSet, final View showView, final View hideView) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (showView != null) {
                    showView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (hideView != null) {
                    hideView.setVisibility(View.GONE);
                }
                // Ending a set returns state to 0 unless it is 7, which is left in place.
                if (CardAchievementFragment.this.state != 7) {
                    CardAchievementFragment.this.state = 0;
                }
            }
        });
    }

    /**
     * Used for each sticker share icon. The icon becomes visible as soon as its own animator
     * starts, and the set plays them in sequence, so the icons pop up one after another.
     */
    private void addShowListener(ObjectAnimator objectAnimator, final ImageView imageView) {
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                CardAchievementFragment.this.state = 5;
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The icon stays visible while it slides back and is hidden only when its own animator ends.
     * In a sequential set, this makes the icons disappear one by one.
     */
    private void addHideListener(ObjectAnimator objectAnimator, final ImageView imageView) {
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                CardAchievementFragment.this.state = 6;
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                imageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The offset sent to RequestManager is the adapter's current card count for a load-more, and 0
     * for a fresh first page. The result replaces the adapter content or is appended to it
     * accordingly.
     */
    private void loadCardData(final boolean loadMore) {
        RequestManager.requestCardList(loadMore ? this.cardAdapter.getCardCount() : 0, new RequestManager.CardListListener() {
            @Override
            public void onSuccess(final List cards) {
                // Drops the page if the fragment is detached or its activity is finishing, since
                // the UI work below needs a live activity.
                if (CardAchievementFragment.this.getActivity() == null || CardAchievementFragment.this.getActivity().isFinishing()) {
                    return;
                }
                // The adapter and list view are only touched inside runOnUiThread, whichever
                // thread delivers the callback.
                CardAchievementFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter receives rows of up to two CardItems, not single cards,
                        // because each list row shows a pair.
                        CardAchievementFragment.this.cardList = CardAchievementFragment.this.splitIntoPairs(cards);
                        if (loadMore) {
                            CardAchievementFragment.this.cardAdapter.addCards(CardAchievementFragment.this.cardList);
                        } else {
                            CardAchievementFragment.this.cardAdapter.setCards(CardAchievementFragment.this.cardList);
                        }
                        CardAchievementFragment.this.cardAdapter.notifyDataSetChanged();
                        // Ends the pull indicator after the data is in, for both a refresh and a
                        // load-more.
                        CardAchievementFragment.this.achievementList.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure() {
                // A failed load changes no data; it only stops the refresh indicator, so the list
                // keeps what it already showed.
                if (CardAchievementFragment.this.getActivity() == null) {
                    return;
                }
                CardAchievementFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CardAchievementFragment.this.achievementList.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Loads the first page only while a user is logged in (userId not 0). It is called from
     * onCreateView, onResume and the login receiver.
     */
    final void refreshLoginState() {
        if (AppState.userId != 0L) {
            loadCardData(false);
        }
    }

    /**
     * The fragment is the one listener for every control; onClick and onTouch dispatch on view id.
     * This must run after initViews, because it reads the fields that initViews finds.
     */
    private void bindClickListeners() {
        this.registerPhone.setOnClickListener(this);
        this.detailBackground.setOnTouchListener(this);
        this.detailLayout.setOnTouchListener(this);
        this.backButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.useText.setOnClickListener(this);
        this.sharePengyouquan.setOnClickListener(this);
        this.shareWeixin.setOnClickListener(this);
        this.shareQzone.setOnClickListener(this);
        this.shareWeibo.setOnClickListener(this);
        this.sharePengyouquanWithStickers.setOnClickListener(this);
        this.shareWeixinWithStickers.setOnClickListener(this);
        this.shareQzoneWithStickers.setOnClickListener(this);
        this.shareWeiboWithStickers.setOnClickListener(this);
    }

    /**
     * The action depends on how many stickers of the package are downloaded. With stickerCount 4,
     * a count of 0 starts the download, 4 opens the photo picker, and 1 to 3 does nothing.
     */
    private void handleUseClick() {
        int downloaded = this.currentCard.stickerPackage.downloadedCount.get();
        if (downloaded == 0) {
            // On both success and failure, the listener only refreshes the label on the UI thread,
            // so a failed download leaves the count, and therefore the next click's branch, to
            // whatever the package now reports.
            StickerDownloader.download(this.currentCard.stickerInfo, this.currentCard.stickerPackage, new StickerDownloader.DownloadListener() {
                @Override
                public void onFinished() {
                    CardAchievementFragment.this.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            CardAchievementFragment.this.updateUseButtonText();
                        }
                    });
                }

                @Override
                public void onFailed() {
                    CardAchievementFragment.this.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            CardAchievementFragment.this.updateUseButtonText();
                        }
                    });
                }
            });
        } else if (downloaded == this.currentCard.stickerPackage.stickerCount) {
            // The picker is opened with the package's groupId preselected and single-photo mode.
            // The cast needs the host activity to be a BaseActivity, or it throws
            // ClassCastException.
            Bundle bundle = new Bundle();
            bundle.putLong("default_select_group_id", this.currentCard.stickerPackage.groupId);
            int selectMode = PhotoSelectHelper.addFlag(PhotoSelectHelper.defaultMode(), 16);
            bundle.putBoolean("is_single_photo", true);
            ((BaseActivity) getActivity()).startPage(selectMode, bundle, 0);
        } else if (downloaded > 0 && downloaded < this.currentCard.stickerPackage.stickerCount) {
            // download still in progress: nothing to do
        }
    }

    /**
     * Chooses the label with the same thresholds as handleUseClick: download at 0, unzip while
     * partly done, use when the count equals stickerCount. A count above stickerCount matches no
     * branch and leaves the text unchanged. The click listener is set again at the end.
     */
    final void updateUseButtonText() {
        int downloaded = this.currentCard.stickerPackage.downloadedCount.get();
        if (downloaded == 0) {
            this.useText.setText(R.string.card_detail_download_stickers);
        } else if (downloaded > 0 && downloaded < this.currentCard.stickerPackage.stickerCount) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    CardAchievementFragment.this.useText.setText(R.string.card_detail_unzip_stickers);
                }
            });
        } else if (downloaded == this.currentCard.stickerPackage.stickerCount) {
            this.useText.setText(R.string.card_detail_user_stickers);
        }
        this.useText.setOnClickListener(this);
    }

    /**
     * Fans the four plain share icons out from their resting spots while fading and scaling them
     * from 0 to 1, all at once at the default duration. The outer two start 80dp sideways and rise
     * 50dp, and the inner two start 10dp sideways and rise 75dp. No listener is attached, so the
     * caller must make shareLayout visible first.
     */
    final void showShareMenu() {
        PropertyValuesHolder outerX = PropertyValuesHolder.ofFloat("translationX", AppUtils.dpToPx(80), 0.0f);
        PropertyValuesHolder outerY = PropertyValuesHolder.ofFloat("translationY", 0.0f, AppUtils.dpToPx(-50));
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        ObjectAnimator pengyouquanAnimator = ObjectAnimator.ofPropertyValuesHolder(this.sharePengyouquan, outerX, outerY, alpha, scaleX, scaleY);
        PropertyValuesHolder innerX = PropertyValuesHolder.ofFloat("translationX", AppUtils.dpToPx(10), 0.0f);
        PropertyValuesHolder innerY = PropertyValuesHolder.ofFloat("translationY", 0.0f, AppUtils.dpToPx(-75));
        ObjectAnimator weixinAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shareWeixin, innerX, innerY, alpha, scaleX, scaleY);
        // The alpha and scale holders are shared by all four animators, so every icon fades and
        // grows in step.
        ObjectAnimator qzoneAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shareQzone, PropertyValuesHolder.ofFloat("translationX", AppUtils.dpToPx(-10), 0.0f), innerY, alpha, scaleX, scaleY);
        ObjectAnimator weiboAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shareWeibo, PropertyValuesHolder.ofFloat("translationX", AppUtils.dpToPx(-80), 0.0f), outerY, alpha, scaleX, scaleY);
        this.showShareAnimator = new AnimatorSet();
        this.showShareAnimator.playTogether(pengyouquanAnimator, weixinAnimator, qzoneAnimator, weiboAnimator);
        this.showShareAnimator.start();
    }

    /**
     * Mirrors showShareMenu, moving each icon back from its fanned-out position while fading and
     * shrinking it. shareLayout stays VISIBLE until the set ends, and only then does
     * addSetListener hide it.
     */
    final void hideShareMenu() {
        PropertyValuesHolder outerX = PropertyValuesHolder.ofFloat("translationX", 0.0f, AppUtils.dpToPx(80));
        PropertyValuesHolder outerY = PropertyValuesHolder.ofFloat("translationY", AppUtils.dpToPx(-50), 0.0f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        ObjectAnimator pengyouquanAnimator = ObjectAnimator.ofPropertyValuesHolder(this.sharePengyouquan, outerX, outerY, alpha, scaleX, scaleY);
        PropertyValuesHolder innerX = PropertyValuesHolder.ofFloat("translationX", 0.0f, AppUtils.dpToPx(10));
        PropertyValuesHolder innerY = PropertyValuesHolder.ofFloat("translationY", AppUtils.dpToPx(-75), 0.0f);
        ObjectAnimator weixinAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shareWeixin, innerX, innerY, alpha, scaleX, scaleY);
        ObjectAnimator qzoneAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shareQzone, PropertyValuesHolder.ofFloat("translationX", 0.0f, AppUtils.dpToPx(-10)), innerY, alpha, scaleX, scaleY);
        ObjectAnimator weiboAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shareWeibo, PropertyValuesHolder.ofFloat("translationX", 0.0f, AppUtils.dpToPx(-80)), outerY, alpha, scaleX, scaleY);
        this.hideShareAnimator = new AnimatorSet();
        this.hideShareAnimator.playTogether(pengyouquanAnimator, weixinAnimator, qzoneAnimator, weiboAnimator);
        addSetListener(this.hideShareAnimator, null, this.shareLayout);
        this.hideShareAnimator.start();
    }

    /**
     * Each sticker share icon slides up 50dp over 100 ms, one after another, so the whole menu
     * takes about 400 ms. The set's start listener makes shareLayoutWithStickers visible, which is
     * why callers do not show it themselves.
     */
    final void showStickerShareMenu() {
        ObjectAnimator pengyouquanAnimator = ObjectAnimator.ofFloat(this.sharePengyouquanWithStickers, "translationY", 0.0f, AppUtils.dpToPx(-50));
        pengyouquanAnimator.setDuration(100L);
        addShowListener(pengyouquanAnimator, this.sharePengyouquanWithStickers);
        ObjectAnimator weixinAnimator = ObjectAnimator.ofFloat(this.shareWeixinWithStickers, "translationY", 0.0f, AppUtils.dpToPx(-50));
        weixinAnimator.setDuration(100L);
        addShowListener(weixinAnimator, this.shareWeixinWithStickers);
        ObjectAnimator qzoneAnimator = ObjectAnimator.ofFloat(this.shareQzoneWithStickers, "translationY", 0.0f, AppUtils.dpToPx(-50));
        qzoneAnimator.setDuration(100L);
        addShowListener(qzoneAnimator, this.shareQzoneWithStickers);
        ObjectAnimator weiboAnimator = ObjectAnimator.ofFloat(this.shareWeiboWithStickers, "translationY", 0.0f, AppUtils.dpToPx(-50));
        weiboAnimator.setDuration(100L);
        addShowListener(weiboAnimator, this.shareWeiboWithStickers);
        this.showStickerShareAnimator = new AnimatorSet();
        this.showStickerShareAnimator.playSequentially(pengyouquanAnimator, weixinAnimator, qzoneAnimator, weiboAnimator);
        addSetListener(this.showStickerShareAnimator, this.shareLayoutWithStickers, null);
        this.showStickerShareAnimator.start();
    }

    /**
     * Reverses showStickerShareMenu in the same order and with the same 100 ms steps. Each icon
     * hides when its own step ends, and the container hides when the whole set ends.
     */
    final void hideStickerShareMenu() {
        ObjectAnimator pengyouquanAnimator = ObjectAnimator.ofFloat(this.sharePengyouquanWithStickers, "translationY", AppUtils.dpToPx(-50), 0.0f);
        pengyouquanAnimator.setDuration(100L);
        addHideListener(pengyouquanAnimator, this.sharePengyouquanWithStickers);
        ObjectAnimator weixinAnimator = ObjectAnimator.ofFloat(this.shareWeixinWithStickers, "translationY", AppUtils.dpToPx(-50), 0.0f);
        weixinAnimator.setDuration(100L);
        addHideListener(weixinAnimator, this.shareWeixinWithStickers);
        ObjectAnimator qzoneAnimator = ObjectAnimator.ofFloat(this.shareQzoneWithStickers, "translationY", AppUtils.dpToPx(-50), 0.0f);
        qzoneAnimator.setDuration(100L);
        addHideListener(qzoneAnimator, this.shareQzoneWithStickers);
        ObjectAnimator weiboAnimator = ObjectAnimator.ofFloat(this.shareWeiboWithStickers, "translationY", AppUtils.dpToPx(-50), 0.0f);
        weiboAnimator.setDuration(100L);
        addHideListener(weiboAnimator, this.shareWeiboWithStickers);
        this.hideStickerShareAnimator = new AnimatorSet();
        this.hideStickerShareAnimator.playSequentially(pengyouquanAnimator, weixinAnimator, qzoneAnimator, weiboAnimator);
        addSetListener(this.hideStickerShareAnimator, null, this.shareLayoutWithStickers);
        this.hideStickerShareAnimator.start();
    }

    /**
     * Each field stays null until its menu has been shown or hidden once, hence the checks.
     * Cancelling a running AnimatorSet also calls its listeners' onAnimationEnd, so a hide set cut
     * short still hides its container.
     */
    final void cancelAnimations() {
        if (this.showStickerShareAnimator != null) {
            this.showStickerShareAnimator.cancel();
        }
        if (this.hideStickerShareAnimator != null) {
            this.hideStickerShareAnimator.cancel();
        }
        if (this.showShareAnimator != null) {
            this.showShareAnimator.cancel();
        }
        if (this.hideShareAnimator != null) {
            this.hideShareAnimator.cancel();
        }
    }

    /**
     * Collects the id of every stored card as a string and passes the list to
     * CardDataManager.deleteCards. It does nothing when the store returns null or is empty, and it
     * is called from onResume only for logged-in users.
     */
    private void deleteCards() {
        ArrayList cards = this.cardDataManager.getCards(TCameraApplication.getInstance());
        if (cards != null && cards.size() > 0) {
            ArrayList ids = new ArrayList();
            for (int i = 0; i < cards.size(); i++) {
                ids.add("" + ((CardInfo) cards.get(i)).id);
            }
            this.cardDataManager.deleteCards(getActivity(), ids);
            Log.d("BJJ", " card_list_delete:" + cards.size());
        }
    }

    /**
     * A pull-down does not reload cards. It closes the refresh indicator at once and then calls
     * AnimatorHelper.start.
     */
    @Override
    public void onPullDown(boolean refreshing) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CardAchievementFragment.this.achievementList.onRefreshComplete();
            }
        });
        AnimatorHelper.start(getActivity(), 0, "");
    }

    /**
     * Back first cancels running share animations, then closes an open share menu, and after that
     * the detail overlay. Each of these returns true to consume the press. Only with neither open
     * does it return false and let the host handle back.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        cancelAnimations();
        // The menu that gets hidden depends on the current card:
        // the sticker menu when it has stickers, the plain menu otherwise.
        if (this.shareLayoutWithStickers.getVisibility() == View.VISIBLE || this.shareLayout.getVisibility() == View.VISIBLE) {
            if (this.currentCard.hasStickers) {
                hideStickerShareMenu();
            } else {
                hideShareMenu();
            }
            return true;
        } else if (this.detailLayout.getVisibility() == View.VISIBLE) {
            // The host is told about the closed overlay only when it implements FragmentHost.
            if (getActivity() instanceof FragmentHost) {
                ((FragmentHost) getActivity()).onOverlayClosed();
            }
            this.detailLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds every view into its field and starts with the overlay, both share containers and the
     * during-login panel hidden. The network check comes before the login check. So an offline
     * user, logged in or not, sees the network message with the third-party login row hidden, and
     * pull-to-refresh is disabled only in the logged-out branch.
     */
    @Override
    protected void initViews() {
        super.initViews();
        this.backButton = this.rootView.findViewById(R.id.my_card_back);
        this.achievementList = this.rootView.findViewById(R.id.mycard_achievement_layout);
        this.achievementList.setOnPullDownListener(this);
        this.cardAdapter = new CardAchievementAdapter(getActivity());
        this.cardAdapter.setOnCardSelectListener(this.cardSelectListener);
        this.achievementList.setAdapter(this.cardAdapter);
        // The plain ListView wrapped by the pull-to-refresh view, kept for direct access to the
        // list.
        this.listView = this.achievementList.getRefreshableView();
        this.detailBackground = this.rootView.findViewById(R.id.card_detail_background);
        this.detailLayout = this.rootView.findViewById(R.id.card_detail_layout);
        this.detailLayout.setVisibility(View.GONE);
        this.detailTitle = this.rootView.findViewById(R.id.card_detail_title);
        this.detailPic = this.rootView.findViewById(R.id.card_detail_pic);
        this.detailStickers = this.rootView.findViewById(R.id.card_detail_stickers);
        this.detailStickers1 = this.rootView.findViewById(R.id.card_detail_stickers_1);
        this.detailStickers2 = this.rootView.findViewById(R.id.card_detail_stickers_2);
        this.detailDescribe1 = this.rootView.findViewById(R.id.card_detail_discribe_1);
        this.detailDescribe2 = this.rootView.findViewById(R.id.card_detail_discribe_2);
        this.shareLayout = this.rootView.findViewById(R.id.card_share_layout);
        this.shareLayout.setVisibility(View.GONE);
        this.sharePengyouquan = this.rootView.findViewById(R.id.card_share_pengyouquan);
        this.shareWeixin = this.rootView.findViewById(R.id.card_share_weixin);
        this.shareQzone = this.rootView.findViewById(R.id.card_share_qzone);
        this.shareWeibo = this.rootView.findViewById(R.id.card_share_weibo);
        this.shareLayoutWithStickers = this.rootView.findViewById(R.id.card_share_layout_with_stickers);
        this.shareLayoutWithStickers.setVisibility(View.GONE);
        this.sharePengyouquanWithStickers = this.rootView.findViewById(R.id.card_share_pengyouquan_with_stickers);
        this.shareWeixinWithStickers = this.rootView.findViewById(R.id.card_share_weixin_with_stickers);
        this.shareQzoneWithStickers = this.rootView.findViewById(R.id.card_share_qzone_with_stickers);
        this.shareWeiboWithStickers = this.rootView.findViewById(R.id.card_share_weibo_with_stickers);
        this.shareButton = this.rootView.findViewById(R.id.card_detail_share);
        this.useText = this.rootView.findViewById(R.id.card_detail_use);
        this.starIcon = this.rootView.findViewById(R.id.card_detail_star);
        this.unloginLayout = this.rootView.findViewById(R.id.card_unlogin_layout);
        this.unloginHeadImg = this.rootView.findViewById(R.id.unlogin_head_img);
        this.unloginText1 = this.rootView.findViewById(R.id.unlogin_text_1);
        this.unloginText2 = this.rootView.findViewById(R.id.unlogin_text_2);
        this.duringLoginLayout = this.rootView.findViewById(R.id.during_login_layout);
        this.duringLoginLayout.setVisibility(View.GONE);
        this.thirdLoginLayout = this.rootView.findViewById(R.id.third_login_layout);
        this.registerPhone = this.rootView.findViewById(R.id.register_phone);
        if (!AppUtils.isNetworkAvailable(getActivity(), false)) {
            this.unloginLayout.setVisibility(View.VISIBLE);
            this.unloginHeadImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.card_not_wifi_picture));
            this.unloginText1.setText(getActivity().getResources().getText(R.string.card_net_error_tip));
            this.unloginText2.setText(getActivity().getResources().getText(R.string.card_net_error_tip_content));
            this.thirdLoginLayout.setVisibility(View.GONE);
            showEmptyState();
        } else if (AppState.userId == 0L) {
            this.unloginLayout.setVisibility(View.VISIBLE);
            this.unloginHeadImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mypage_not_logged_in_picture));
            this.unloginText1.setText(getActivity().getResources().getText(R.string.profile_logout_tips));
            this.unloginText2.setText(getActivity().getResources().getText(R.string.card_unlogin_tip_content));
            this.thirdLoginLayout.setVisibility(View.VISIBLE);
            this.achievementList.setRefreshEnabled(false);
            showEmptyState();
        }
    }

    @Override
    protected void onPauseCallback() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onStopCallback() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Pulling up fetches the next page, offset by the cards already in the adapter, and only for a
     * logged-in user.
     */
    @Override
    public void onPullUp() {
        if (AppState.userId != 0L) {
            loadCardData(true);
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Dispatches on view id for back, share, use, login and the four share targets. Each share
     * target has a plain and a with-stickers icon, and both run the same action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_card_back:
                getActivity().finish();
                return;
            // Toggles the menu. If either share container is visible, the one matching the card is
            // hidden. Otherwise the sticker menu is shown, since its set makes the container
            // visible, or the plain one, which needs shareLayout made visible by hand before its
            // animation.
            case R.id.card_detail_share:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CardAchievementFragment.this.shareLayoutWithStickers.getVisibility() == View.VISIBLE || CardAchievementFragment.this.shareLayout.getVisibility() == View.VISIBLE) {
                            if (CardAchievementFragment.this.currentCard.hasStickers) {
                                CardAchievementFragment.this.hideStickerShareMenu();
                                return;
                            } else {
                                CardAchievementFragment.this.hideShareMenu();
                                return;
                            }
                        }
                        if (CardAchievementFragment.this.currentCard.hasStickers) {
                            CardAchievementFragment.this.showStickerShareMenu();
                        } else {
                            CardAchievementFragment.this.shareLayout.setVisibility(View.VISIBLE);
                            CardAchievementFragment.this.showShareMenu();
                        }
                    }
                });
                return;
            case R.id.card_detail_use:
                // While a share menu is open, the first tap on use only closes it; the stat event
                // and the download-or-use action run on a later tap.
                if (this.shareLayoutWithStickers.getVisibility() == View.VISIBLE || this.shareLayout.getVisibility() == View.VISIBLE) {
                    if (this.currentCard.hasStickers) {
                        hideStickerShareMenu();
                        return;
                    } else {
                        hideShareMenu();
                        return;
                    }
                }
                StatLogBuilder.create("Tk").setAction("Ba").send();
                handleUseClick();
                return;
            case R.id.register_phone:
                ActionConstants.startLogin(getActivity(), 0);
                return;
            case R.id.card_share_qzone:
            case R.id.card_share_qzone_with_stickers:
                // Each share logs a stat event with its target and the card id, then shares the
                // card's image URL and title. Weibo goes through WeiboShare, and the other three
                // go through ThirdShareActivity with different first arguments.
                StatLogBuilder.create("Th").setAction("kp").setTarget("qz").setExtra(this.currentCard.cardId).send();
                ThirdShareActivity.startShare(getActivity(), 2, 3, false, this.currentCard.imageUrl, this.currentCard.title, "", this.currentCard.title, 2, "");
                return;
            case R.id.card_share_weibo:
            case R.id.card_share_weibo_with_stickers:
                StatLogBuilder.create("Th").setAction("kp").setTarget("wb").setExtra(this.currentCard.cardId).send();
                WeiboShare.getInstance(getActivity()).share(getActivity(), this.currentCard.imageUrl, this.currentCard.title, this.currentCard.cardId);
                return;
            case R.id.card_share_pengyouquan:
            case R.id.card_share_pengyouquan_with_stickers:
                StatLogBuilder.create("Th").setAction("kp").setTarget("py").setExtra(this.currentCard.cardId).send();
                ThirdShareActivity.startShare(getActivity(), 4, 3, false, this.currentCard.imageUrl, this.currentCard.title, "", this.currentCard.title, 2, "");
                return;
            case R.id.card_share_weixin:
            case R.id.card_share_weixin_with_stickers:
                StatLogBuilder.create("Th").setAction("kp").setTarget("wx").setExtra(this.currentCard.cardId).send();
                ThirdShareActivity.startShare(getActivity(), 3, 3, false, this.currentCard.imageUrl, this.currentCard.title, "", this.currentCard.title, 2, "");
                return;
            default:
                return;
        }
    }

    /**
     * Creates the helpers once per fragment instance; cardDataManager is needed by deleteCards on
     * every onResume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.cardUploadHelper = new CardUploadHelper();
        this.stampManager = new StampManager();
        this.cardDataManager = new CardDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // The layout is inflated without a parent, so rootView is attached only when the fragment
        // manager adds the returned view.
        this.rootView = layoutInflater.inflate(R.layout.card_achievement_main_layout, (ViewGroup) null);
        // Runs before initViews. The first-page request passes offset 0 and reads no view field
        // itself; only its callback uses the adapter and list.
        refreshLoginState();
        onViewInflated();
        initViews();
        bindClickListeners();
        // Paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(this.loginReceiver, new IntentFilter(ActionConstants.ACTION_LOGIN));
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs the activity the receiver was registered on, so it is skipped once
        // getActivity returns null.
        if (getActivity() != null && this.loginReceiver != null) {
            getActivity().unregisterReceiver(this.loginReceiver);
        }
    }

    /**
     * Each resume reloads the first page and, for a logged-in user, clears the locally stored
     * cards and then refreshes the list on the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
        if (AppState.userId != 0L) {
            deleteCards();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CardAchievementFragment.this.cardAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Every branch returns true, so touches on the overlay and its background are always consumed
     * and never reach the views beneath.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.card_detail_layout:
                // On the overlay, a down event first closes an open share
                // menu; with no menu open, it closes the overlay.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // This test uses not-GONE, so an INVISIBLE container also counts as an open
                    // menu here, unlike the VISIBLE checks elsewhere.
                    if (this.shareLayoutWithStickers.getVisibility() != View.GONE || this.shareLayout.getVisibility() != View.GONE) {
                        if (this.currentCard.hasStickers) {
                            hideStickerShareMenu();
                        } else {
                            hideShareMenu();
                        }
                    } else {
                        if (getActivity() instanceof FragmentHost) {
                            ((FragmentHost) getActivity()).onOverlayClosed();
                        }
                        this.detailLayout.setVisibility(View.GONE);
                    }
                }
                return true;
            case R.id.card_detail_background:
                // The two checks are independent, so if both containers are visible, both hide
                // animations start. Touching the background never closes the overlay itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (this.shareLayout.getVisibility() == View.VISIBLE) {
                        hideShareMenu();
                    }
                    if (this.shareLayoutWithStickers.getVisibility() == View.VISIBLE) {
                        hideStickerShareMenu();
                    }
                    return true;
                }
                return true;
            default:
                return true;
        }
    }
}
