/*
 * Lets the user write a moments post of text plus either up to nine images or a single video, with
 * an optional place, and then publishes it. Picked media pass through handleMediaResult into
 * selectedImages or videoPath. A video's cover and duration are read on the single-thread executor
 * and applied on the main thread only if requestId has not moved on. Locating runs as a chain:
 * permission check, then a recent last-known fix, then each enabled provider in turn. Every step
 * is guarded by locationRequestId and by 4-second per-provider and 12-second overall timeouts, and
 * reverse geocoding then fills the location fields. publish reads those fields back, uploads
 * images or the video and its cover through MomentsRepository, then creates the post, while
 * isPublishing and isProcessingVideo keep both publish controls disabled.
 */
package com.chat.uikit.moments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.glide.ChooseMimeType;
import com.chat.base.glide.ChooseResultModel;
import com.chat.base.utils.DensityUtils;
import com.chat.base.utils.DialogManager;
import com.chat.base.utils.VideoMetaUtils;

import app.ui.binding.RegistrationFormBinding;
import imageloader.ImageLoader;
import imageloader.MediaItem;
import resources.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发布朋友圈动态。支持多图九宫格、视频和地点选择。
 */
public class MomentPublishActivity extends WKBaseActivity<RegistrationFormBinding> implements MomentsBadgeManager.BadgeListener {

    // 位置输入无效时返回的标记对象
    private static final MomentsData.Location EMPTY_LOCATION = new MomentsData.Location();

    /**
     * Unique per instance (built from identityHashCode), so registering in initView and
     * unregistering in onDestroy touch only this activity's MomentsBadgeManager listener.
     */
    private final String listenerTag = "moment_publish_" + System.identityHashCode(this);
    /**
     * Local image paths in grid and upload order. handleMediaResult keeps it at nine entries or
     * fewer, and it is empty whenever a video is selected.
     */
    private final List<String> selectedImages = new ArrayList<>();
    /**
     * The empty string, never null, means no video; every check uses TextUtils.isEmpty, so a
     * non-empty value is the only sign a video is selected.
     */
    private String videoPath = "";
    /**
     * Set by onVideoInfoReady only when the thumbnail exists as a non-empty file; while empty, the
     * grid draws the video tile from videoPath itself.
     */
    private String videoCoverPath = "";
    /**
     * Whole seconds, clamped by onVideoInfoReady to 0..86400, and sent as the video's duration
     * when publishing.
     */
    private int videoDuration;

    // 每次媒体选择变化时递增，用于丢弃过期的视频处理结果
    private int requestId;
    /**
     * True from the moment publish passes validation until onPublishFailed; it blocks picking,
     * removing and a second publish.
     */
    private boolean isPublishing;
    /**
     * True while a video's cover and duration are still loading; publishing waits until it clears.
     */
    private boolean isProcessingVideo;
    private boolean isLoadingShown;

    /**
     * Background work posts its results back through this main-looper handler, so the state fields
     * and views are only changed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker, so video-info reads and geocoding run one after another and never in
     * parallel; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Generation counter for locating. startLocating, resetLocationRequest and a null fix each
     * bump it, so callbacks that captured an older value return early.
     */
    private int locationRequestId;
    /**
     * Index into providers currently being tried, or -1 when none. Callbacks compare it with the
     * index they captured, so a late answer from a provider already given up on is dropped.
     */
    private int providerIndex = -1;
    /**
     * Enabled providers in the order GPS, network, passive. startLocating rebuilds it on each
     * attempt.
     */
    private final List<String> providers = new ArrayList<>();
    /**
     * Registered as a field initializer, during construction, which the Activity Result API
     * requires to happen before the activity starts.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * Overall 12-second deadline for the whole locating attempt. It is cleared once a fix arrives
     * or the request is reset.
     */
    private Runnable locationTimeout;
    /**
     * Per-provider 4-second deadline; when it fires, tryProvider moves on to the next provider.
     */
    private Runnable providerTimeout;
    /**
     * Handle for the API 30+ getCurrentLocation request. cancelLocationUpdates cancels it together
     * with the older-API listener below.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Single-update listener used below API 30. It has to be removed from LocationManager
     * explicitly, which cancelLocationUpdates does.
     */
    private LocationListener locationListener;
    /**
     * Set first in onDestroy, so isUiActive is already false for any callback that runs during
     * teardown.
     */
    private boolean destroyed;

    /**
     * Either fine or coarse being granted is enough to start locating; if both are denied, a toast
     * explains that permission is needed. Results that arrive after the screen is closing are
     * ignored.
     */
    @SuppressLint("MissingPermission")
    private void onPermissionResult(Map<String, Boolean> permissions) {
        if (!isUiActive()) return;
        if (Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_FINE_LOCATION))
                || Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            startLocating();
        } else {
            showToast(R.string.moments_location_permission);
        }
    }

    @Override
    protected RegistrationFormBinding getViewBinding() {
        return RegistrationFormBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Registered before the views are wired; onEnabledChanged may then finish the activity at
        // any time.
        MomentsBadgeManager.getInstance().registerListener(listenerTag, this);
        wkVBinding.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the raw, untrimmed length, e.g. "hi  " counts as 4, while publish applies
                // its 2000 limit to the trimmed text.
                wkVBinding.titleText.setText(getString(R.string.moments_content_count, s == null ? 0 : s.length()));
                updatePublishState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first render shows no media, a count of 0 and the add tile; publish stays disabled
        // until text or media exist.
        refreshMediaGrid();
        updatePublishState();
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.moments_publish);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.moments_publish_action);
    }

    @Override
    protected void rightLayoutClick() {
        publish();
    }

    @Override
    protected void initListener() {
        // formContainer acts as the add-media tile; refreshMediaGrid hides it when a video is
        // selected or nine images are chosen.
        wkVBinding.formContainer.setOnClickListener(v -> pickMedia());
        wkVBinding.submitButton.setOnClickListener(v -> publish());
        wkVBinding.passwordRow.setOnClickListener(v -> showLocationOptions());
    }

    /**
     * Offers two actions in a bottom sheet: locate now (through the permission check) or clear the
     * place fields.
     */
    @SuppressLint("MissingPermission")
    private void showLocationOptions() {
        List<BottomSheetItem> items = new ArrayList<>();
        items.add(new BottomSheetItem(getString(R.string.moments_location_current), 0, this::requestLocationPermission));
        items.add(new BottomSheetItem(getString(R.string.moments_location_clear), 0, this::clearLocation));
        DialogManager.getInstance().showBottomSheet(this, getString(R.string.moments_location_title), false, items);
    }

    /**
     * If either location permission is already held, locating starts at once. Otherwise both are
     * requested, and the answer arrives in onPermissionResult.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationPermission() {
        boolean hasFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (hasFine || hasCoarse) {
            startLocating();
            return;
        }
        permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    @SuppressLint("MissingPermission")
    private void startLocating() {
        if (!isUiActive()) return;
        // Resetting first cancels any earlier attempt and bumps locationRequestId, so that
        // attempt's pending callbacks become stale.
        resetLocationRequest();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null) {
            showToast(R.string.moments_location_failed);
            return;
        }
        // A provider that is disabled, or whose status check throws, is left out. If none remain,
        // locating fails at once without showing the loading popup.
        providers.clear();
        addProviderIfEnabled(locationManager, LocationManager.GPS_PROVIDER);
        addProviderIfEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
        addProviderIfEnabled(locationManager, LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            showToast(R.string.moments_location_failed);
            return;
        }

        // Every callback of this attempt captures this id and acts only while it still equals
        // locationRequestId.
        final int currentRequestId = ++locationRequestId;
        loadingPopup.setTitle(getString(R.string.moments_location_locating));
        loadingPopup.show();
        locationTimeout = () -> onLocationTimeout(currentRequestId);
        // Overall deadline. With three providers at 4 seconds each, the last per-provider timeout
        // falls at the same moment as this one.
        mainHandler.postDelayed(locationTimeout, 12_000L);

        // A fix no older than ten minutes finishes the attempt immediately, without asking any
        // provider.
        Location recent = findRecentLocation(locationManager);
        if (recent != null) {
            onLocationFound(recent, currentRequestId);
            return;
        }
        tryProvider(locationManager, 0, currentRequestId);
    }

    /**
     * The contains check prevents duplicate entries; an exception from isProviderEnabled counts as
     * disabled.
     */
    private void addProviderIfEnabled(LocationManager locationManager, String provider) {
        try {
            if (locationManager.isProviderEnabled(provider) && !providers.contains(provider)) {
                providers.add(provider);
            }
        } catch (Exception ignored) {
        }
    }

    private void onLocationTimeout(int currentRequestId) {
        // Only the attempt still current fails here; an attempt already superseded or finished
        // ignores its own timeout.
        if (currentRequestId != locationRequestId || !isUiActive()) return;
        resetLocationRequest();
        loadingPopup.dismiss();
        showToast(R.string.moments_location_failed);
    }

    /**
     * Returns the newest last-known fix within ten minutes of now, in either direction, skipping
     * fixes with a non-positive time. Example: fixes at now-2 min and now-8 min give the 2-minute
     * one, and a fix at now-11 min is skipped. Returns null if none qualify.
     */
    @SuppressLint("MissingPermission")
    private Location findRecentLocation(LocationManager locationManager) {
        Location best = null;
        long now = System.currentTimeMillis();
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null || location.getTime() <= 0L || Math.abs(now - location.getTime()) > 10 * 60 * 1000L) continue;
                if (best == null || location.getTime() > best.getTime()) best = location;
            } catch (Exception ignored) {
            }
        }
        return best;
    }

    /**
     * Tries providers one at a time, starting at index. Each provider ends in a fix, a null
     * result, an exception or its 4-second timeout, and all but the fix move on to index+1.
     * Example: GPS times out at 4 s, network returns null at 5 s, then passive is asked.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    private void tryProvider(LocationManager locationManager, int index, int currentRequestId) {
        if (!isUiActive() || currentRequestId != locationRequestId) return;
        // Every provider has been tried without a fix, so the attempt ends with a failure toast.
        if (index >= providers.size()) {
            resetLocationRequest();
            loadingPopup.dismiss();
            showToast(R.string.moments_location_failed);
            return;
        }

        String provider = providers.get(index);
        // providerIndex is set before the earlier request is cancelled, so a late answer from the
        // previous provider fails its index check.
        providerIndex = index;
        cancelLocationUpdates();
        cancelProviderTimeout();
        // The timeout advances only if this attempt and this provider are still the ones being
        // tried; a fix or a newer request makes it a no-op.
        providerTimeout = () -> {
            if (currentRequestId == locationRequestId && providerIndex == index && isUiActive()) {
                tryProvider(locationManager, index + 1, currentRequestId);
            }
        };
        mainHandler.postDelayed(providerTimeout, 4_000L);

        try {
            // API 30+ uses a cancellable one-shot getCurrentLocation on the main executor; older
            // versions use requestSingleUpdate with callbacks on the main looper. Both results are
            // handled the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cancellationSignal = new CancellationSignal();
                locationManager.getCurrentLocation(provider, cancellationSignal, getMainExecutor(), location -> {
                    // A null location means this provider gave no fix, so the chain moves on
                    // instead of failing.
                    if (currentRequestId != locationRequestId || providerIndex != index) return;
                    cancelProviderTimeout();
                    if (location == null) tryProvider(locationManager, index + 1, currentRequestId);
                    else onLocationFound(location, currentRequestId);
                });
            } else {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (currentRequestId != locationRequestId || providerIndex != index) return;
                        cancelProviderTimeout();
                        if (location == null) tryProvider(locationManager, index + 1, currentRequestId);
                        else onLocationFound(location, currentRequestId);
                    }

                    @Override
                    public void onStatusChanged(String changedProvider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String changedProvider) {
                    }

                    @Override
                    public void onProviderDisabled(String changedProvider) {
                    }
                };
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            }
        } catch (Exception ignored) {
            // If the request call throws, for example because a permission was revoked, the next
            // provider is tried at once rather than waiting for the timeout.
            cancelProviderTimeout();
            tryProvider(locationManager, index + 1, currentRequestId);
        }
    }

    /**
     * Stops all pending provider work and the overall timeout. A null location bumps the id so
     * nothing later from this attempt is used.
     */
    private void onLocationFound(Location location, int currentRequestId) {
        if (currentRequestId != locationRequestId || !isUiActive()) return;
        providerIndex = -1;
        cancelLocationUpdates();
        cancelProviderTimeout();
        if (locationTimeout != null) {
            mainHandler.removeCallbacks(locationTimeout);
            locationTimeout = null;
        }
        if (location == null) {
            locationRequestId++;
            loadingPopup.dismiss();
            showToast(R.string.moments_location_failed);
            return;
        }
        loadingPopup.dismiss();
        // Coordinates and a placeholder name appear at once, and the geocoded name replaces them
        // later.
        fillLocationFields(location, getString(R.string.moments_location_selected), "");
        // Geocoding runs off the main thread with the same id, so clearing or restarting in the
        // meantime makes its result stale.
        executor.execute(() -> reverseGeocode(location, currentRequestId));
    }

    private void reverseGeocode(Location location, int currentRequestId) {
        String name = "";
        String address = "";
        try {
            if (Geocoder.isPresent()) {
                List<Address> results = new Geocoder(this, Locale.getDefault()).getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1
                );
                if (results != null && !results.isEmpty()) {
                    Address result = results.get(0);
                    name = firstNonEmpty(result.getFeatureName(), result.getSubLocality(), result.getLocality(), result.getAdminArea());
                    address = result.getAddressLine(0);
                }
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(name)) name = getString(R.string.moments_location_selected);
        String finalName = name;
        String finalAddress = address == null ? "" : address;
        mainHandler.post(() -> onAddressResolved(currentRequestId, location, finalName, finalAddress));
    }

    /**
     * Example: ("", null, "Pudong", "Shanghai") returns "Pudong"; if every value is empty or null,
     * it returns "".
     */
    private String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return value;
        }
        return "";
    }

    /**
     * Ignored if the user cleared the place or started a new lookup after this geocode began.
     */
    private void onAddressResolved(int currentRequestId, Location location, String name, String address) {
        if (currentRequestId != locationRequestId || !isUiActive()) return;
        fillLocationFields(location, name, address);
    }

    /**
     * The edit fields are what buildLocationFromInput reads back; the labels only display the
     * result. Coordinates use six decimals with Locale.US so the decimal point is '.', e.g.
     * 31.2304 becomes "31.230400", which Double.parseDouble accepts.
     */
    private void fillLocationFields(Location location, String name, String address) {
        wkVBinding.addressEdit.setText(name);
        wkVBinding.phoneEdit.setText(address);
        wkVBinding.emailEdit.setText(String.format(Locale.US, "%.6f", location.getLatitude()));
        wkVBinding.passwordEdit.setText(String.format(Locale.US, "%.6f", location.getLongitude()));
        wkVBinding.passwordLabel.setText(name);
        wkVBinding.nameLabel.setText(address);
        wkVBinding.nameLabel.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
    }

    /**
     * Resetting cancels any in-flight lookup so a late geocode cannot refill the fields. An empty
     * addressEdit makes publish send no location.
     */
    private void clearLocation() {
        if (!isUiActive()) return;
        resetLocationRequest();
        wkVBinding.addressEdit.setText("");
        wkVBinding.phoneEdit.setText("");
        wkVBinding.emailEdit.setText("");
        wkVBinding.passwordEdit.setText("");
        wkVBinding.passwordLabel.setText(R.string.moments_location_clear);
        wkVBinding.nameLabel.setText("");
        wkVBinding.nameLabel.setVisibility(View.GONE);
    }

    private void resetLocationRequest() {
        // Bumping the id first makes every callback already queued for the old attempt stale, even
        // ones this method cannot remove.
        locationRequestId++;
        providerIndex = -1;
        if (locationTimeout != null) {
            mainHandler.removeCallbacks(locationTimeout);
            locationTimeout = null;
        }
        cancelProviderTimeout();
        cancelLocationUpdates();
    }

    private void cancelProviderTimeout() {
        if (providerTimeout != null) {
            mainHandler.removeCallbacks(providerTimeout);
            providerTimeout = null;
        }
    }

    /**
     * Cancels whichever single request is pending, the API 30+ signal or the older listener, and
     * clears both so a second call does nothing.
     */
    private void cancelLocationUpdates() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (locationListener != null) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Allows up to nine items of any media type per pick; the mixing and count rules are enforced
     * in handleMediaResult.
     */
    private void pickMedia() {
        if (isPublishing) return;
        ImageLoader.getInstance().pickImages(this, 9, false, ChooseMimeType.all, false, new ImageLoader.PickCallback() {
            @Override
            public void onSelected(List<MediaItem> list) {
                handleMediaResult(list);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void handleMediaResult(List<MediaItem> mediaResults) {
        // Bumping requestId discards any video info still loading for the previous selection.
        requestId++;
        isProcessingVideo = false;
        // An empty or cancelled result keeps the current selection.
        if (mediaResults == null || mediaResults.isEmpty()) {
            refreshMediaGrid();
            return;
        }

        List<String> imagePaths = new ArrayList<>();
        String pickedVideoPath = "";
        int videoSelected = 0;
        // Null items and items without a path are skipped. Videos are counted, and the last
        // video's path is kept.
        for (MediaItem result : mediaResults) {
            if (result == null || TextUtils.isEmpty(result.path)) continue;
            if (result.type == ChooseResultModel.video) {
                videoSelected++;
                pickedVideoPath = result.path;
            }
            else imagePaths.add(result.path);
        }

        // Rejected cases: more than one video, or a video mixed with images picked now or already
        // selected. Example: two images are selected and one video is picked, so a toast is shown
        // and the selection stays unchanged.
        if (videoSelected > 1 || (videoSelected > 0 && (!imagePaths.isEmpty() || !selectedImages.isEmpty()))) {
            showToast(R.string.moments_media_mixed);
            refreshMediaGrid();
            return;
        }

        if (videoSelected == 1) {
            selectedImages.clear();
            videoPath = pickedVideoPath;
            videoCoverPath = "";
            videoDuration = 0;
        } else {
            videoPath = "";
            videoCoverPath = "";
            videoDuration = 0;
            for (String path : imagePaths) {
                if (!selectedImages.contains(path) && selectedImages.size() < 9) {
                    selectedImages.add(path);
                }
            }
        }

        if (!TextUtils.isEmpty(videoPath)) {
            startVideoProcessing(videoPath, requestId);
        }
        refreshMediaGrid();
        updatePublishState();
    }

    /**
     * Disables publishing and shows the processing footer until onVideoInfoReady runs for this
     * requestId.
     */
    private void startVideoProcessing(String selectedVideoPath, int currentRequestId) {
        isProcessingVideo = true;
        updatePublishState();
        wkVBinding.footerText.setVisibility(View.VISIBLE);
        wkVBinding.footerText.setText(R.string.moments_video_processing);
        executor.execute(() -> loadVideoInfo(selectedVideoPath, currentRequestId));
    }

    /**
     * Runs on the executor; both values come from VideoMetaUtils, and only the main thread applies
     * them.
     */
    private void loadVideoInfo(String path, int currentRequestId) {
        String cover = VideoMetaUtils.getInstance().getThumbnailPath(path);
        long duration = VideoMetaUtils.getInstance().getDuration(path);
        mainHandler.post(() -> onVideoInfoReady(currentRequestId, cover, duration));
    }

    private void onVideoInfoReady(int currentRequestId, String cover, long durationMs) {
        // Stale results, from a newer pick or removal or a closing screen, are dropped, and the
        // flags stay as the newer state set them.
        if (currentRequestId != requestId || isFinishing() || isDestroyed()) return;
        videoCoverPath = isValidVideoFile(cover) ? cover : "";
        // Milliseconds to whole seconds, clamped to 0..86400. Examples: 12_345 gives 12, -5 gives
        // 0, and two days gives 86400.
        videoDuration = (int) Math.min(86_400L, Math.max(0L, durationMs / 1000L));
        isProcessingVideo = false;
        wkVBinding.footerText.setVisibility(View.GONE);
        refreshMediaGrid();
        updatePublishState();
    }

    private boolean isValidVideoFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Rebuilds the whole grid each time: images first, then the video tile last (cover if known,
     * otherwise the video path). Tile width example: 1080 px screen, dp(72) = 216 px at 3x
     * density, so (1080 - 216) / 3 = 288 px square.
     */
    private void refreshMediaGrid() {
        wkVBinding.fieldGrid.removeAllViews();
        List<String> mediaPaths = new ArrayList<>(selectedImages);
        if (!TextUtils.isEmpty(videoPath)) mediaPaths.add(TextUtils.isEmpty(videoCoverPath) ? videoPath : videoCoverPath);
        int itemWidth = (getResources().getDisplayMetrics().widthPixels - DensityUtils.dp(72)) / 3;
        boolean isVideo = !TextUtils.isEmpty(videoPath);
        wkVBinding.errorText.setText(getString(R.string.moments_media_count, mediaPaths.size()));

        for (int i = 0; i < mediaPaths.size(); i++) {
            String item = mediaPaths.get(i);
            FrameLayout frame = new FrameLayout(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = itemWidth;
            params.height = itemWidth;
            params.setMargins(0, 0, DensityUtils.dp(5), DensityUtils.dp(5));
            frame.setLayoutParams(params);

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.drawable.bg_moment_placeholder);
            imageView.setClipToOutline(true);
            frame.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
            // Without a cover yet, the video tile is drawn from the video file itself.
            if (isVideo && i == mediaPaths.size() - 1 && TextUtils.isEmpty(videoCoverPath)) {
                BitmapLoader.load(imageView, videoPath);
            } else {
                ImageLoader.getInstance().load(this, item, imageView);
            }

            if (isVideo && i == mediaPaths.size() - 1) {
                ImageView playIcon = new ImageView(this);
                playIcon.setImageResource(R.drawable.icon_play_btn_video_gl);
                FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(DensityUtils.dp(34), DensityUtils.dp(34));
                playParams.gravity = Gravity.CENTER;
                frame.addView(playIcon, playParams);
            }

            ImageView remove = new ImageView(this);
            remove.setImageResource(R.drawable.ic_delete_c);
            remove.setBackgroundResource(R.drawable.bg_group_avatar_remove);
            remove.setContentDescription(getString(R.string.moments_remove_media));
            remove.setPadding(DensityUtils.dp(4), DensityUtils.dp(4), DensityUtils.dp(4), DensityUtils.dp(4));
            FrameLayout.LayoutParams removeParams = new FrameLayout.LayoutParams(DensityUtils.dp(26), DensityUtils.dp(26));
            removeParams.gravity = Gravity.TOP | Gravity.END;
            removeParams.setMargins(0, DensityUtils.dp(4), DensityUtils.dp(4), 0);
            frame.addView(remove, removeParams);
            // The position is copied for the lambda. For the video tile it is not used, because
            // removeMedia clears the video whatever the index.
            int index = i;
            remove.setOnClickListener(v -> removeMedia(index));
            wkVBinding.fieldGrid.addView(frame);
        }
        // The add tile shows only when no video is selected and fewer than nine images are, and it
        // is disabled while publishing or processing.
        wkVBinding.formContainer.setVisibility((!isVideo && selectedImages.size() < 9) ? View.VISIBLE : View.GONE);
        wkVBinding.formContainer.setEnabled(!isPublishing && !isProcessingVideo);
    }

    private void removeMedia(int index) {
        if (isPublishing) return;
        // Bumping requestId drops any pending video-info result, so a removed video cannot
        // reappear with a cover.
        requestId++;
        isProcessingVideo = false;
        wkVBinding.footerText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(videoPath)) {
            videoPath = "";
            videoCoverPath = "";
            videoDuration = 0;
        } else if (index >= 0 && index < selectedImages.size()) {
            selectedImages.remove(index);
        }
        refreshMediaGrid();
        updatePublishState();
    }

    /**
     * Enabled when there is trimmed text or any media, and neither publishing nor video processing
     * is under way. Returns early until the binding exists.
     */
    private void updatePublishState() {
        if (wkVBinding == null) return;
        boolean enabled = (!wkVBinding.nameEdit.getText().toString().trim().isEmpty()
                || !selectedImages.isEmpty() || !TextUtils.isEmpty(videoPath))
                && !isPublishing && !isProcessingVideo;
        setPublishEnabled(enabled);
    }

    private void setPublishEnabled(boolean enabled) {
        wkVBinding.submitButton.setEnabled(enabled);
        // rightTv belongs to the base layout; it is dimmed to 45% opacity when disabled.
        TextView rightTv = findViewById(base.R.id.rightTv);
        if (rightTv != null) {
            rightTv.setEnabled(enabled);
            rightTv.setAlpha(enabled ? 1f : 0.45f);
        }
    }

    /**
     * Validates in order: not already publishing, video processing finished, trimmed text within
     * 2000 characters, something to post, then a valid location. Only then does it lock the UI and
     * pick the upload path.
     */
    private void publish() {
        if (isPublishing) return;
        if (isProcessingVideo) {
            showToast(R.string.moments_video_processing);
            return;
        }
        String content = wkVBinding.nameEdit.getText().toString().trim();
        if (content.length() > 2000) {
            showToast(R.string.moments_content_limit);
            return;
        }
        if (content.isEmpty() && selectedImages.isEmpty() && TextUtils.isEmpty(videoPath)) {
            showToast(R.string.moments_publish_empty);
            return;
        }
        MomentsData.Location location = buildLocationFromInput();
        // A null location means no place was entered. EMPTY_LOCATION, compared by identity, means
        // the input was invalid and a toast was already shown.
        if (location == EMPTY_LOCATION) return;

        // The flag is set before refreshMediaGrid so the add tile renders disabled during upload.
        isPublishing = true;
        updatePublishState();
        refreshMediaGrid();
        showLoading(getString(R.string.moments_publishing));

        // Images and a video never coexist, so at most one of the upload paths applies; text-only
        // posts skip uploading.
        if (!selectedImages.isEmpty()) {
            uploadImagesThenPublish(content, location);
        } else if (!TextUtils.isEmpty(videoPath)) {
            uploadVideoThenPublish(content, location);
        } else {
            createMoment(content, new ArrayList<>(), null, location);
        }
    }

    /**
     * Returns null when the name is empty. Empty latitude or longitude becomes 0. Out-of-range
     * values, e.g. latitude 200, and unparsable text each toast and return EMPTY_LOCATION.
     */
    private MomentsData.Location buildLocationFromInput() {
        String name = wkVBinding.addressEdit.getText().toString().trim();
        if (name.isEmpty()) return null;
        MomentsData.Location location = new MomentsData.Location();
        location.name = name;
        location.address = wkVBinding.phoneEdit.getText().toString().trim();
        try {
            String latStr = wkVBinding.emailEdit.getText().toString().trim();
            String lngStr = wkVBinding.passwordEdit.getText().toString().trim();
            location.latitude = latStr.isEmpty() ? 0 : Double.parseDouble(latStr);
            location.longitude = lngStr.isEmpty() ? 0 : Double.parseDouble(lngStr);
            if (location.latitude < -90 || location.latitude > 90 || location.longitude < -180 || location.longitude > 180) {
                showToast(R.string.moments_location_invalid);
                return EMPTY_LOCATION;
            }
            return location;
        } catch (NumberFormatException e) {
            showToast(R.string.moments_location_number_invalid);
            return EMPTY_LOCATION;
        }
    }

    /**
     * Progress starts at 0 of the image count. The progress callback may run off the main thread,
     * which showUploadProgress handles.
     */
    private void uploadImagesThenPublish(String content, MomentsData.Location location) {
        showUploadProgress(0, selectedImages.size());
        MomentsRepository.getInstance().uploadFiles(selectedImages,
                (index, total) -> showUploadProgress(index, total),
                (code, msg, urls) -> onImagesUploaded(content, location, code, msg, (List<String>) urls));
    }

    private void onImagesUploaded(String content, MomentsData.Location location, int code, String msg, List<String> paths) {
        if (!isUiActive()) return;
        // Only code 200 with a non-null URL list continues to post creation; anything else unlocks
        // the UI with the returned message.
        if (code == 200 && paths != null) createMoment(content, paths, null, location);
        else onPublishFailed(msg);
    }

    /**
     * The video is uploaded first and the cover second; onVideoUploaded relies on that order,
     * reading URL 0 as the video and URL 1, if present, as the cover.
     */
    private void uploadVideoThenPublish(String content, MomentsData.Location location) {
        List<String> files = new ArrayList<>();
        files.add(videoPath);
        if (!TextUtils.isEmpty(videoCoverPath)) files.add(videoCoverPath);
        showUploadProgress(0, files.size());
        MomentsRepository.getInstance().uploadFiles(files,
                (index, total) -> showUploadProgress(index, total),
                (code, msg, urls) -> onVideoUploaded(content, location, code, msg, (List<String>) urls));
    }

    private void onVideoUploaded(String content, MomentsData.Location location, int code, String msg, List<String> urls) {
        if (!isUiActive()) return;
        if (code == 200 && urls != null && !urls.isEmpty()) {
            MomentsData.Video video = new MomentsData.Video();
            video.url = urls.get(0);
            // Without a cover upload there is no second URL, so the cover is sent as "".
            video.cover_url = urls.size() > 1 ? urls.get(1) : "";
            video.duration = videoDuration;
            createMoment(content, new ArrayList<>(), video, location);
        } else {
            onPublishFailed(msg);
        }
    }

    /**
     * Updates the loading text and sends the post. A screen that closed during upload sends
     * nothing.
     */
    private void createMoment(String content, List<String> paths, MomentsData.Video video, MomentsData.Location location) {
        if (!isUiActive()) return;
        showLoading(getString(R.string.moments_creating));
        MomentsRepository.getInstance().publishPost(content, paths, video, location, (code, msg, id) -> onPublishResult(code, msg, (Long) id));
    }

    private void onPublishResult(int code, String msg, Long id) {
        if (!isUiActive()) return;
        // On success the moments list is told to refresh and RESULT_OK is returned before
        // finishing.
        if (code == 200) {
            hideLoading();
            MomentsBadgeManager.getInstance().dispatchRefresh();
            showToast(R.string.moments_publish_success);
            setResult(RESULT_OK);
            finish();
        } else {
            MomentsBadgeManager.getInstance().handleError(msg);
            onPublishFailed(msg);
        }
    }

    /**
     * Unlocks picking and publishing. An empty message falls back to the generic failure text.
     */
    private void onPublishFailed(String msg) {
        if (!isUiActive()) return;
        isPublishing = false;
        hideLoading();
        wkVBinding.footerText.setVisibility(View.GONE);
        refreshMediaGrid();
        updatePublishState();
        showToast(TextUtils.isEmpty(msg) ? getString(R.string.moments_publish_failed) : msg);
    }

    /**
     * Upload callbacks may arrive on another thread, so the call is reposted to the main looper
     * before any view is touched.
     */
    private void showUploadProgress(int current, int total) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showUploadProgress(current, total));
            return;
        }
        if (!isUiActive()) return;
        showLoading(getString(R.string.moments_uploading, current, total));
    }

    private void showLoading(String msg) {
        if (!isUiActive()) return;
        loadingPopup.setTitle(msg);
        // The flag makes loadingPopup.show() run once per loading session, while the message is
        // updated on every call.
        if (!isLoadingShown) {
            isLoadingShown = true;
            loadingPopup.show();
        }
        // The footer repeats the loading message, such as upload progress, under the form.
        wkVBinding.footerText.setVisibility(View.VISIBLE);
        wkVBinding.footerText.setText(msg);
    }

    private void hideLoading() {
        // Clearing the flag lets the next showLoading call run loadingPopup.show() again.
        isLoadingShown = false;
        if (loadingPopup != null) loadingPopup.dismiss();
    }

    /**
     * Checked at the start of every asynchronous callback; destroyed covers calls made during
     * onDestroy itself.
     */
    private boolean isUiActive() {
        return !destroyed && !isFinishing() && !isDestroyed() && wkVBinding != null;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (!enabled) finish();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: mark destroyed, cancel locating, dismiss loading, make pending video
        // info stale, drop queued main-thread posts, interrupt executor work, then unregister the
        // badge listener.
        destroyed = true;
        resetLocationRequest();
        providers.clear();
        hideLoading();
        requestId++;
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        MomentsBadgeManager.getInstance().unregisterListener(listenerTag);
        super.onDestroy();
    }
}
