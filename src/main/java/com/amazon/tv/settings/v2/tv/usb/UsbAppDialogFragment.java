/*
 * Shows a warning dialog that lists, in a carousel, the apps in ExternalAppHelper's shared list,
 * with text chosen by the app count and by whether the device supports SD card storage. Cancel
 * dismisses the dialog, while unmount shows a progress dialog and runs an UnmountStorageTask with
 * this fragment as its listener. When onUnmountCompleted is called, both the progress dialog and
 * this fragment are dismissed. The layout is inflated in onCreateView and stored in mView, which
 * onViewCreated then reads, so that order is required.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.carousel.view.CarouselView1D;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.fragment.BaseDialogFragment;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.view.FontableButton;

import java.util.ArrayList;
import java.util.List;

public final class UsbAppDialogFragment extends BaseDialogFragment
        implements UnmountStorageTask.IUnmountCompletedListener {
    /**
     * Set in onViewCreated, so it stays null if the layout lacks the button or if a resource
     * lookup threw before it was assigned.
     */
    public FontableButton mCancelButton;
    /**
     * Progress dialog, created lazily on the first unmount click and reused on later clicks.
     */
    public AlertDialog mDialog;
    public View mView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.usb_app_dialog, container, false);
        return this.mView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Focus starts on Cancel when the button was found, and is skipped if onViewCreated never
        // assigned it.
        if (this.mCancelButton != null) {
            this.mCancelButton.requestFocus();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onUnmountCompleted() {
        // Closes the progress dialog before the fragment, because that dialog was shown separately
        // and would otherwise stay on screen.
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
        dismiss();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CarouselView1D mCarousel = (CarouselView1D) this.mView.findViewById(R.id.app_carousel_style);
        // Lazily creates the shared ExternalAppHelper instance, whose mAppList supplies the apps
        // to show.
        if (ExternalAppHelper.sInstance == null) {
            ExternalAppHelper.sInstance = new ExternalAppHelper();
        }
        ArrayList<CarouselAppInfo> appList = ExternalAppHelper.sInstance.mAppList;
        int appCount = appList.size();
        Resources res = getResources();
        TextView textView = (TextView) this.mView.findViewById(R.id.app_dialog_subtitle);
        TextView textView2 = (TextView) this.mView.findViewById(R.id.app_dialog_subtext);
        try {
            String subTitle;
            String subText;
            // appCount both picks the plural form and fills the format argument; for example, 1
            // app selects the singular string with "1" in it.
            if (DeviceInfo.getInstance().supportsSdCardStorage()) {
                subTitle = res.getQuantityString(R.plurals.unmount_storage_dialog_text_dev112, appCount, new Object[]{Integer.valueOf(appCount)});
                subText = res.getQuantityString(R.plurals.unmount_storage_dialog_subtext_dev112, appCount, new Object[]{Integer.valueOf(appCount)});
            } else {
                subTitle = res.getQuantityString(R.plurals.unmount_storage_dialog_text, appCount, new Object[]{Integer.valueOf(appCount)});
                subText = res.getQuantityString(R.plurals.unmount_storage_dialog_subtext, appCount, new Object[]{Integer.valueOf(appCount)});
            }
            textView.setText(subTitle);
            textView2.setText(subText);
            ((TextView) this.mView.findViewById(R.id.app_dialog_title)).setText(ResourceMgr.getInstance(getActivity()).getString(R.string.usb_storage_warning_title, new Object[0]));
            // Each app gets a position index i starting at 0, used both as the provider id and as
            // its entry in the id list, so three apps give ids 0, 1 and 2.
            ArrayList<AppItemProvider> applicationIcons = new ArrayList<>(appCount);
            ArrayList<Integer> applicationIds = new ArrayList<>(appCount);
            int i = 0;
            for (CarouselAppInfo applicationInfo : appList) {
                applicationIcons.add(new AppItemProvider(i, applicationInfo.mAppName.toString(), applicationInfo.mAppIcon));
                applicationIds.add(Integer.valueOf(i));
                i++;
            }
            AppDialogAdapter adapter = new AppDialogAdapter(getActivity(), applicationIds, applicationIcons);
            AppCarouselController carouselKeyHandler = new AppCarouselController(mCarousel);
            mCarousel.setAdapter(adapter);
            mCarousel.setOnKeyListener(carouselKeyHandler);
            mCarousel.setVisibility(View.VISIBLE);
            mCarousel.setEnabled(true);
            mCarousel.onShow();
            mCarousel.onEnter();
            this.mCancelButton = (FontableButton) this.mView.findViewById(R.id.cancel_btn);
            if (this.mCancelButton != null) {
                this.mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        UsbAppDialogFragment.this.dismiss();
                    }
                });
            }
            View btn = (FontableButton) this.mView.findViewById(R.id.unmount_btn);
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (UsbAppDialogFragment.this.mDialog == null) {
                            UsbAppDialogFragment.this.mDialog = Utils.createInfoDialog(UsbAppDialogFragment.this.getActivity(), ResourceMgr.getInstance(UsbAppDialogFragment.this.getActivity()).getString(R.string.eject_progress_title, new Object[0]), null, false, true);
                        }
                        // Shows the progress dialog only if it is not already visible, but a new
                        // UnmountStorageTask still starts on every click.
                        if (!(UsbAppDialogFragment.this.mDialog.isShowing())) {
                            UsbAppDialogFragment.this.mDialog.show();
                        }
                        // Passes this fragment as the task's IUnmountCompletedListener, whose
                        // onUnmountCompleted closes both dialogs.
                        new UnmountStorageTask(UsbAppDialogFragment.this.getActivity(), UsbAppDialogFragment.this).execute(new Void[0]);
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            // A missing string or plural resource aborts setup partway, leaving the carousel
            // unfilled or the buttons unwired depending on where it failed.
            Log.w("UsbAppDialogFragment", "Not showing App dialog as resources were not found. ", e);
        }
    }
}
