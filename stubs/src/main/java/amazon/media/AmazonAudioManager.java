// Stand-in for amazon.media.AmazonAudioManager (the device's AudioManager extension, absent here): the
// advanced audio switches (1 volume leveler, 2 dialogue enhancer) and the audio HAL's parameters
// (setParameters/getParameters, e.g. Amazon_Dialog_Enhancer) kept in Settings.Global.
package amazon.media;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

public class AmazonAudioManager extends AudioManager {
    public static final int ADVANCED_AUDIO_VOLUME_LEVELER = 1;
    public static final int ADVANCED_AUDIO_DIALOGUE_ENHANCER = 2;
    public static final int SUCCESS = 0;
    public static final int ERROR_BAD_VALUE = -2;
    private static final String KEY_PREFIX = "amazon_advanced_audio_";
    private static final String PARAM_PREFIX = "amazon_audio_param_";

    private final Context mContext;

    public AmazonAudioManager(Context context) {
        super(context);
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean getAdvancedAudioSettingState(int setting) {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_PREFIX + setting, 0) == 1;
    }

    /** Returns SUCCESS, or ERROR_BAD_VALUE for an unknown setting. */
    public int setAdvancedAudioSettingState(int setting, boolean enabled) {
        if (setting != ADVANCED_AUDIO_VOLUME_LEVELER && setting != ADVANCED_AUDIO_DIALOGUE_ENHANCER) {
            return ERROR_BAD_VALUE;
        }
        Settings.Global.putInt(mContext.getContentResolver(), KEY_PREFIX + setting, enabled ? 1 : 0);
        return SUCCESS;
    }

    /** Takes "key=value;key2=value2". */
    @Override
    public void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                Settings.Global.putString(mContext.getContentResolver(), PARAM_PREFIX + pair.substring(0, eq),
                        pair.substring(eq + 1));
            }
        }
    }

    /** Answers "key=value" for each known key of "key;key2", joined by ';'. */
    @Override
    public String getParameters(String keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys.split(";")) {
            String value = Settings.Global.getString(mContext.getContentResolver(), PARAM_PREFIX + key);
            if (value != null) {
                out.append(out.length() > 0 ? ";" : "").append(key).append('=').append(value);
            }
        }
        return out.toString();
    }
}
