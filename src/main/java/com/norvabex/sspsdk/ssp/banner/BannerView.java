/*
 * Builds an Android banner ad view from an ad item and a banner style. It creates its image,
 * badge, title, name, icon, close and button child views and ties them together with
 * ConstraintLayout constraints, mostly keyed to the banner's own id and the image id. bind does
 * all of the building, reading showClose as it goes, so setShowClose must be called before bind.
 * onTouch records the press point, and onClick turns a tap into a ClickEvent that carries the
 * click area, the position and the download state. Events go to a weakly held BannerListener. A
 * tap on the close icon opens a ReportDialog instead of sending a click event.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButton;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.constant.ClickThrough;
import com.norvabex.sspsdk.ssp.creative.AdItem;
import com.norvabex.sspsdk.ssp.download.DownloadBinder;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Banner ad view that lays out its parts according to the given {@link QyBannerStyle}.
 */
class BannerView extends ConstraintLayout implements View.OnClickListener, View.OnTouchListener, ValueCallback<Integer>, ReportDialog.ReportListener{
    /**
     * The layout params of the banner image.
     */
    private ConstraintLayout.LayoutParams imageParams;

    /**
     * The layout params of the title.
     */
    private ConstraintLayout.LayoutParams titleParams;

    /**
     * The layout params of the app name.
     */
    private ConstraintLayout.LayoutParams nameParams;

    /**
     * The layout params of the ad badge.
     */
    private ConstraintLayout.LayoutParams badgeParams;

    /**
     * The layout params of the app icon.
     */
    private ConstraintLayout.LayoutParams iconParams;

    /**
     * The layout params of the bottom button.
     */
    private ConstraintLayout.LayoutParams buttonParams;

    /**
     * The layout params of the guideline.
     */
    private ConstraintLayout.LayoutParams guidelineParams;

    /**
     * The layout params of the close icon.
     */
    private ConstraintLayout.LayoutParams closeParams;

    /**
     * The listener of the banner events.
     */
    protected WeakReference<BannerListener> listener;

    /**
     * The ad data.
     */
    protected AdItem adInfo;

    /**
     * Ad material type.
     */
    protected String materialType;

    /**
     * Ad title, used as the banner title.
     */
    protected String title;

    /**
     * The text of the bottom text button.
     */
    protected String buttonText;

    /**
     * The content image url of banner.
     */
    protected String imageUrl;

    /**
     * The app name shown beside the ad badge.
     */
    protected String adName;

    /**
     * The ad style.
     */
    protected QyBannerStyle bannerStyle;

    /**
     * The ad icon url.
     */
    protected String iconUrl;

    /**
     * The click through url.
     */
    protected String downloadUrl;

    /**
     * the apk name of app to download.
     */
    protected String apkName;

    /**
     * Click action type.
     */
    protected ClickThrough clickType;

    /**
     * The banner title view.
     */
    private TextView titleView = null;

    /**
     * The ad badge view. Content is an icon.
     */
    private ImageView badgeView = null;

    /**
     * The view for ad app name view.
     */
    private TextView nameView = null;

    /**
     * The view for ad app icon.
     */
    private QYNiceImageView iconView = null;

    /**
     * The vertical guideline between the texts and the button.
     */
    private Guideline guideline = null;

    /**
     * The download button view.
     */
    private DownloadButton downloadButton = null;

    /**
     * The close icon view.
     */
    private ImageView closeIcon = null;

    /**
     * Whether we show close icon view.
     */
    private boolean showClose = true;

    /**
     * The banner image view.
     */
    protected View imageView = null;

    /**
     * The text button used when the click type is neither direct download nor unknown.
     */
    protected TextView textButton = null;

    /**
     * The touch down x coordinate.
     */
    protected int pressX = 0;

    /**
     * The touch down y coordinate.
     */
    protected int pressY = 0;

    /**
     * Only calls the superclass constructor. No child views exist until bind runs.
     */
    public BannerView(@NonNull Context context) {
        super(context);
    }

    /**
     * Sends an event to the listener only if one was set and is still reachable. Otherwise the
     * event is dropped without error.
     */
    private void dispatchEvent(@NonNull ClickEvent event) {
        WeakReference<BannerListener> weakRef = this.listener;
        if (weakRef == null) {
            return;
        }

        BannerListener listener = weakRef.get();
        if (listener == null) {
            return;
        }

        listener.onEvent(event);
    }

    /**
     * Check click area of given view on banner.
     *
     * @param v the touched view.
     * @return the click area type.
     */
    protected ClickArea resolveClickType(View v) {
        // The base version reports every non-button view as the graphic area. It is protected, so
        // a subclass can override it to map views to other areas.
        return ClickArea.GRAPHIC;
    }

    @Override
    public void onReportFailed(int errorCode, String errorReason) {
        // A failed report from the close-icon dialog becomes a click event with only the NEGATIVE
        // area set: no view identifier and no press position.
        dispatchEvent(new ClickEvent.ClickEventBuilder().setClickArea(ClickArea.NEGATIVE).build());
    }

    /**
     * The method to display ad passed by SDK to the banner view.
     *
     * @param refAdItem  the ad item to display.
     * @param refBannerStyle the ad banner style.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bind(AdItem refAdItem, QyBannerStyle refBannerStyle) {
        // Set first because the constraints below use this id as an anchor, so that children can
        // attach to the banner itself.
        setId(R.id.qy_banner_view);

        this.adInfo = refAdItem;
        this.bannerStyle = refBannerStyle;

        // Each field is re-read from the ad item on every bind, which undoes any change made by an
        // earlier bind, such as the name prefix.
        imageUrl = adInfo.getUrl();
        materialType = adInfo.getRenderType();
        buttonText = adInfo.getButtonTitle();
        title = adInfo.getCreativeObject().optString("title");
        adName = adInfo.getAppName();
        iconUrl = adInfo.getAppIcon();
        downloadUrl = adInfo.getClickThroughUrl();
        clickType = adInfo.getClickType();
        apkName = adInfo.getCreativeObject().optString("apkName");

        // init the close icon.
        closeIcon = new ImageView(getContext());
        // The close icon is always created and wired to onClick, but it is only added as a child
        // where a style branch adds it and showClose is true.
        closeIcon.setId(R.id.qy_banner_close_icon);
        closeIcon.setImageResource(R.drawable.qy_close_black);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeIcon.setOnClickListener(this);

        // only image, video or an unset material type gets a layout.
        if (TextUtils.isEmpty(materialType) || materialType.equals("image") || materialType.equals("video")) {
                // Must run before the switch: every style adds imageView, and most constraints
                // anchor to its id, qy_banner_core.
                initImage();

                // init ad badge.
                badgeView = new ImageView(getContext());
                badgeView.setId(R.id.qy_ad_badge);
                badgeView.setImageResource(R.drawable.qy_ad_icon);
                badgeView.setScaleType(ImageView.ScaleType.FIT_XY);

                // init bottom button view if the image material type has button.
                if (ClickThrough.DIRECT_DOWNLOAD.equals(clickType)) {
                    downloadButton = new DownloadButton(getContext());
                    downloadButton.setId(R.id.qy_banner_download_btn);
                    // These sizes are the view's own, but where a style adds the button with
                    // buttonParams, the layout params set its size in the layout.
                    downloadButton.setWidth(DisplayUtils.dpToPx(getContext(), 85.0f));
                    downloadButton.setHeight(DisplayUtils.dpToPx(getContext(), 30.0f));
                    downloadButton.setCornerRadius(12.0f);
                    downloadButton.init();

                    // The binder is given the click-through URL and apk name, then attached to the
                    // button. onClick later reads the button's status to tag the click event's
                    // mode.
                    DownloadBinder downloadBinder = new DownloadBinder(downloadButton);
                    downloadBinder.bind(downloadUrl, apkName);
                    downloadButton.setBinder(downloadBinder);

                    downloadButton.setOnClickListener(this);
                    // The touch listener records the press position before onClick builds the
                    // event.
                    downloadButton.setOnTouchListener(this);
                } else if (!ClickThrough.UNKNOWN.equals(clickType)) {
                    textButton = new TextView(getContext());
                    textButton.setId(R.id.qy_banner_download_btn);
                    // setBackground exists only from API 16. Older devices get a flat color
                    // instead of the rounded drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        textButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.qy_player_button_corners_bg));
                    } else {
                        textButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.qy_button_bg));
                    }
                    textButton.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_player_btn_text_color));
                    textButton.setText(buttonText);
                    // The size is converted from sp to pixels first and passed with
                    // COMPLEX_UNIT_PX, so TextView does not scale it a second time.
                    textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(),12.0f));
                    textButton.setGravity(Gravity.CENTER);
                    textButton.setWidth(DisplayUtils.dpToPx(getContext(),85.0f));
                    textButton.setHeight(DisplayUtils.dpToPx(getContext(),30.0f));

                    textButton.setOnClickListener(this);
                    textButton.setOnTouchListener(this);
                } else {
                    // click through is unknown: no bottom button.
                }

                // A null style makes this switch throw NullPointerException, so bind needs a
                // non-null style.
                switch (bannerStyle) {
                    case QYBANNER_STRIP:
                        // Within the strip style, the "banner_pic" template shows only the full
                        // image with overlays. Any other template gets a compact row of image,
                        // title and button.
                        if (TextUtils.equals("banner_pic", adInfo.getTemplateType())) {
                            // init ad image view.
                            imageParams = new Constraints.LayoutParams(0,0);
                            imageParams.topToTop = R.id.qy_banner_view;
                            imageParams.leftToLeft = R.id.qy_banner_view;
                            imageParams.rightToRight = R.id.qy_banner_view;
                            imageParams.bottomToBottom = R.id.qy_banner_view;
                            imageParams.dimensionRatio = getImageRatio();
                            addView(imageView, imageParams);

                            // init ad badge.
                            badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            // Anchored to the image, not the banner, so the badge sits 5dp inside
                            // the image's top-left corner.
                            badgeParams.leftToLeft =  R.id.qy_banner_core;
                            badgeParams.topToTop = R.id.qy_banner_core;
                            badgeParams.topMargin = DisplayUtils.dpToPx(getContext(), 5.0f);
                            badgeParams.leftMargin = DisplayUtils.dpToPx(getContext(), 5.0f);
                            addView(badgeView, badgeParams);

                            // init close icon.
                            if (showClose) {
                                closeParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(getContext(), 15.0f), DisplayUtils.dpToPx(getContext(), 15.0f));
                                closeParams.topToTop = R.id.qy_banner_core;
                                closeParams.rightToRight = R.id.qy_banner_core;
                                closeParams.topMargin = DisplayUtils.dpToPx(getContext(), 5);
                                closeParams.rightMargin = DisplayUtils.dpToPx(getContext(), 5);
                                addView(closeIcon, closeParams);
                            }

                            // the download button is attached but hidden in this style.
                            if (ClickThrough.DIRECT_DOWNLOAD.equals(clickType)) {
                                // The field stays non-null, so onClick still reads this hidden
                                // button's status for clicks on the image or banner.
                                downloadButton.setVisibility(View.GONE);
                                addView(downloadButton);
                            }
                        } else {
                            // One 5dp margin, converted once, is shared by every view in this
                            // compact row.
                            final int margin = DisplayUtils.dpToPx(this.getContext(), 5.0f);
                            titleView = new TextView(getContext());
                            titleView.setId(R.id.qy_banner_title);
                            titleView.setText(title);
                            titleView.setTextColor(Color.BLACK);
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 14.0f));
                            titleView.getPaint().setFakeBoldText(true);
                            titleView.setEllipsize(TextUtils.TruncateAt.END);
                            // A fixed two-line height, and INVISIBLE rather than GONE when the
                            // title is empty, keep the title's space. The button to its right
                            // therefore stays in place.
                            titleView.setLines(2);
                            titleView.setVisibility(TextUtils.isEmpty(title) ? View.INVISIBLE : View.VISIBLE);

                            // init ad image view.
                            imageParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(this.getContext(), 100.0f), DisplayUtils.dpToPx(this.getContext(), 50.0f));
                            imageParams.bottomToBottom = R.id.qy_banner_view;
                            imageParams.topToTop = R.id.qy_banner_view;
                            imageParams.startToStart = R.id.qy_banner_view;
                            imageParams.leftMargin = margin;
                            imageParams.bottomMargin = margin;
                            imageParams.topMargin = margin;
                            addView(imageView, imageParams);

                            // init download button.
                            buttonParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(this.getContext(), 70.0f), DisplayUtils.dpToPx(this.getContext(), 36.0f));
                            buttonParams.topToTop = R.id.qy_banner_view;
                            buttonParams.bottomToBottom = R.id.qy_banner_view;
                            buttonParams.endToEnd = R.id.qy_banner_view;
                            buttonParams.startToEnd = R.id.qy_banner_title;
                            buttonParams.topMargin = margin;
                            buttonParams.bottomMargin = margin;
                            buttonParams.leftMargin = margin;
                            buttonParams.rightMargin = DisplayUtils.dpToPx(this.getContext(), 18.0f);

                            if (ClickThrough.DIRECT_DOWNLOAD.equals(clickType)) {
                                addView(downloadButton, buttonParams);
                            } else if (ClickThrough.UNKNOWN.equals(clickType)) {
                                // click through is unknown: no bottom button.
                            } else {
                                addView(textButton, buttonParams);
                            }

                            // init title.
                            titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                            titleParams.topToTop = R.id.qy_banner_view;
                            titleParams.bottomToBottom = R.id.qy_banner_view;
                            titleParams.startToEnd = R.id.qy_banner_core;
                            titleParams.endToStart = R.id.qy_banner_download_btn;
                            titleParams.rightMargin = margin;
                            titleParams.leftMargin = margin;
                            titleParams.topMargin = margin;
                            titleParams.bottomMargin = margin;
                            addView(titleView, titleParams);

                            // init ad badge.
                            badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            badgeParams.startToStart = R.id.qy_banner_view;
                            badgeParams.bottomToBottom = R.id.qy_banner_view;
                            addView(badgeView, badgeParams);

                            // init close icon.
                            if (showClose) {
                                closeParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(this.getContext(), 15.0f), DisplayUtils.dpToPx(this.getContext(), 15.0f));
                                closeParams.topToTop = R.id.qy_banner_view;
                                closeParams.rightToRight = R.id.qy_banner_view;
                                closeParams.rightMargin = margin;
                                closeParams.topMargin = margin;
                                addView(closeIcon, closeParams);
                            }
                        }
                        break;
                    // The title-in style draws the full image and overlays a white single-line
                    // title along its bottom edge.
                    case QYBANNER_TITLEIN:
                        imageParams = new Constraints.LayoutParams(0, 0);
                        imageParams.topToTop = R.id.qy_banner_view;
                        imageParams.leftToLeft = R.id.qy_banner_view;
                        imageParams.rightToRight = R.id.qy_banner_view;
                        imageParams.bottomToBottom = R.id.qy_banner_view;
                        imageParams.dimensionRatio = getImageRatio();
                        addView(imageView, imageParams);

                        badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        badgeParams.leftToLeft = R.id.qy_banner_core;
                        badgeParams.topToTop = R.id.qy_banner_core;
                        badgeParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 5.0f);
                        badgeParams.leftMargin = DisplayUtils.dpToPx(this.getContext(), 5.0f);
                        addView(badgeView, badgeParams);

                        // create banner title.
                        titleView = new TextView(this.getContext());
                        titleView.setId(R.id.qy_banner_title);
                        titleView.setText(title);
                        titleView.setTextColor(Color.WHITE);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 16.0f));
                        titleView.getPaint().setFakeBoldText(true);
                        titleView.setSingleLine();
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        // Width 0 between the image's left and right edges, with a 60dp right
                        // margin, keeps the overlaid title clear of the right end of the image's
                        // bottom edge.
                        titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        titleParams.leftToLeft =  R.id.qy_banner_core;
                        titleParams.rightToRight = R.id.qy_banner_core;
                        titleParams.bottomToBottom = R.id.qy_banner_core;
                        titleParams.leftMargin = DisplayUtils.dpToPx(this.getContext(), 12.0f);
                        titleParams.rightMargin = DisplayUtils.dpToPx(this.getContext(), 60.0f);
                        titleParams.bottomMargin = DisplayUtils.dpToPx(this.getContext(), 7.0f);
                        addView(titleView, titleParams);

                        if (showClose) {
                            closeParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(getContext(), 15.0f), DisplayUtils.dpToPx(getContext(), 15.0f));
                            closeParams.topToTop = R.id.qy_banner_core;
                            closeParams.rightToRight = R.id.qy_banner_core;
                            closeParams.topMargin = DisplayUtils.dpToPx(getContext(), 5);
                            closeParams.rightMargin = DisplayUtils.dpToPx(getContext(), 5);
                            addView(closeIcon, closeParams);
                        }

                        // the download button is attached but hidden in this style.
                        if (ClickThrough.DIRECT_DOWNLOAD.equals(clickType)) {
                            downloadButton.setVisibility(View.GONE);
                            addView(downloadButton);
                        }

                        break;
                    // The title-below style puts the image on top with 12dp side and top margins.
                    // There is no bottom constraint, so the image's height comes only from its
                    // ratio and width.
                    case QYBANNER_TITLEBELOW:
                        imageParams = new Constraints.LayoutParams(0, 0);
                        imageParams.leftToLeft = R.id.qy_banner_view;
                        imageParams.rightToRight = R.id.qy_banner_view;
                        imageParams.topToTop = R.id.qy_banner_view;
                        imageParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 12.0f);
                        imageParams.leftMargin = DisplayUtils.dpToPx(this.getContext(), 12.0f);
                        imageParams.rightMargin = DisplayUtils.dpToPx(this.getContext(), 12.0f);
                        imageParams.dimensionRatio = getImageRatio();
                        addView(imageView, imageParams);

                        // A vertical guideline at 60% of the banner width splits the text column
                        // from the button area. For example, a 1000px-wide banner puts it at
                        // x=600.
                        guideline = new Guideline(getContext());
                        guideline.setId(R.id.qy_banner_title_btn_guideline_v);
                        guidelineParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        guidelineParams.leftToLeft = R.id.parent;
                        guidelineParams.rightToRight = R.id.parent;
                        guidelineParams.guidePercent = 0.6f;
                        guidelineParams.orientation = LinearLayout.VERTICAL;
                        addView(guideline, guidelineParams);

                        // init banner title view.
                        titleView = new TextView(this.getContext());
                        titleView.setId(R.id.qy_banner_title);
                        titleView.setText(title);
                        titleView.setTextColor(Color.BLACK);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 14.0f));
                        titleView.getPaint().setFakeBoldText(true);
                        titleView.setSingleLine();
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        // GONE rather than INVISIBLE, so with no title the name view moves up to
                        // the image and uses its goneTopMargin.
                        titleView.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                        titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        titleParams.topToBottom = R.id.qy_banner_core;
                        titleParams.startToStart =  R.id.qy_banner_core;
                        titleParams.endToStart = R.id.qy_banner_title_btn_guideline_v;
                        titleParams.topMargin = DisplayUtils.dpToPx(getContext(), 7.0f);
                        addView(titleView, titleParams);

                        nameView = new TextView(getContext());
                        nameView.setId(R.id.qy_banner_name);
                        // Overwrites the field with a fixed label prefix. bind re-reads adName
                        // from the ad item each time, so a repeated bind does not stack the
                        // prefix.
                        adName = "广告  " + adName;
                        nameView.setText(adName);
                        nameView.setTextColor(Color.GRAY);
                        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 12.0f));
                        nameView.getPaint().setFakeBoldText(true);
                        nameView.setSingleLine();
                        nameView.setEllipsize(TextUtils.TruncateAt.END);
                        nameParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        nameParams.startToStart =  R.id.qy_banner_core;
                        nameParams.topToBottom = R.id.qy_banner_title;
                        nameParams.bottomToBottom = R.id.qy_banner_view;
                        nameParams.rightToLeft = R.id.qy_banner_title_btn_guideline_v;
                        // Applies when the title is gone, giving the name a 7dp gap under the
                        // image instead of the 2dp gap under the title.
                        nameParams.goneTopMargin = DisplayUtils.dpToPx(getContext(), 7.0f);
                        nameParams.topMargin = DisplayUtils.dpToPx(getContext(), 2.0f);
                        nameParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 7.0f);
                        addView(nameView, nameParams);

                        // init close icon.
                        if (showClose) {
                            closeParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(getContext(), 15.0f), DisplayUtils.dpToPx(getContext(), 15.0f));
                            // Placed in the strip below the image and centered vertically there by
                            // its top and bottom constraints, 10dp from the right edge.
                            closeParams.topToBottom = R.id.qy_banner_core;
                            closeParams.bottomToBottom = R.id.qy_banner_view;
                            closeParams.rightToRight = R.id.qy_banner_view;
                            closeParams.rightMargin = DisplayUtils.dpToPx(getContext(), 10.0f);
                            addView(closeIcon, closeParams);
                        }

                        // create button
                        buttonParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        buttonParams.topToBottom = R.id.qy_banner_core;
                        buttonParams.bottomToBottom = R.id.qy_banner_view;
                        // The close icon only exists as a child when showClose is true, so the
                        // button is placed left of it in that case and at the banner's right edge
                        // otherwise.
                        if (showClose) {
                            buttonParams.rightToLeft = R.id.qy_banner_close_icon;
                        } else {
                            buttonParams.rightToRight = R.id.qy_banner_view;
                        }
                        buttonParams.rightMargin = DisplayUtils.dpToPx(getContext(), 10.0f);
                        if (ClickThrough.DIRECT_DOWNLOAD.equals(clickType)) {
                            addView(downloadButton, buttonParams);
                        } else if (ClickThrough.UNKNOWN.equals(clickType)) {
                            // click through is unknown: no bottom button.
                        } else {
                            addView(textButton, buttonParams);
                        }

                        break;
                    // The title-above style places a 36dp app icon and a title in a header above
                    // the image, then a footer with a text ad label, the app name, the button and
                    // the close icon.
                    case QYBANNER_TITLEABOVE:
                        iconView = new QYNiceImageView(getContext());
                        iconView.setId(R.id.qy_banner_icon);
                        iconView.setImageUrl(iconUrl);
                        iconView.applyIconStyle();
                        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Hidden as GONE when there is no icon URL. The title's goneLeftMargin
                        // then keeps it 12dp from the left edge, the same inset the icon would
                        // have.
                        iconView.setVisibility(StringUtils.isEmpty(iconUrl) ? View.GONE : View.VISIBLE);
                        int realIconWidth = DisplayUtils.dpToPx(getContext(), 36.0f);
                        iconParams = new Constraints.LayoutParams(realIconWidth, realIconWidth);
                        iconParams.topToTop = R.id.qy_banner_view;
                        iconParams.bottomToTop = R.id.qy_banner_core;
                        iconParams.leftToLeft = R.id.qy_banner_view;
                        iconParams.leftMargin = DisplayUtils.dpToPx(this.getContext(), 12.0f);
                        iconParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 10.0f);
                        iconParams.bottomMargin = DisplayUtils.dpToPx(this.getContext(), 10.0f);
                        addView(iconView, iconParams);

                        // create title view.
                        titleView = new TextView(this.getContext());
                        titleView.setId(R.id.qy_banner_title);
                        titleView.setText(title);
                        titleView.setTextColor(Color.BLACK);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 14.0f));
                        titleView.getPaint().setFakeBoldText(true);
                        titleView.setSingleLine();
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        titleView.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                        titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        titleParams.topToTop = R.id.qy_banner_view;
                        titleParams.bottomToTop = R.id.qy_banner_core;
                        titleParams.startToEnd = R.id.qy_banner_icon;
                        titleParams.endToEnd = R.id.qy_banner_view;
                        titleParams.leftMargin = DisplayUtils.dpToPx(this.getContext(), 8.0f);
                        // The 74dp right margin keeps the single-line title short of the right
                        // edge.
                        titleParams.rightMargin = DisplayUtils.dpToPx(this.getContext(), 74.0f);
                        titleParams.goneLeftMargin = DisplayUtils.dpToPx(this.getContext(), 12.0f);
                        addView(titleView, titleParams);

                        // init ad image view.
                        imageParams = new Constraints.LayoutParams(0, 0);
                        imageParams.dimensionRatio = getImageRatio();
                        imageParams.leftToLeft = R.id.qy_banner_view;
                        imageParams.rightToRight = R.id.qy_banner_view;
                        imageParams.topToTop = R.id.qy_banner_view;
                        // The header is 36dp of icon plus 10dp top and 10dp bottom margins, which
                        // gives 56dp. When both icon and title are GONE there is no header and the
                        // image starts at the top. This line must come after both visibilities are
                        // set.
                        imageParams.topMargin = DisplayUtils.dpToPx(this.getContext(), (iconView.getVisibility() == View.GONE && titleView.getVisibility() == View.GONE) ? 0.0f : 56.0f);
                        addView(imageView, imageParams);

                        // A text label is used instead of the badge image in this style. It is
                        // pinned to the bottom-left of the footer below the image.
                        TextView adTagTextView = new TextView(getContext());
                        adTagTextView.setText("广告");
                        adTagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 12.0f));
                        adTagTextView.setId(R.id.qy_ad_badge_text);
                        adTagTextView.setTextColor(0xFF6D7380);
                        adTagTextView.getPaint().setFakeBoldText(true);
                        LayoutParams adTagTextParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        adTagTextParams.topToBottom = R.id.qy_banner_core;
                        adTagTextParams.bottomToBottom = R.id.qy_banner_view;
                        adTagTextParams.leftToLeft = R.id.qy_banner_view;
                        adTagTextParams.leftMargin = DisplayUtils.dpToPx(getContext(), 12.0f);
                        addView(adTagTextView, adTagTextParams);

                        nameView = new TextView(getContext());
                        nameView.setId(R.id.qy_banner_name);
                        nameView.setText(adName);
                        nameView.setTextColor(0xFF6D7380);
                        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 12.0f));
                        nameView.getPaint().setFakeBoldText(true);
                        nameView.setSingleLine();
                        nameView.setEllipsize(TextUtils.TruncateAt.END);
                        nameView.setVisibility(StringUtils.isEmpty(adName) ? View.GONE : View.VISIBLE);
                        nameParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        // The name stretches from the label's right edge to the button's left. If
                        // it is GONE, views constrained to it use its position with no width, and
                        // its own goneLeftMargin applies.
                        nameParams.leftToRight = R.id.qy_ad_badge_text;
                        nameParams.rightToLeft = R.id.qy_banner_download_btn;
                        nameParams.topToBottom = R.id.qy_banner_core;
                        nameParams.bottomToBottom = R.id.qy_banner_view;
                        nameParams.leftMargin = DisplayUtils.dpToPx(getContext(), 9.0f);
                        nameParams.goneLeftMargin = DisplayUtils.dpToPx(getContext(), 12.0f);
                        addView(nameView, nameParams);

                        // init close icon.
                        if (showClose) {
                            closeParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(getContext(), 15.0f), DisplayUtils.dpToPx(getContext(), 15.0f));
                            closeParams.topToBottom = R.id.qy_banner_core;
                            closeParams.bottomToBottom = R.id.qy_banner_view;
                            closeParams.rightToRight = R.id.qy_banner_view;
                            closeParams.rightMargin = DisplayUtils.dpToPx(getContext(), 10.0f);
                            addView(closeIcon, closeParams);
                        }

                        // create button
                        buttonParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        buttonParams.topToBottom = R.id.qy_banner_core;
                        buttonParams.bottomToBottom = R.id.qy_banner_view;
                        if (showClose) {
                            buttonParams.rightToLeft = R.id.qy_banner_close_icon;
                        } else {
                            buttonParams.rightToRight = R.id.qy_banner_view;
                        }
                        buttonParams.topMargin = DisplayUtils.dpToPx(getContext(), 8.0f);
                        buttonParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 8.0f);
                        buttonParams.rightMargin = DisplayUtils.dpToPx(getContext(), 10.0f);
                        if (ClickThrough.DIRECT_DOWNLOAD.equals(clickType)) {
                            addView(downloadButton, buttonParams);
                        } else if (ClickThrough.UNKNOWN.equals(clickType)) {
                            // click through is unknown: no bottom button.
                        } else {
                            addView(textButton, buttonParams);
                        }
                        break;
                    // Any other style gets the full image with the badge and close icon overlaid
                    // on its top corners, and no title or visible button.
                    default:
                        imageParams = new LayoutParams(0, 0);
                        imageParams.topToTop = R.id.qy_banner_view;
                        imageParams.leftToLeft = R.id.qy_banner_view;
                        imageParams.rightToRight = R.id.qy_banner_view;
                        imageParams.bottomToBottom = R.id.qy_banner_view;
                        imageParams.dimensionRatio = getImageRatio();
                        addView(imageView, imageParams);

                        badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        badgeParams.topToTop = R.id.qy_banner_core;
                        badgeParams.leftToLeft = R.id.qy_banner_core;
                        badgeParams.topMargin = DisplayUtils.dpToPx(getContext(), 5.0f);
                        badgeParams.leftMargin = DisplayUtils.dpToPx(getContext(), 5.0f);
                        addView(badgeView, badgeParams);

                        if (showClose) {
                            closeParams = new Constraints.LayoutParams(DisplayUtils.dpToPx(getContext(), 15.0f), DisplayUtils.dpToPx(getContext(), 15.0f));
                            closeParams.topToTop = R.id.qy_banner_core;
                            closeParams.rightToRight = R.id.qy_banner_core;
                            closeParams.topMargin = DisplayUtils.dpToPx(getContext(), 5.0f);
                            closeParams.rightMargin = DisplayUtils.dpToPx(getContext(), 5.0f);
                            addView(closeIcon, closeParams);
                        }

                        // the download button is attached but hidden in this style.
                        if (ClickThrough.DIRECT_DOWNLOAD.equals(clickType)) {
                            downloadButton.setVisibility(View.GONE);
                            addView(downloadButton);
                        }
                        break;
                }
        }

        // Set for every material type, including ones that got no child views. Taps on the banner
        // itself record a press position and dispatch a click event.
        setOnTouchListener(this);
        this.setOnClickListener(this);
    }

    /**
     * set the listener to handle the ad events.
     *
     * @param listener the listener of the banner events.
     */
    public void setListener(@NonNull BannerListener listener) {
        // Each call replaces the previous listener. Only a weak reference is kept, so see the
        // field note on keeping the listener alive.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onValueChanged(Integer value) {
        // Auto-unboxing makes a null value throw NullPointerException here. A non-null value is
        // passed to the listener's onValueReported, and is dropped if the listener is unset or
        // collected.
        int intValue = value;
        WeakReference<BannerListener> weakRef = this.listener;
        if (weakRef != null) {
            BannerListener bannerListener = weakRef.get();
            if (bannerListener != null) {
                bannerListener.onValueReported(intValue);
            }
        }
    }

    /**
     * Sets show close.
     *
     * @param refShowClose the show close
     */
    public void setShowClose(boolean refShowClose) {
        // Has effect only when called before bind, because bind reads showClose while it adds
        // views.
        showClose = refShowClose;
    }

    /**
     * Creates the banner image view.
     */
    protected void initImage() {
        // The image gets the qy_banner_core id that the style constraints anchor to. The field is
        // typed as View, so each QYNiceImageView call needs the cast.
        imageView = new QYNiceImageView(getContext());
        imageView.setId(R.id.qy_banner_core);
        ((QYNiceImageView) imageView).setClickDelegate(this);
        ((QYNiceImageView) imageView).setImageUrl(imageUrl);
        ((QYNiceImageView) imageView).setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Resolve the style of ad to get the image ratio.
     *
     * @return the dimension ratio of the image
     */
    protected String getImageRatio() {
        // The string is used as ConstraintLayout's dimensionRatio. With width 0 the height follows
        // from it; for example, a 2:1 ratio on a 1000px-wide image gives a height of 500px.
        return bannerStyle.getImageRadio();
    }

    /**
     * Clear all views.
     */
    protected void clearViews() {
        // Removes the child views only. The fields still refer to the old views until the next
        // bind replaces them.
        removeAllViews();
    }

    /**
     * Hide badge.
     */
    public void hideBadge() {
        // Null-checked because the badge is only created for the handled material types, and not
        // at all before bind.
        if (null != badgeView) {
            badgeView.setVisibility(GONE);
        }
    }

    /**
     * Hide title.
     */
    protected final void hideTitle() {
        // Acts only in the title-in style, where the title is overlaid on the image. Other styles
        // keep their title as it is.
        if (titleView != null && QyBannerStyle.QYBANNER_TITLEIN == bannerStyle) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Close-icon taps open the report dialog anchored to the icon, with this view as its
        // listener. They return before any click event is built, so the listener gets no click for
        // them.
        if (v == closeIcon) {
            new ReportDialog(getContext()).setReportListener(this).show(closeIcon);
            return;
        }

        ClickArea clickArea;
        // An identity check. When textButton is null, it cannot match the non-null view that was
        // tapped.
        if (v == downloadButton || v == textButton) {
            clickArea = ClickArea.BUTTON;
        } else {
            clickArea = resolveClickType(v);
        }

        // The position is the last recorded press, so it is only as current as the latest
        // ACTION_DOWN seen in onTouch.
        ClickEvent event = new ClickEvent.ClickEventBuilder()
                .setClickArea(clickArea)
                .setViewIdentifier(CommonUtils.getViewIdentifier(v))
                .setPosition(pressX, pressY)
                .build();

        // downloadButton is non-null for any DIRECT_DOWNLOAD ad, so the mode is set for clicks on
        // the image or banner too, not only on the button. Installed sets mode 1 and attaches the
        // button's extra info. Any other status but idle sets mode 2. Idle, or no download
        // button, leaves the mode unset.
        if (downloadButton != null) {
            if (downloadButton.getStatus() == DownloadBinder.STATUS_INSTALLED) {
                event.setMode(1);
                event.setPayload(downloadButton.getExtraInfo());
            } else if (downloadButton.getStatus() != DownloadBinder.STATUS_IDLE) {
                event.setMode(2);
            }
        }

        dispatchEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch, which skips the view's own click handling. With no
        // listener set, or on every move event, taps here therefore never reach onClick.
        if (listener == null || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
             return true;
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down event updates the press point. Other actions, such as ACTION_UP, fall
            // through unchanged.
            pressX = (int) CommonUtils.getTouchX(view, motionEvent);
            pressY = (int) CommonUtils.getTouchY(view, motionEvent);
        }

        // Returning false lets the view's normal touch handling continue, so the click still fires
        // and onClick runs with the recorded position.
        return false;
    }
}
