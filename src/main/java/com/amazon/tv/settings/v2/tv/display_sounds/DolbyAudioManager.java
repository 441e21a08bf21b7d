/*
 * Builds the audio output and surround sound settings screens for DisplayAndSoundsActivity and
 * applies the user's choice. Layout getters read the Dolby device from
 * AmazonHdmiServiceManagerWrapper and, on MARGO devices, the cached mCurrentAudioOutput, turning
 * them into selection ids 201-208 or 651-654, while mTextOnlyDetailsProvider renders the text pane
 * for each id. A click goes through onDolbyAudioClicked, an optional confirmation dialog held in
 * mDialog, and SetAudioOutputRunnable. On MARGO the change travels asynchronously through
 * TvSettingsWrapper: the modulation response calls updateAudioOutput, whose output response calls
 * refreshAudioViews to store the new value and redraw every getter.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import amazon.tvsettings.TvSettingsManager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.notification.ToastNotificationModel;
import com.amazon.tv.settings.v2.tv.oem.BoolResponse;
import com.amazon.tv.settings.v2.tv.oem.EnumResponse;
import com.amazon.tv.settings.v2.tv.oem.OemHandler;
import com.amazon.tv.settings.v2.tv.oem.OemResponse;
import com.amazon.tv.settings.v2.tv.oem.TvSettingsWrapper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;
import com.amazon.tv.util.ResourceMgr;
import com.google.common.collect.Sets;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public final class DolbyAudioManager {
    /**
     * The four ids of the surround sound menu; mTextOnlyDetailsProvider uses membership in this
     * set to leave out the pane title for them.
     */
    public static final HashSet<Integer> SURROUND_SOUND_OPTIONS;
    public static final String TAG;
    public final DisplayAndSoundsActivity mActivity;
    /**
     * Dialog currently held, or null. onDolbyAudioClicked shows a confirmation only while this is
     * null, both dismiss listeners reset it, and displayHeadsetNotification assigns it
     * unconditionally.
     */
    public AlertDialog mDialog;
    public final HomeAudioManager mHomeAudioManager;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;
    public final boolean isSmartTv;
    /**
     * Created in the constructor only on MARGO devices and null otherwise; getCurrentAudioOutput
     * checks for null, while updateAudioOutput and the MARGO branch of SetAudioOutputRunnable
     * expect it to be set.
     */
    public TvSettingsWrapper mTvSettingsWrapper;
    /**
     * Last AUDIO_OUTPUT value passed to refreshAudioViews, -1 until then. The getters compare it
     * with 300, 301 and 302 to pick summaries and selections.
     */
    public int mCurrentAudioOutput = -1;
    /**
     * Cached mixing state, true until AudioMixingHandler stores a reported value.
     */
    public boolean mAudioMixingStatus = true;
    /**
     * Checked by updateAudioOutput before switching AUDIO_OUTPUT to 301; while false, an HDMI
     * modulation value only raises a toast.
     */
    public boolean mHdmiPluggedIn = false;

    /**
     * Summary under the audio output header: the TV speakers title when the cached output is 300,
     * otherwise the label audioOutputDeviceEnumToString builds for the current Dolby device.
     */
    public final Layout.StringGetter mDolbyAudioSummaryGetter = new Layout.StringGetter() {

        @Override
        public final String get() {
            if (DolbyAudioManager.this.mCurrentAudioOutput == 300) {
                return DolbyAudioManager.this.mActivity.getResources().getString(R.string.tv_speakers_title);
            }
            AmazonHdmiServiceManager.AudioOutputDevice device = DolbyAudioManager.this.mHdmiManager.getDolbyDevice();
            Log.i(DolbyAudioManager.TAG, "getDolbyAudioSummary() called AmazonHdmiServiceManager.getDolbyDevice() -> " + device);
            // audioOutputDeviceEnumToString checks mCurrentAudioOutput again, so outputs 302, 303
            // and 304 get their own labels there instead of a device label.
            return DolbyAudioManager.this.audioOutputDeviceEnumToString(device);
        }
    };

    /**
     * Switch state for the TV speakers row: on exactly when the cached output is 300.
     */
    public final Layout.BooleanGetter mTvSpeakersBooleanGetter = new Layout.BooleanGetter() {

        @Override
        public final boolean get() {
            return DolbyAudioManager.this.mCurrentAudioOutput == 300;
        }
    };

    /**
     * Details pane for the TV speakers switch; it asks the same getter, so its on or off text
     * always agrees with the switch state.
     */
    public final Layout.DetailsProvider mTvSpeakersDetailsProvider = new Layout.DetailsProvider() {

        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int selection) {
            return TextDetailsFragment.newInstance(DolbyAudioManager.this.mActivity.getResources().getString(DolbyAudioManager.this.mTvSpeakersBooleanGetter.get() ? R.string.tv_speakers_on : R.string.tv_speakers_off));
        }
    };

    /**
     * State for the audio mixing setting; AudioMixingHandler sets mAudioMixingStatus and then
     * refreshes this getter.
     */
    public final Layout.BooleanGetter mAudioMixingBooleanGetter = new Layout.BooleanGetter() {

        @Override
        public final boolean get() {
            return DolbyAudioManager.this.mAudioMixingStatus;
        }
    };

    /**
     * HDMI output submenu on MARGO: a header with five options, the no-selection entry 208 first,
     * and a selection derived from the Dolby device and the cached output.
     */
    public final Layout.LayoutGetter mHDMIAudioLayoutGetter = new Layout.LayoutGetter() {

        @Override
        public final Layout get() {
            Resources r = DolbyAudioManager.this.mActivity.getResources();
            Layout l = new Layout();
            // This header and the optical one share the key dolby_digital_output_key and the same
            // intent action.
            Layout.Header.Builder dolbyObj = new Layout.Header.Builder(-1, r, "dolby_digital_output_key");
            dolbyObj.title(R.string.margo_hdmi_audio_settings);
            // Details text depends on whether DeviceInfo reports optical audio.
            dolbyObj = (Layout.Header.Builder) dolbyObj.detailsPane(DeviceInfo.getInstance().hasOpticalAudio() ?
                    R.string.audio_dolby_description : R.string.audio_dolby_description_no_optical);
            dolbyObj.intentAction("com.amazon.device.settings.action.DOLBY_DIGITAL");

            Layout.SelectionGroup.Builder builder = new Layout.SelectionGroup.Builder(5);
            // 208 has no key; it is the entry selected whenever HDMI is not the active output.
            builder.add(r.getString(R.string.audio_no_selection), null, 208,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, null);
            builder.add(r.getString(R.string.hdmi_automatic), null, 201,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, "dolby_digital_plus_automatic_key");
            builder.add(r.getString(R.string.dolby_off), null, 202,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, "dolby_digital_plus_off_key");
            builder.add(r.getString(R.string.dolby_digital_plus), null, 203,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, "dolby_digital_plus_over_hdmi_key");
            builder.add(r.getString(R.string.dolby_digital), null, 204,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, "dolby_digital_over_hdmi_key");


            // The TOSLINK devices map to 205-207 here, ids this menu does not list, so the check
            // below turns them into 208.
            AmazonHdmiServiceManager.AudioOutputDevice device = DolbyAudioManager.this.mHdmiManager.getDolbyDevice();
            int selectionId;
            switch (device) {
                case HDMI:
                    selectionId = 203;
                    break;
                case Auto_HDMI:
                    selectionId = 201;
                    break;
                case Dolby_HDMI:
                    selectionId = 204;
                    break;
                case Dolby_TOSLINK:
                    selectionId = 205;
                    break;
                case TOSLINK:
                    selectionId = 206;
                    break;
                case TOSLINK_None:
                    selectionId = 207;
                    break;
                case None:
                    selectionId = 202;
                    break;
                // Unknown devices are logged and treated like None.
                default:
                    String s = "getCurrentDolbyAudioId: unrecognized AudioOutputDevice " + device;
                    Log.w(DolbyAudioManager.TAG, s);
                    selectionId = 202;
                    break;
            }
            // Only when the cached output is 301 can an HDMI option stay selected. For example
            // output 302 gives 208, and so does output 301 with a Dolby_TOSLINK device, since its
            // id 205 is not among 201-204.
            if (DolbyAudioManager.this.mCurrentAudioOutput != 301) {
                selectionId = 208;
            } else {
                if (selectionId != 201 && selectionId != 202 && selectionId != 203 && selectionId != 204) {
                    selectionId = 208;
                }
            }
            builder.select(selectionId);
            // The header is taken from the builder's mHeader field and its parent cleared before
            // it becomes the only child of the new Layout.
            Layout.Header header = dolbyObj.mHeader;
            header.setSelectionGroup(builder.build());
            header.mParent = null;
            l.mChildren.add(header);
            return l;
        }
    };

    /**
     * Optical output submenu on MARGO with three options; its selection depends on whether the
     * cached output is 302.
     */
    public final Layout.LayoutGetter mOpticalAudioLayoutGetter = new Layout.LayoutGetter() {

        @Override
        public final Layout get() {
            Resources r = DolbyAudioManager.this.mActivity.getResources();
            Layout l = new Layout();
            Layout.Header.Builder dolbyObj = new Layout.Header.Builder(-1, r, "dolby_digital_output_key");
            dolbyObj.title(R.string.margo_optical_audio_settings);
            dolbyObj = (Layout.Header.Builder) dolbyObj.detailsPane(R.string.audio_dolby_description_optical);
            dolbyObj.intentAction("com.amazon.device.settings.action.DOLBY_DIGITAL");

            Layout.SelectionGroup.Builder builder = new Layout.SelectionGroup.Builder(3);
            builder.add(r.getString(R.string.audio_no_selection), null, 208,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, null);
            builder.add(r.getString(R.string.pcm_stereo), null, 207,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, "dolby_digital_plus_automatic_key");
            builder.add(r.getString(R.string.dolby_digital), null, 205,
                    DolbyAudioManager.this.mTextOnlyDetailsProvider, "dolby_digital_over_hdmi_key");
            // With output 302, a Dolby_TOSLINK device selects 205 and any other device selects
            // 207; any other output selects 208.
            if (DolbyAudioManager.this.mCurrentAudioOutput == 302) {
                builder.select(DolbyAudioManager.this.mHdmiManager.getDolbyDevice() == AmazonHdmiServiceManager.AudioOutputDevice.Dolby_TOSLINK ?
                        205: 207);
            } else {
                builder.select(208);
            }
            Layout.Header header = dolbyObj.mHeader;
            header.setSelectionGroup(builder.build());
            header.mParent = null;
            l.mChildren.add(header);
            return l;
        }
    };

    /**
     * Builds the text pane for any option id in this class's menus. Each id has a checked and an
     * unchecked wording, chosen by comparing the node's getId() with the option id.
     */
    public final Layout.DetailsProvider mTextOnlyDetailsProvider = new Layout.DetailsProvider() {

        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int selection) {
            int dolbyTextId;
            int descriptionId;
            // The node is cast to Layout.SelectionGroup, so this provider is meant for
            // selection-group options only.
            boolean checked = ((Layout.SelectionGroup) layoutTreeNode).getId() == selection;
            switch (selection) {
                case 201:
                    // For 201, 204, 205, 206 and 207 the checked flag alone chooses both strings.
                    dolbyTextId = checked ? R.string.audio_auto_checked_dolby : R.string.audio_auto_unchecked_dolby;
                    descriptionId = checked ? R.string.audio_auto_checked_description : R.string.audio_auto_unchecked_description;
                    break;
                case 202:
                    if (checked) {
                        dolbyTextId = R.string.audio_off_checked_dolby;
                    } else {
                        dolbyTextId = R.string.audio_off_unchecked_dolby;
                    }
                    // The off description and, below, the 203 label also vary with optical audio
                    // support.
                    if (checked) {
                        if (DeviceInfo.getInstance().hasOpticalAudio()) {
                            descriptionId = R.string.audio_off_checked_description;
                        } else {
                            descriptionId = R.string.audio_off_checked_description_no_optical;
                        }
                    } else if (DeviceInfo.getInstance().hasOpticalAudio()) {
                        descriptionId = R.string.audio_off_unchecked_description;
                    } else {
                        descriptionId = R.string.audio_off_unchecked_description_no_optical;
                    }
                    break;
                case 203:
                    if (checked) {
                        if (DeviceInfo.getInstance().hasOpticalAudio()) {
                            dolbyTextId = R.string.audio_hdmi_checked_dolby;
                        } else {
                            dolbyTextId = R.string.audio_hdmi_checked_dolby_no_optical;
                        }
                    } else if (DeviceInfo.getInstance().hasOpticalAudio()) {
                        dolbyTextId = R.string.audio_hdmi_unchecked_dolby;
                    } else {
                        dolbyTextId = R.string.audio_hdmi_unchecked_dolby_no_optical;
                    }
                    if (checked) {
                        descriptionId = R.string.audio_hdmi_checked_description;
                    } else {
                        descriptionId = R.string.audio_hdmi_unchecked_description;
                    }
                    break;
                case 204:
                    dolbyTextId = checked ? R.string.audio_dolby_hdmi_checked : R.string.audio_dolby_hdmi_unchecked;
                    descriptionId = checked ? R.string.audio_dolby_hdmi_checked_description : R.string.audio_dolby_hdmi_unchecked_description;
                    break;
                case 205:
                    dolbyTextId = checked ? R.string.audio_optical_checked_dolby : R.string.audio_optical_unchecked_dolby;
                    descriptionId = checked ? R.string.audio_optical_checked_description : R.string.audio_optical_unchecked_description;
                    break;
                case 206:
                    dolbyTextId = checked ? R.string.audio_optical_checked_dolby_plus : R.string.audio_optical_unchecked_dolby_plus;
                    descriptionId = checked ? R.string.audio_optical_checked_description : R.string.audio_optical_unchecked_description;
                    break;
                case 207:
                    dolbyTextId = checked ? R.string.audio_pcm_stereo_checked : R.string.audio_pcm_stereo_unchecked;
                    descriptionId = checked ? R.string.audio_optical_checked_description : R.string.audio_optical_unchecked_description;
                    break;
                // Surround ids resolve their strings by name through
                // Utils.getResourceBasedOnAudioSupport; 651 and 652 share the no-selection
                // description.
                case 651:
                    dolbyTextId = checked ? Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_best_available_checked") :
                            Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_best_available_unchecked");
                    descriptionId = R.string.audio_no_selection_desc;
                    break;
                case 652:
                    dolbyTextId = checked ? Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_stereo_checked") :
                            Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_stereo_unchecked");
                    descriptionId = R.string.audio_no_selection_desc;
                    break;
                case 653:
                    dolbyTextId = checked ? Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_always_checked") :
                            Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_always_unchecked");
                    // 653 and 654 take HDMI descriptions looked up by name, which also depend on
                    // the checked flag.
                    descriptionId = checked ? Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dolby_hdmi_checked_description") :
                            Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dolby_hdmi_unchecked_description");
                    break;
                case 654:
                    dolbyTextId = checked ? Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_plus_always_checked") :
                            Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_plus_always_unchecked");
                    descriptionId = checked ? Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_hdmi_checked_description") :
                            Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_hdmi_unchecked_description");
                    break;
                // Ids without a case, including 208, use the no-selection text for both parts and
                // log a warning.
                default:
                    dolbyTextId = R.string.audio_no_selection_desc;
                    descriptionId = R.string.audio_no_selection_desc;
                    Log.w(DolbyAudioManager.TAG, "mTextOnlyDetailsProvider: unrecognized node id " + selection);
                    break;
            }

            Log.i(DolbyAudioManager.TAG, "dolbyTextId = " + dolbyTextId + "descriptionId = " + descriptionId);
            String dolbyMargoActivityTitle;
            // Surround ids show label and description only; other ids are prefixed with the audio
            // pane title. For example a checked 203 on a device without optical audio gives the
            // pane title, audio_hdmi_checked_dolby_no_optical and audio_hdmi_checked_description,
            // separated by blank lines.
            if (DolbyAudioManager.SURROUND_SOUND_OPTIONS.contains(selection)) {
                dolbyMargoActivityTitle = DolbyAudioManager.this.mActivity.getString(dolbyTextId)
                        + "\n\n"
                        + DolbyAudioManager.this.mActivity.getString(descriptionId);
            } else {
                dolbyMargoActivityTitle = DolbyAudioManager.this.mActivity.getString(R.string.audio_pane_title)
                        + "\n\n"
                        + DolbyAudioManager.this.mActivity.getString(dolbyTextId)
                        + "\n\n"
                        + DolbyAudioManager.this.mActivity.getString(descriptionId);
            }

            // The whole text goes into a single TextDetailsFragment.
            return TextDetailsFragment.newInstance(dolbyMargoActivityTitle);
        }
    };

    /**
     * Surround sound screen used on devices other than MARGO: a header with four options whose
     * initial choice follows the Dolby device.
     */
    public final Layout.LayoutGetter mSurroundSoundLayoutGetter = new Layout.LayoutGetter() {

        @Override
        public final Layout get() {
            // Home theater state is read on each build of this layout.
            boolean isHomeTheaterTuple = DolbyAudioManager.this.mHomeAudioManager.isHomeTheaterTuple();
            Resources r = DolbyAudioManager.this.mActivity.getResources();

            Layout l = new Layout();
            Layout.Header.Builder b = new Layout.Header.Builder(-1, r, "surround_sound_key");
            b.title(R.string.audio_surround_sound_title);
            // With a home theater tuple the details text is the home theater message; otherwise it
            // depends on optical audio support.
            b = (Layout.Header.Builder) ((Layout.Header.Builder) b.detailsPane(isHomeTheaterTuple ? R.string.home_theater_surround_sound_disabled_description :
                            (DeviceInfo.getInstance().hasOpticalAudio()
                                    ? R.string.audio_dolby_description
                                    : Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity,
                                    "audio_dolby_description_no_optical"))))
                    .enableCevicheEvents(true);

            b.intentAction("com.amazon.device.settings.action.DOLBY_DIGITAL");

            boolean gamingModeEnabled = DolbyAudioManager.this.mHomeAudioManager.getGamingMode();
            // True unless a home theater tuple is present without gaming mode; it is passed as the
            // last argument of every option below.
            boolean isHomeTheaterInactive = (!isHomeTheaterTuple || gamingModeEnabled);

            Layout.SelectionGroup.Builder builder = new Layout.SelectionGroup.Builder(4);
            builder.add(ResourceMgr.getInstance(DolbyAudioManager.this.mActivity).getString(
                    Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_best_available")),
                    651, DolbyAudioManager.this.mTextOnlyDetailsProvider, "digital_best_available_key", isHomeTheaterInactive);
            builder.add(r.getString(Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_stereo")),
                    652, DolbyAudioManager.this.mTextOnlyDetailsProvider, "digital_stereo_key", isHomeTheaterInactive);
            builder.add(r.getString(Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_plus_always")),
                    654, DolbyAudioManager.this.mTextOnlyDetailsProvider, "digital_always_dolby_key", isHomeTheaterInactive);
            builder.add(r.getString(Utils.getResourceBasedOnAudioSupport(DolbyAudioManager.this.mActivity, "audio_dd_always")),
                    653, DolbyAudioManager.this.mTextOnlyDetailsProvider, "digital_always_dolby_plus_key", isHomeTheaterInactive);

            // Only HDMI, Auto_HDMI, Dolby_HDMI and None have surround ids; the TOSLINK devices
            // reach default, are logged, and start on 652 like None.
            AmazonHdmiServiceManager.AudioOutputDevice device = DolbyAudioManager.this.mHdmiManager.getDolbyDevice();
            int initialId;
            switch (device) {
                case HDMI:
                    initialId = 654;
                    break;
                case Auto_HDMI:
                    initialId = 651;
                    break;
                case Dolby_HDMI:
                    initialId = 653;
                    break;
                case None:
                    initialId = 652;
                    break;
                default:
                    String s = "getCurrentDolbyAudioId: unrecognized AudioOutputDevice " + device;
                    Log.w(DolbyAudioManager.TAG, s);
                    initialId = 652;
                    break;
            }
            // The initial id is written straight into builder fields instead of through select().
            builder.mSetInitialId = true;
            builder.mInitialId = initialId;
            builder.mCevicheEnabledForSelectionGroup = true;
            Layout.Header header = b.mHeader;
            header.setSelectionGroup(builder.build());
            header.mParent = null;

            l.mChildren.add(header);
            return l;
        }
    };

    /**
     * Top-level audio output header on MARGO, described by mDolbyAudioSummaryGetter and holding
     * the TV speakers switch followed by the HDMI and optical submenus.
     */
    public final Layout.LayoutGetter mMargoDolbyAudioLayoutGetter = new Layout.LayoutGetter() {

        @Override
        public final Layout get() {
            Resources r = DolbyAudioManager.this.mActivity.getResources();
            Layout l = new Layout();

            Layout.Header.Builder b = new Layout.Header.Builder(-1, r, "audio_key");
            b.title(R.string.audio_output_title);
            b.description(DolbyAudioManager.this.mDolbyAudioSummaryGetter);
            b = (Layout.Header.Builder) ((Layout.Header.Builder) b.detailsPane(R.string.margo_audio_settings))
                    .enableCevicheEvents(true);

            b.intentAction("com.amazon.device.settings.action.AUDIO_OUTPUT");

            // The switch state comes from mTvSpeakersBooleanGetter and its pane from
            // mTvSpeakersDetailsProvider.
            Layout.Switch.Builder tvSpeakersSB = new Layout.Switch.Builder(6, r, "tv_speakers_key");
            tvSpeakersSB.title(R.string.tv_speakers_title);
            tvSpeakersSB.switchState(DolbyAudioManager.this.mTvSpeakersBooleanGetter);
            tvSpeakersSB = (Layout.Switch.Builder) ((Layout.Switch.Builder) tvSpeakersSB.enableCevicheEvents(true))
                    .detailsPane(DolbyAudioManager.this.mTvSpeakersDetailsProvider);
            Layout.Header header = b.mHeader;
            header.add(tvSpeakersSB.mSwitch);
            // The submenus are added as their getters, the same objects refreshAudioViews
            // refreshes.
            header.add(DolbyAudioManager.this.mHDMIAudioLayoutGetter);
            header.add(DolbyAudioManager.this.mOpticalAudioLayoutGetter);
            header.mParent = null;

            l.mChildren.add(header);

            return l;
        }
    };

    static {
        // Tag passed through Utils.getSafeTag and used by every log call in this class.
        TAG = Utils.getSafeTag("DolbyAudioManager");
        SURROUND_SOUND_OPTIONS = Sets.newHashSet(654, 653, 652, 651);
    }

    /**
     * Stores the activity and home audio manager, caches the smart TV flag and the HDMI wrapper,
     * and creates the TvSettingsWrapper only on MARGO devices.
     */
    public DolbyAudioManager(DisplayAndSoundsActivity _AudioOutputActivity, HomeAudioManager _homeAudioManager) {
        // Dolby digital layout getter that is built here but never stored or used.
        new Layout.LayoutGetter() {

            @Override
            public final Layout get() {
                Resources r = DolbyAudioManager.this.mActivity.getResources();
                Layout l = new Layout();
                Layout.Header.Builder dolbyObj = new Layout.Header.Builder(-1, r, "dolby_digital_output_key");
                dolbyObj.title(R.string.audio_dolby_title);
                dolbyObj = (Layout.Header.Builder) dolbyObj.detailsPane(DeviceInfo.getInstance().hasOpticalAudio() ?
                        R.string.audio_dolby_description : R.string.audio_dolby_description_no_optical);
                dolbyObj.intentAction("com.amazon.device.settings.action.DOLBY_DIGITAL");
                Layout.Header header = ((Layout.Header.Builder) dolbyObj.enableCevicheEvents(true)).mHeader;
                int selectionType = DeviceInfo.getInstance().hasOpticalAudio() ? 5 : 4;
                String autoTitle = DolbyAudioManager.this.isSmartTv
                        ? DolbyAudioManager.this.mActivity.getString(R.string.audio_auto_smart_tv)
                        : DolbyAudioManager.this.mActivity.getString(R.string.audio_auto);
                boolean isHomeTheaterTuple = DolbyAudioManager.this.mHomeAudioManager.isHomeTheaterTuple();
                boolean gamingModeEnabled = DolbyAudioManager.this.mHomeAudioManager.getGamingMode();
                boolean isHomeTheaterInactive = (!isHomeTheaterTuple || gamingModeEnabled);

                Layout.SelectionGroup.Builder builder = new Layout.SelectionGroup.Builder(selectionType);
                builder.add(autoTitle, 201, DolbyAudioManager.this.mTextOnlyDetailsProvider,
                        "dolby_digital_plus_automatic_key", isHomeTheaterInactive);
                builder.add(r.getString(R.string.audio_off), 202, DolbyAudioManager.this.mTextOnlyDetailsProvider,
                        "dolby_digital_plus_off_key", isHomeTheaterInactive);
                builder.add(r.getString(R.string.audio_hdmi), 203, DolbyAudioManager.this.mTextOnlyDetailsProvider,
                        "dolby_digital_plus_over_hdmi_key", isHomeTheaterInactive);
                builder.add(r.getString(R.string.audio_dolby_hdmi), 204, DolbyAudioManager.this.mTextOnlyDetailsProvider,
                        "dolby_digital_over_hdmi_key", isHomeTheaterInactive);
                if (DeviceInfo.getInstance().hasOpticalAudio()) {
                    builder.add(r.getString(R.string.audio_dolby_optical), null, 206,
                            DolbyAudioManager.this.mTextOnlyDetailsProvider, "dolby_digital_over_optical_key");
                }
                int selectionId = DolbyAudioManager.this.getCurrentDolbyAudioId();
                if (!(selectionId == 206 && DeviceInfo.getInstance().hasOpticalAudio() || selectionId == 201
                        || selectionId == 202 || selectionId == 203 || selectionId == 204)) {
                    // Unsupported current device: fall back to automatic output.
                    AmazonHdmiServiceManager.AudioOutputDevice device = AmazonHdmiServiceManager.AudioOutputDevice.Auto_HDMI;
                    int audioStatus = DolbyAudioManager.this.mHdmiManager.hdmiManager.setDolby(device);
                    String s = "setAudioOutputDeviceToAuto - set audio device called with AmazonHdmiServiceManager.setDolby("
                            + device + ") -> "
                            + (audioStatus == AmazonHdmiServiceManager.AUDIO_STATUS_SERVER_DIED ? "AUDIO_STATUS_SERVER_DIED"
                            : (audioStatus == AmazonHdmiServiceManager.AUDIO_STATUS_ERROR ? "AUDIO_STATUS_ERROR" : "AUDIO_STATUS_OK"));
                    Log.i(DolbyAudioManager.TAG, s);
                    selectionId = 201;
                }
                builder.mSetInitialId = true;
                builder.mInitialId = selectionId;
                builder.mCevicheEnabledForSelectionGroup = true;
                header.setSelectionGroup(builder.build());
                header.mParent = null;
                l.mChildren.add(header);
                return l;
            }
        };
        // The field initializers above create the getters before these fields are set; that works
        // because the getters read the fields only when get() runs.
        this.mActivity = _AudioOutputActivity;
        this.mHomeAudioManager = _homeAudioManager;
        // Both lookups use the application context rather than the activity.
        this.isSmartTv = Utils.isSmartTv(_AudioOutputActivity.getApplicationContext());
        this.mHdmiManager = AmazonHdmiServiceManagerWrapper.getInstance(_AudioOutputActivity.getApplicationContext());
        if (DeviceInfo.getInstance().getDeviceType() == DeviceInfo.DeviceType.MARGO) {
            this.mTvSettingsWrapper = new TvSettingsWrapper(_AudioOutputActivity, this);
        }
    }

    /**
     * Maps the current Dolby device to an output-menu id; unknown devices are logged and reported
     * as 202.
     */
    private int getCurrentDolbyAudioId() {
        AmazonHdmiServiceManager.AudioOutputDevice device = this.mHdmiManager.getDolbyDevice();
        switch (device) {
            case None:
                return 202;
            case TOSLINK:
                return 206;
            case HDMI:
                return 203;
            case Auto_HDMI:
                return 201;
            case Dolby_HDMI:
                return 204;
            case TOSLINK_None:
                return 207;
            case Dolby_TOSLINK:
                return 205;
            default:
                String s = "getCurrentDolbyAudioId: unrecognized AudioOutputDevice " + device;
                Log.w(TAG, s);
                return 202;
        }
    }

    /**
     * Builds the user-facing label for an output. The cached output is checked first: 300, 303 and
     * 304 give fixed titles whatever device is passed, and 302 reads the live device instead of
     * the argument, giving Dolby optical or PCM stereo.
     */
    public final String audioOutputDeviceEnumToString(AmazonHdmiServiceManager.AudioOutputDevice device) {
        switch (this.mCurrentAudioOutput) {
            case 300:
                return this.mActivity.getString(R.string.tv_speakers_title);
            case 302:
                if (this.mHdmiManager.getDolbyDevice() == AmazonHdmiServiceManager.AudioOutputDevice.Dolby_TOSLINK) {
                    return this.mActivity.getString(R.string.audio_dolby_optical);
                }
                return this.mActivity.getString(R.string.audio_pcm_stereo);
            case 303:
                return this.mActivity.getString(R.string.tv_bluetooth_title);
            case 304:
                return this.mActivity.getString(R.string.tv_lineout_title);
            default:
                // For any other cached output, the label depends on the argument and on surround
                // support.
                boolean surroundSoundDisabled = !deviceSupportsSurroundAudio();
                switch (device) {
                    case HDMI:
                        // Forced Dolby devices give warning titles, which onDolbyAudioClicked also
                        // uses as its confirmation dialog title.
                        if (surroundSoundDisabled) {
                            return this.mActivity.getString(Utils.getResourceBasedOnAudioSupport(this.mActivity, "audio_dd_plus_without_surround_sound_warning_title"));
                        }
                        return this.mActivity.getString(Utils.getResourceBasedOnAudioSupport(this.mActivity, "audio_always_dd_plus_warning_title"));
                    case Auto_HDMI:
                        // Auto and off labels have smart TV variants chosen by isSmartTv; with
                        // surround support both cases return an empty string instead.
                        String string = this.isSmartTv ? this.mActivity.getString(R.string.audio_auto_smart_tv) : this.mActivity.getString(R.string.audio_auto);
                        if (surroundSoundDisabled) {
                            return string;
                        }
                        return "";
                    case Dolby_HDMI:
                        if (surroundSoundDisabled) {
                            return this.mActivity.getString(Utils.getResourceBasedOnAudioSupport(this.mActivity, "audio_dd_without_surround_sound_warning_title"));
                        }
                        return this.mActivity.getString(Utils.getResourceBasedOnAudioSupport(this.mActivity, "audio_always_dd_warning_title"));
                    case Dolby_TOSLINK:
                        return this.mActivity.getString(R.string.audio_dolby_optical);
                    case TOSLINK:
                        return this.mActivity.getString(R.string.audio_dolby_plus_optical);
                    case TOSLINK_None:
                        return this.isSmartTv ? this.mActivity.getString(R.string.audio_pcm_stereo_smart_tv) : this.mActivity.getString(R.string.audio_pcm_stereo);
                    default:
                        String s = "audioOutputDeviceEnumToString: unrecognized AudioOutputDevice " + device;
                        Log.w(TAG, s);
                        // Unrecognized devices are summarized like None.
                    case None:
                        String string2 = this.isSmartTv ? this.mActivity.getString(R.string.audio_off_smart_tv) : this.mActivity.getString(R.string.audio_off);
                        if (surroundSoundDisabled) {
                            return string2;
                        }
                        return "";
                }
        }
    }

    /**
     * A click on an audio output option (201-208 output menu, 651-654 surround menu) sets that
     * output. Forcing Dolby (203/204/653/654) on a device without surround decoding asks first.
     */
    public final void onDolbyAudioClicked(int selectionId) {
        final AmazonHdmiServiceManager.AudioOutputDevice device;
        // Both menus map onto the same devices, for example 201 and 651 both to Auto_HDMI; 202,
        // 208, 652 and any other id become None.
        switch (selectionId) {
            case 201:
            case 651:
                device = AmazonHdmiServiceManager.AudioOutputDevice.Auto_HDMI;
                break;
            case 203:
            case 654:
                device = AmazonHdmiServiceManager.AudioOutputDevice.HDMI;
                break;
            case 204:
            case 653:
                device = AmazonHdmiServiceManager.AudioOutputDevice.Dolby_HDMI;
                break;
            case 205:
                device = AmazonHdmiServiceManager.AudioOutputDevice.Dolby_TOSLINK;
                break;
            case 206:
                device = AmazonHdmiServiceManager.AudioOutputDevice.TOSLINK;
                break;
            case 207:
                device = AmazonHdmiServiceManager.AudioOutputDevice.TOSLINK_None;
                break;
            default:
                device = AmazonHdmiServiceManager.AudioOutputDevice.None;
                break;
        }
        // The runnable keeps selectionId as well, because on MARGO it maps the id, not the device,
        // to a modulation value.
        final SetAudioOutputRunnable setAudioOutput = new SetAudioOutputRunnable(this, device, selectionId);
        final boolean forcedDolby = device == AmazonHdmiServiceManager.AudioOutputDevice.HDMI
                || device == AmazonHdmiServiceManager.AudioOutputDevice.Dolby_HDMI;
        // Only HDMI or Dolby_HDMI on a device without surround decoding prompts first; if mDialog
        // is already set, the check fails and the change is applied at once. OK runs the runnable,
        // cancel only dismisses, and either way the dismiss listener clears mDialog.
        if (forcedDolby && !deviceSupportsSurroundAudio() && this.mDialog == null) {
            this.mDialog = new AlertDialog.Builder(this.mActivity)
                    .setTitle(audioOutputDeviceEnumToString(device))
                    .setPositiveButton(this.mActivity.getString(R.string.ok), new RunAndDismissOnClickListener(setAudioOutput))
                    .setNegativeButton(this.mActivity.getString(R.string.cancel), new DismissDialogOnClickListenerAlt())
                    .setOnDismissListener(new ClearDialogOnDismissListenerAlt(this))
                    .create();
            this.mDialog.show();
            // Returning here leaves the change to the OK button.
            return;
        }
        // Without a prompt the change runs synchronously on the caller's thread.
        setAudioOutput.run();
    }

    /**
     * Surround support is decided by Utils.deviceSupportsDolbyDecoding on the application context.
     */
    public final boolean deviceSupportsSurroundAudio() {
        return Utils.deviceSupportsDolbyDecoding(this.mActivity.getApplicationContext());
    }

    /**
     * MARGO uses the nested audio output menu and other devices the surround sound screen;
     * refreshAudioViews and SetAudioOutputRunnable refresh whichever getter this returns.
     */
    public final Layout.LayoutGetter getDolbyAudioLayoutGetter() {
        if (DeviceInfo.getInstance().getDeviceType().equals(DeviceInfo.DeviceType.MARGO)) {
            return mMargoDolbyAudioLayoutGetter;
        }
        return mSurroundSoundLayoutGetter;
    }

    /**
     * Shows the headset warning with a single OK button; mDialog is assigned unconditionally, and
     * the dismiss listener clears it again.
     */
    public final void displayHeadsetNotification() {
        Context context = this.mActivity;
        this.mDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.audio_headset_title)).setMessage(context.getString(R.string.audio_headset_warning)).setPositiveButton(context.getString(R.string.factory_reset_ok), new DismissDialogOnClickListener()).setOnDismissListener(new ClearDialogOnDismissListener(this)).create();
        this.mDialog.show();
    }

    /**
     * Receives AUDIO_OUTPUT responses. The manager is held through a WeakReference, so a pending
     * response does not keep it reachable.
     */
    public static final class AudioSettingsHandler extends OemHandler {
        public final WeakReference<DolbyAudioManager> mAudioManagerReference;

        public AudioSettingsHandler(DolbyAudioManager audioManagerHandler) {
            mAudioManagerReference = new WeakReference(audioManagerHandler);
        }

        @Override
        public final void handleResponse(OemResponse oemResponse) {
            // A successful response passes its value to refreshAudioViews; a null or failed one is
            // only logged, with the setting id when a response exists.
            if (oemResponse != null && oemResponse.mIsSuccessful) {
                Log.i(DolbyAudioManager.TAG, "TvManager Audio Settings response succesful: " + oemResponse.mValue);
                // get() returns null once the manager has been collected; the response is then
                // dropped.
                DolbyAudioManager audioManager = mAudioManagerReference.get();
                if (audioManager != null) {
                    audioManager.refreshAudioViews(oemResponse.mValue);
                    return;
                }
                return;
            }
            String s = DolbyAudioManager.TAG;
            Log.e(s, "TvManager failure for enum call");
            if (oemResponse != null) {
                String s2 = oemResponse.mSettingId;
                Log.e(s, "TvManager failure details: mSettingId=" + s2);
            }
        }
    }

    /**
     * Receives AUDIO_MODULATION responses and forwards the value to updateAudioOutput, which in
     * turn writes AUDIO_OUTPUT.
     */
    public static final class AudioModulationHandler extends OemHandler {
        public final WeakReference<DolbyAudioManager> mAudioManagerReference;

        public AudioModulationHandler(DolbyAudioManager audioManagerHandler) {
            mAudioManagerReference = new WeakReference(audioManagerHandler);
        }

        @Override
        public final void handleResponse(OemResponse oemResponse) {
            if (oemResponse != null && oemResponse.mIsSuccessful) {
                Log.i(DolbyAudioManager.TAG, "TvManager Audio Modulation response succesful: " + oemResponse.mValue);
                DolbyAudioManager audioManager = mAudioManagerReference.get();
                if (audioManager != null) {
                    audioManager.updateAudioOutput(oemResponse.mValue);
                    return;
                }
                return;
            }
            String s = DolbyAudioManager.TAG;
            Log.e(s, "TvManager failure for enum call");
            if (oemResponse != null) {
                String s2 = oemResponse.mSettingId;
                Log.e(s, "TvManager failure details: mSettingId=" + s2);
            }
        }
    }

    /**
     * Receives audio mixing responses; the cast below assumes the call was made with a
     * BoolResponse.
     */
    public static final class AudioMixingHandler extends OemHandler {
        public final WeakReference<DolbyAudioManager> mAudioManagerReference;

        public AudioMixingHandler(DolbyAudioManager audioManagerHandler) {
            mAudioManagerReference = new WeakReference(audioManagerHandler);
        }

        @Override
        public final void handleResponse(OemResponse oemResponse) {
            if (oemResponse != null && oemResponse.mIsSuccessful) {
                Log.i(DolbyAudioManager.TAG, "TvManager Audio Mixing response successful.");
                DolbyAudioManager audioManager = mAudioManagerReference.get();
                if (audioManager != null) {
                    // The state is stored before refreshView so the getter reads the new value.
                    audioManager.mAudioMixingStatus = ((BoolResponse) oemResponse).mBoolValue;
                    audioManager.mAudioMixingBooleanGetter.refreshView();
                    return;
                }
                return;
            }
            String s = DolbyAudioManager.TAG;
            Log.e(s, "TvManager failure for enum call");
            if (oemResponse != null) {
                String s2 = oemResponse.mSettingId;
                Log.e(s, "TvManager failure details: mSettingId=" + s2);
            }
        }
    }

    /**
     * Requests AUDIO_OUTPUT asynchronously and does nothing when no TvSettingsWrapper exists; the
     * reply reaches refreshAudioViews through AudioSettingsHandler.
     */
    public final void getCurrentAudioOutput() {
        if (this.mTvSettingsWrapper != null) {
            String settingId = TvSettingsManager.SettingsRegistry.AUDIO_OUTPUT.mSettingId;
            AudioSettingsHandler audioSettingsHandler = new AudioSettingsHandler(this);
            this.mTvSettingsWrapper.callGet(settingId, new EnumResponse(), audioSettingsHandler);
        }
    }

    /**
     * Stores the output first, since the getters refreshed below read mCurrentAudioOutput, then
     * refreshes the speakers switch, both submenus, the current top-level getter and the
     * activity's audio layout.
     */
    public final void refreshAudioViews(int currentAudioOutput) {
        this.mCurrentAudioOutput = currentAudioOutput;
        this.mTvSpeakersBooleanGetter.refreshView();
        this.mHDMIAudioLayoutGetter.refreshView();
        this.mOpticalAudioLayoutGetter.refreshView();
        getDolbyAudioLayoutGetter().refreshView();
        this.mActivity.mAudioLayoutGetter.refreshView();
    }

    /**
     * Turns an AUDIO_MODULATION value into an AUDIO_OUTPUT write; it requires mTvSettingsWrapper.
     */
    public final void updateAudioOutput(int newAudioOutput) {
        // Any value other than -1 goes through the two ranges below; -1 skips them.
        if (newAudioOutput != -1) {
            boolean validHDMIAudioOutput = false;
            switch (newAudioOutput) {
                case 400:
                case 401:
                case 402:
                case 403:
                    validHDMIAudioOutput = true;
                    break;
                default:
                    validHDMIAudioOutput = false;
                    break;
            }
            // Values 400-403 need HDMI connected: with mHdmiPluggedIn the output becomes 301,
            // otherwise a short toast is published and nothing is written.
            if (validHDMIAudioOutput) {
                if (this.mHdmiPluggedIn) {
                    // The reply goes to AudioSettingsHandler, which redraws the views with the
                    // returned value.
                    mTvSettingsWrapper.setEnum(TvSettingsManager.SettingsRegistry.AUDIO_OUTPUT.mSettingId, 301, new AudioSettingsHandler(this));
                    return;
                } else {
                    Utils.publishNotification(new ToastNotificationModel(
                            this.mActivity.getString(R.string.margo_hdmi_audio_settings),
                            this.mActivity.getString(R.string.audio_hdmi_warning),
                            Toast.LENGTH_SHORT,
                            "AudioManagerNotification", R.drawable.ic_toast_usb_drive_connection_lost,
                            2), this.mActivity.getApplicationContext());
                    return;
                }
            }
            boolean validOpticalAudioOutput = false;
            switch (newAudioOutput) {
                case 404:
                case 405:
                case 406:
                    validOpticalAudioOutput = true;
                    break;
                default:
                    validOpticalAudioOutput = false;
                    break;
            }
            // Values 404-406 set output 302 and any other value is ignored. For example 405 writes
            // 302, and the optical submenu then selects 205 or 207 from the live device.
            if (validOpticalAudioOutput) {
                mTvSettingsWrapper.setEnum(TvSettingsManager.SettingsRegistry.AUDIO_OUTPUT.mSettingId, 302, new AudioSettingsHandler(this));
            }
            return;
        }
        // -1, which SetAudioOutputRunnable passes for ids outside 201-207, sets output 300.
        mTvSettingsWrapper.setEnum(TvSettingsManager.SettingsRegistry.AUDIO_OUTPUT.mSettingId, 300, new AudioSettingsHandler(this));
    }
}
