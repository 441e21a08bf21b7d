/*
 * Offers a fixed set of setting items through the SOLConnector interface. init registers each item
 * whose definition is in the requested list into a map, and getSetting then answers from that map.
 * An atomic status moves from NONE to IN_PROGRESS during registration and then to COMPLETED, and
 * the callback is told the result. dispose returns the status to NONE and empties the map, but
 * refuses while the status is IN_PROGRESS.
 */
package com.amazon.tv.livetv.settingmanager.fos

import android.content.Context
import com.amazon.tv.livetv.settingmanager.fos.audiodescription.AudioDescriptionSettingItem
import com.amazon.tv.livetv.settingmanager.fos.audiodescription.AudioTypeSettingItem
import com.amazon.tv.livetv.settingmanager.fos.ciplus.CiPlusCapabilitySettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionChangeSettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionOpacitySettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionTextFontSettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionsBackgroundColorSettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionsEdgeStyleSettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionsTextColorSettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionsTextSizeSettingItem
import com.amazon.tv.livetv.settingmanager.fos.closedcaption.CaptionsWinBackgroundColorSettingItem
import com.amazon.tv.livetv.settingmanager.fos.hbbtv.HbbTvDoNotTrackSettingItem
import com.amazon.tv.livetv.settingmanager.fos.hbbtv.HbbTvSettingItem
import com.amazon.tv.livetv.settingmanager.fos.hbbtv.HbbTvThirdPartyCookiesSettingItem
import com.amazon.tv.livetv.settingmanager.fos.language.LanguageSettingItem
import com.amazon.tv.livetv.settingmanager.utils.logError
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.SOLConnector
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.connector.SettingItem
import com.amazon.tv.sol.namespaces.Accessibility
import com.amazon.tv.sol.namespaces.LiveTv
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.annotations.VisibleForTesting

class FosSOLConnectorImpl(context: Context) : SOLConnector {

    /**
     * Lifecycle state shared by init and dispose; it is atomic so init can read the old value and
     * set IN_PROGRESS in one step.
     */
    @VisibleForTesting
    val status: AtomicReference<SOLConnector.Status> = AtomicReference(SOLConnector.Status.NONE)

    /**
     * Registered items keyed by their own definition, in supportedSettingItems order; a repeated
     * init overwrites entries instead of duplicating them.
     */
    @VisibleForTesting
    val settings: LinkedHashMap<SettingDef<*>, Any> = LinkedHashMap()

    /**
     * The opacity and language items are each built several times with different definitions, so
     * every definition has its own instance.
     */
    val supportedSettingItems: List<AbstractSettingItem<*>> = listOf(
        AudioDescriptionSettingItem(context),
        AudioTypeSettingItem(context),
        CaptionChangeSettingItem(context),
        CaptionsTextSizeSettingItem(context),
        CaptionsBackgroundColorSettingItem(context),
        CaptionsTextColorSettingItem(context),
        CaptionsWinBackgroundColorSettingItem(context),
        CaptionOpacitySettingItem(context, Accessibility.CAPTIONS_BACKGROUND_OPACITY),
        CaptionOpacitySettingItem(context, Accessibility.CAPTIONS_TEXT_OPACITY),
        CaptionOpacitySettingItem(context, Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY),
        CaptionTextFontSettingItem(context),
        CaptionsEdgeStyleSettingItem(context),
        HbbTvSettingItem(context),
        HbbTvDoNotTrackSettingItem(context),
        HbbTvThirdPartyCookiesSettingItem(context),
        BackgroundScanSettingItem(context),
        LanguageSettingItem(context, LiveTv.PRIMARY_AUDIO_LANGUAGE),
        LanguageSettingItem(context, LiveTv.SECONDARY_AUDIO_LANGUAGE),
        LanguageSettingItem(context, LiveTv.PRIMARY_SUBTITLE_LANGUAGE),
        LanguageSettingItem(context, LiveTv.SECONDARY_SUBTITLE_LANGUAGE),
        CiPlusCapabilitySettingItem(context))

    /**
     * Synchronized like init's registration block, so the map cannot be cleared partway through
     * registration; afterwards getSetting returns null until init runs again.
     */
    @Synchronized
    fun dispose(): Boolean {
        logInfo { "dispose status: ${status.get()}" }
        if (SOLConnector.Status.IN_PROGRESS == status.get()) {
            logError { "Fail to dispose due to status is IN_PROGRESS" }
            return false
        }
        status.set(SOLConnector.Status.NONE)
        settings.clear()
        return true
    }

    /**
     * Null when the definition was not requested, has no matching item, or was dropped by dispose.
     */
    override fun <T> getSetting(def: SettingDef<T>): SettingItem<T>? {
        return settings[def] as SettingItem<T>?
    }

    /**
     * If the swapped-out status was already IN_PROGRESS, the status is set back to NONE, NONE is
     * reported and false is returned without registering anything.
     */
    override fun init(defs: List<SettingDef<*>>, callback: SOLConnector.InitCallback): Boolean {
        // update current status
        if (SOLConnector.Status.IN_PROGRESS ==
            synchronized(this) { status.getAndSet(SOLConnector.Status.IN_PROGRESS) }) {
            logError { "Fail to init due to status is IN_PROGRESS" }
            while (!status.compareAndSet(
                    SOLConnector.Status.IN_PROGRESS,
                    SOLConnector.Status.NONE) &&
                SOLConnector.Status.IN_PROGRESS == status.get()) {}
            callback.onCompleted(SOLConnector.Status.NONE)
            logInfo { "init failed" }
            return false
        }

        // starting accept SETTING SOL requests
        synchronized(this) {
            // A requested definition with no matching item is skipped, and the order of defs does
            // not matter; e.g. defs holding only AUDIO_DESC_LEVEL registers just the audio
            // description item.
            supportedSettingItems.forEach {
                if (defs.contains(it.settingDef)) {
                    settings[it.settingDef] = it
                    logInfo { "SettingDef ${it.settingDef} and SettingItem $it registered." }
                }
            }
        }

        // update current status
        while (!status.compareAndSet(SOLConnector.Status.IN_PROGRESS,
                SOLConnector.Status.COMPLETED) &&
            SOLConnector.Status.IN_PROGRESS == status.get()) {}
        // Sent only after registration, so lookups made from the callback already see every
        // registered item.
        callback.onCompleted(SOLConnector.Status.COMPLETED)
        logInfo { "init completed" }
        return true
    }
}
