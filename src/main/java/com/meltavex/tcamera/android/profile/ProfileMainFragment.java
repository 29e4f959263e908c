/*
 * Shows the user's profile page: a header with head image, level, login days and experience bar
 * above a paged list of the user's works, or a sign-in layout when AppState.userId is 0. onCreate
 * registers the broadcast receivers. onCreateView inflates the root and header views, finds the
 * views, binds the listeners and then calls refreshProfile, which requests the first works page
 * and the profile info. The answers reach listener classes that post runnables, and those
 * runnables write back into this fragment's package-private fields. Those fields are therefore
 * state shared between the fragment and the tasks.
 */
package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.android.account.LoginManager;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.account.ActionConstants;
import com.meltavex.tcamera.android.data.CardDataManager;
import com.meltavex.tcamera.android.img.recycling.ImageOptions;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.publisher.photo.PhotoSelectHelper;
import com.meltavex.tcamera.android.publisher.photo.UploadTask;
import com.meltavex.tcamera.android.stat.StatLogBuilder;
import com.meltavex.tcamera.android.ui.MessageDialogBuilder;
import com.meltavex.tcamera.android.ui.animator.AnimatorHelper;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.view.LoadMoreScrollListener;
import com.meltavex.tcamera.android.view.OnPullDownListener;
import com.meltavex.tcamera.android.view.RenrenPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileMainFragment extends BaseFragment implements OnPullDownListener {
    private ImageView levelUpCloseButton;
    private ImageView achievementButton;
    private ImageView doubtButton;
    int photoCount;
    ProgressBar experienceBar;
    private ImageView registerPhoneButton;
    TextView levelText; // id=profile_level_text
    TextView loginDaysText; // id=profile_continuous_login_day_count
    /**
     * The list the adapter shows. The apply tasks append parsed ProfileItems to it, and a works
     * refresh clears it first.
     */
    List items;
    /**
     * Pages of works loaded since the last refresh. It is set to 1 on refresh and raised by one on
     * each successful load-more.
     */
    int loadedPages;
    /**
     * Set only by ApplyPhotoListTask, from pageNo, together with isLoadingMore.
     */
    boolean isRefreshing;
    RelativeLayout profileImgLayout;
    private ImageView uploadButton;
    TextView currentExpText; // id=profile_current_experience
    TextView totalExpText;
    RenrenPullToRefreshListView pullListView;
    ListView listView;
    ProfileAdapter adapter;
    boolean isLoadingMore;
    RoundedImageView headImage;

    RelativeLayout getMoreExLayout;

    RelativeLayout unloginLayout;
    LinearLayout duringLoginLayout;
    private LinearLayout newCardTipLayout;
    private ImageView cardBubbleView;
    private RelativeLayout backLayout;
    private RelativeLayout settingLayout;
    LinearLayout emptyTipLayout;
    private RelativeLayout emptyPhotoLayout;
    private View headerView;

    private PhotoSelectHelper photoUploader;
    private final String defaultHeadUrl = "http://images.example/wap/figure/head100.png";
    int videoTotalSize;
    int photoTotalSize;
    /**
     * Written by both list tasks: the photo list stores the server's count, and the works list
     * stores photoTotalSize plus videoTotalSize. Each task uses it to decide whether more pages
     * remain.
     */
    int totalCount;
    /**
     * Set to 1 by refreshProfile and read by ApplyPhotoListTask to tell a first page from a
     * load-more.
     */
    int pageNo;
    /**
     * Works asked for per request. It is also the size below which a first page is taken as the
     * whole list.
     */
    int pageSize = 18;
    private final int sidePadding = AppUtils.dpToPx(14);
    private final int gapSize = AppUtils.dpToPx(10);
    /**
     * Width of one cell in a three-column grid: screen width minus two gaps and two side paddings,
     * divided by three. If dpToPx gives 30 and 42 on a 1080 px screen, (1080 - 60 - 84) / 3 = 312.
     * It is computed once, from AppState.screenWidth at construction.
     */
    private final int itemSize = (AppState.screenWidth - gapSize * 2 - sidePadding * 2) / 3;
    /**
     * Set from the last works answer together with photoCount. loadData uses both as offsets for a
     * load-more.
     */
    int shortVideoCount = 0;

    /**
     * The four receivers are registered in onCreate (three through registerReceivers), and
     * unregistered in onDestroy. A receiver added here must be handled in both places.
     */
    private BroadcastReceiver profileReceiver = new ProfileRefreshReceiver(this);

    private BroadcastReceiver listUpdateReceiver = new ListUpdateReceiver(this);

    private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

    private BroadcastReceiver galleryDeleteReceiver = new GalleryDeleteReceiver(this);

    public ProfileMainFragment() {
        shortVideoCount = 0;
        photoCount = 0;
    }

    /**
     * Creates a new PhotoSelectHelper on each call, replacing the previous one. The hosting
     * activity must be a BaseActivity for the cast to succeed.
     */
    final void startUpload(int maxImageSize, Bundle extras, int maxWidth, int maxHeight) {
        photoUploader = new PhotoSelectHelper((BaseActivity)getActivity());
        photoUploader.start(maxImageSize, extras, maxWidth, maxHeight);
    }

    /**
     * 获取列表的数据
     * 
     * @param isRefresh ：是否重新加载第一页
     * @param loadMore ：是否按加载更多
     */
    private void loadData(final boolean isRefresh, final boolean loadMore) {
        // The listener captures both flags, so each answer is handled by the mode of the request
        // that produced it, even if another request has been sent since.
        ResponseListener callback = new WorksListResponseListener(this, isRefresh, loadMore);
        // 加载更多时按已取得的短视频数和照片数作为偏移
        int videoOffset = isRefresh ? 0 : shortVideoCount;
        int photoOffset = isRefresh ? 0 : photoCount;
        // The response arrives on a network thread. WorksListResponseListener moves the handling onto
        // the UI thread.
        RequestManager.getProfileList(callback, videoOffset, photoOffset, pageSize);
    }

    /**
     * Must run after initViews, because every view it touches is looked up there.
     */
    private void bindClickListeners() {

        levelUpCloseButton.setOnClickListener(new MoreExperienceCloseListener(this));
        achievementButton.setOnClickListener(new AchievementClickListener(this));

        // 头像的点击
        profileImgLayout.setOnClickListener(new HeadClickListener(this));

        // 疑问按钮的点击
        doubtButton.setOnClickListener(new DoubtClickListener(this));
        getMoreExLayout.setOnTouchListener(new MoreExperienceTouchListener(this));
        rootView.setOnTouchListener(new PageTouchListener(this));
        // 返回键的点击
        backLayout.setOnClickListener(new BackClickListener(this));

        // 设置键的点击
        settingLayout.setOnClickListener(new SettingsClickListener(this));

        emptyTipLayout.setOnClickListener(new EmptyTipClickListener(this));
        uploadButton.setOnClickListener(new UploadClickListener(this));
        registerPhoneButton.setOnClickListener(new LoginClickListener(this));

        pullListView.setOnPullDownListener(this);
        // The scroll listener is given the same adapter and pull view that the apply tasks update.
        listView.setOnScrollListener(new LoadMoreScrollListener(adapter, pullListView, 3));
    }

    /**
     * Shows a single-button dialog saying an upload is in progress. The button's action is
     * UploadingDialogListener.
     */
    final void showUploadingDialog() {
        MessageDialogBuilder builder = new MessageDialogBuilder(getActivity());
        builder.setMessage(getResources().getString(R.string.upload_uploadingMessage));
        builder.setTitle(getResources().getString(R.string.upload_uploadingTitle));

        builder.setSingleButtonMode();
        builder.setCenterButton(getResources().getString(R.string.upload_centerButtonText),
                new UploadingDialogListener(this));
        builder.setButtonStyle(4352);
        builder.build().show();
    }

    /**
     * 获取用户的个人信息（头像url、等级、成长值等）
     */
    final void refreshProfile() {
        // If the hosting intent's "status" extra is exactly "true" or "false", a stat event is
        // sent with extra 1 or 0. Any other value, or no extra, sends nothing.
        String flLoginFlag = getActivity().getIntent().getStringExtra("status");
        if (flLoginFlag != null) {
            if (flLoginFlag.equals("true")) {
                StatLogBuilder.create("Ti").setAction("Ba").setExtra("1").send();
            } else if (flLoginFlag.equals("false")) {
                StatLogBuilder.create("Ti").setAction("Ba").setExtra("0").send();
            }
        }
        // Nothing is requested for a signed-out user, whose userId is 0. Otherwise pageNo is reset
        // to 1, and the works list is reloaded from offset zero together with the profile info.
        if (AppState.userId != 0) {
            pageNo = 1;
            loadData(true, false);
            RequestManager.getProfileInfo(profileCallback);
        }
    }

    /**
     * For userType 1, an anonymous user gets an empty URL and the registration portrait. Every
     * other user loads AppState.headUrl at the square size from the dimension resource, with that
     * portrait as the default.
     */
    final void loadHeadImage() {
        ImageOptions options = new ImageOptions();
        int headIconSize = getResources().getDimensionPixelSize(
                R.dimen.vc_0_0_1_HEAD_SIZE_80);
        options.setSize(headIconSize, headIconSize);
        options.defaultImageResId = R.drawable.registered_icon_head_portrait;
        if (AppState.userType == 1) {
            if (LoginManager.getInstance().isAnonymousUser() == true) {
                // 匿名用户,设置头像为 注册头像
                headImage.loadImage("", options, null);
                // Set after the empty loadImage call, so the portrait resource is the last image
                // given to the view.
                headImage.setImageResource(R.drawable.registered_icon_head_portrait);
            } else {
                // 加载头像
                headImage.loadImage(AppState.headUrl, options, null);
            }
        } else {
            headImage.loadImage(AppState.headUrl, options, null);
        }
    }

    /**
     * Shows both the new-card tip and the bubble when there is any unchecked card. Hides both when
     * the list is null or empty.
     */
    private void updateCardVisibility() {
        CardDataManager cardDataManager = new CardDataManager();
        ArrayList uncheckedCards = cardDataManager.getUncheckedCards(TCameraApplication.getContext());
        if (uncheckedCards != null && uncheckedCards.size() > 0) {
            newCardTipLayout.setVisibility(View.VISIBLE);
            // 卡牌成就查看按钮气泡提示
            cardBubbleView.setVisibility(View.VISIBLE);
        } else {
            newCardTipLayout.setVisibility(View.GONE);
            cardBubbleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProfileNotified(boolean refreshImmediately) {
        getActivity().runOnUiThread(new ShowLoggedInLayoutTask(this));
        refreshProfile();
        AnimatorHelper.show(getActivity(), 0, "", true);
        Log.i("tlee", "notifyMainPro");
        Log.d("mkim", "用户ID：" + AppState.userId);
    }

    @Override
    public View createView(Context context, ViewGroup container) {
        return super.createView(context, container);
    }

    /**
     * Every layout starts hidden, then userId decides what is shown. An id of 0 shows the sign-in
     * layout. Any other id fills the header from the values that ApplyProfileInfoTask cached in
     * AppState and shows the list.
     */
    @Override
    protected void initViews() {
        super.initViews();
        unloginLayout = rootView
                .findViewById(R.id.profile_unlogin_layout);
        unloginLayout.setVisibility(View.GONE);
        duringLoginLayout = rootView.findViewById(R.id.during_login_layout);
        duringLoginLayout.setVisibility(View.GONE);
        backLayout = rootView.findViewById(R.id.profile_back);
        settingLayout = rootView.findViewById(R.id.profile_setting);
        registerPhoneButton = rootView.findViewById(R.id.register_phone);

        // 相册列表
        pullListView = rootView
                .findViewById(R.id.profile_login_layout);
        pullListView.setVisibility(View.GONE);
        // Pull-down refresh is off. Auto load-more is enabled but marked as having no more data
        // until a first-page answer turns it back on.
        pullListView.setRefreshEnabled(false); // 没有下拉刷新
        pullListView.setAutoLoadMore(true); // 上拉加载
        pullListView.markNoMoreData();
        listView = pullListView.getRefreshableView();
        // 顶部
        profileImgLayout = headerView
                .findViewById(R.id.profile_img_layout);
        headImage = headerView.findViewById(R.id.profile_head_img);
        uploadButton = headerView.findViewById(R.id.profile_upload);

        // 设置Adapter
        items = new ArrayList();
        adapter = new ProfileAdapter(getActivity(), items);
        // The header becomes the list's first row, so the profile header scrolls with the works.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        levelText = headerView.findViewById(R.id.profile_level_text);
        loginDaysText = headerView
                .findViewById(R.id.profile_continuous_login_day_count);
        experienceBar = headerView.findViewById(R.id.profile_progressbar);
        currentExpText = headerView
                .findViewById(R.id.profile_current_experience);
        totalExpText = headerView.findViewById(R.id.profile_total_experience);
        achievementButton = headerView
                .findViewById(R.id.profile_card_achievement);
        doubtButton = headerView.findViewById(R.id.profile_doubt_btn);
        newCardTipLayout = headerView
                .findViewById(R.id.profile_new_card_tip);
        cardBubbleView = headerView.findViewById(R.id.profile_card_bubble);
        getMoreExLayout = rootView
                .findViewById(R.id.profile_get_more_ex_layout);
        levelUpCloseButton = rootView
                .findViewById(R.id.levelup_introduction_close_btn);
        emptyTipLayout = headerView.findViewById(R.id.profile_empty_tip_layout);
        emptyTipLayout.setVisibility(View.GONE);
        emptyPhotoLayout = headerView.findViewById(R.id.profile_empty_photo);
        ViewGroup.LayoutParams lp = emptyPhotoLayout.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        // The empty placeholder gets the same square size as one grid cell.
        emptyPhotoLayout.setLayoutParams(lp);

        Log.d("mkim", "user_id: " + AppState.userId + "accont: " + AppState.account
                + "head_url: " + AppState.headUrl);
        if (AppState.userId == 0) {
            unloginLayout.setVisibility(View.VISIBLE);

        } else {
            if (AppState.headUrl == null) {
                profileImgLayout.setBackgroundResource(R.drawable.registered_icon_head_portrait);
            } else {
                headImage.setImageUrl(AppState.headUrl);
            }

            levelText.setText("Lv." + AppState.grade);
            loginDaysText.setText(AppState.loginDays + "");
            currentExpText.setText(AppState.currentExperience + "");
            totalExpText.setText(AppState.nextGradeExperience + "");
            experienceBar.setMax(AppState.nextGradeExperience);
            experienceBar.setProgress(AppState.currentExperience);
            pullListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
        Log.d("mkim", "ID：" + AppState.userId + "head" + AppState.headUrl);
    }

    @Override
    protected void showLoading() {
        // Both loading hooks post their work to the activity's UI thread, so they can be called
        // from any thread.
        getActivity().runOnUiThread(new ShowLoadingTask(this));
    }

    @Override
    protected void hideLoading() {
        getActivity().runOnUiThread(new HideLoadingTask(this));
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Asks for the next works page, offset by the video and photo counts stored from the last
        // answer.
        loadData(false, true);
    }

    /**
     * Called from onCreate, once for the fragment, as these receivers are unregistered only in
     * onDestroy; a view created again keeps them.
     */
    public void registerReceivers() {
        getActivity().registerReceiver(listUpdateReceiver,
                new IntentFilter("update_listView"));
        getActivity().registerReceiver(logoutReceiver,
                new IntentFilter(getString(R.string.action_log_out)));
        getActivity().registerReceiver(profileReceiver,
                new IntentFilter(ActionConstants.ACTION_REFRESH_PROFILE));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(galleryDeleteReceiver,
                new IntentFilter("GALLERY_DELETE_PHOTO"));
        registerReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView and headerView must be inflated before initViews, which looks up every view in
        // them.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.profile_main_fragment_layout, null);
        headerView = inflater.inflate(R.layout.profile_login_head_layout, null);
        initViews();
        bindClickListeners();

        // Runs last, after the views exist, because its callbacks write into those views.
        refreshProfile();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Each receiver was registered on the activity, so it is unregistered there, and only
        // while the fragment still has an activity.
        super.onDestroy();
        // 取消广播注册
        if (getActivity() != null && galleryDeleteReceiver != null) {
            getActivity().unregisterReceiver(galleryDeleteReceiver);
        }
        if (getActivity() != null && listUpdateReceiver != null) {
            getActivity().unregisterReceiver(listUpdateReceiver);
        }
        if (getActivity() != null && logoutReceiver != null) {
            getActivity().unregisterReceiver(logoutReceiver);
        }
        if (getActivity() != null && profileReceiver != null) {
            getActivity().unregisterReceiver(profileReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For a signed-in user, each resume refreshes the card tip, the profile info and the
        // logged-in layout. The works list is not reloaded here.
        if (AppState.userId != 0) {
            updateCardVisibility();
            RequestManager.getProfileInfo(profileCallback);
            getActivity().runOnUiThread(new ResumeLoggedInLayoutTask(this));
        }

    }

    /**
     * Each callback is created with the fragment and reused for every request of its kind.
     * headUrlCallback is package-private so HeadUploadResultTask can pass it to RequestManager.
     */
    private ResponseListener profileCallback = new ProfileInfoResponseListener(this);

    private ResponseListener photoListCallback = new PhotoListResponseListener(this);

    UploadTask uploadCallback = new HeadUploadTask(this);

    ResponseListener headUrlCallback = new HeadUrlResponseListener(this);

}
